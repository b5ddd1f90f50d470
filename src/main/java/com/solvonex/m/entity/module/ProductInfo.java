/*
 * Describes a product with every scalar value, price and online and offline times included, held
 * as a String, plus an optional nested BrandInfo. Unassigned fields stay null.
 */
package com.solvonex.m.entity.module;

public class ProductInfo implements java.io.Serializable {
	public String id;
	public String product_code;
	public String price;
	public String title;
	public String sub_title;
	public String unit;
	public String wap_url;
	public String online_time;
	public String offline_time;
	public String add_time;
	public String name;
	public String thumb_url;
	public String status;
	public String category;
	public String brand_id;
	public String up_time;
	public String sub_category;
	public String big_url;
	public BrandInfo brand_info;
}
