/*
 * Extends BaseEntity with a HomeInfo payload and a native_page string, both null until set.
 */
package com.solvonex.m.entity.module;

import com.solvonex.m.entity.BaseEntity;

public class HomeEntity extends BaseEntity {

	private static final long serialVersionUID = -5847848271491870461L;
	
	public HomeInfo data;
	public String native_page;

}
