/*
 * Pairs a tab's display name with its tab_api string; both null until set.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class TabInfo implements Serializable {

	private static final long serialVersionUID = -3012546941466711076L;
	
	public String tab_api;
	
	public String tab_name;

}
