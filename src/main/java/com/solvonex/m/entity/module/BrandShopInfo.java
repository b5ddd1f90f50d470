/*
 * Pairs a shop count, a long defaulting to 0, with one Shop_data record.
 */
package com.solvonex.m.entity.module;

public class BrandShopInfo implements java.io.Serializable {
	public long shop_count;
	public Shop_data shop_data;
}
