/*
 * Single-field wrapper holding one BrandInfo, referenced from HomeItemInfo.brand_info_data.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class Brand_info_data implements Serializable {

	private static final long serialVersionUID = -5539083711846778070L;

	public BrandInfo brand;
	
}
