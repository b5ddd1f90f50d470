/*
 * Wraps a list of CateInfo entries, the same entry type BrandCateInfo uses; null unless assigned.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;
import java.util.List;

public class ProductCateInfo implements Serializable {

	private static final long serialVersionUID = -7387086463772012589L;
	
	public List<CateInfo> cates;
	
}
