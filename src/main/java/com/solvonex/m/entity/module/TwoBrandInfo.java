/*
 * Holds a list of BrandInfo brands; no size is enforced and the list is null unless assigned.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;
import java.util.List;

public class TwoBrandInfo implements Serializable {

	private static final long serialVersionUID = 653655408546850737L;

	public List<BrandInfo> brands;
	
}
