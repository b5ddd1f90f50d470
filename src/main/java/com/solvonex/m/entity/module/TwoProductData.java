/*
 * Holds a list of ProductInfo products; the code enforces no count, and the list is null unless
 * assigned.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;
import java.util.List;

public class TwoProductData implements Serializable {

	private static final long serialVersionUID = -8014925300937466972L;
	
	public List<ProductInfo> products;

}
