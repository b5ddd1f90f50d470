/*
 * Single-field wrapper holding one ProductInfo, referenced from HomeItemInfo.product_line_data.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class Product_line_data  implements Serializable {

	private static final long serialVersionUID = 5262684567632507676L;
	public ProductInfo product;
	
}
