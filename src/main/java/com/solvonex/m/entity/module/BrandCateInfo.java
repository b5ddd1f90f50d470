/*
 * Wraps a list of CateInfo entries; the list is null unless assigned, as it has no initializer.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;
import java.util.List;

public class BrandCateInfo implements Serializable {

	private static final long serialVersionUID = 185617357325808432L;

	public List<CateInfo> cates;
	
}
