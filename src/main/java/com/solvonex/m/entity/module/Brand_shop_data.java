/*
 * Single-field wrapper holding one BrandShopInfo, referenced from HomeItemInfo.brand_shop_data.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class Brand_shop_data implements Serializable {

	private static final long serialVersionUID = 3728158677375539368L;

	public BrandShopInfo brand_shop;
	
}
