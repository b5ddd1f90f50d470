/*
 * Single-field wrapper holding one ProductInfo, the same product type Product_line_data holds.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class SingleProductInfo implements Serializable {

	private static final long serialVersionUID = -3113092084274895098L;
	
	public ProductInfo product;
	
}
