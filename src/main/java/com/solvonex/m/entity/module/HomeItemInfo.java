/*
 * Describes one home module by data_key, type, module_id, style and an ActionInfo, plus separate
 * payload fields, one per kind of content. Payload fields have no initializers, so any not filled
 * stay null and readers must check each before use.
 */
package com.solvonex.m.entity.module;

import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.TagInfo;

import java.io.Serializable;
import java.util.List;

public class HomeItemInfo implements Serializable {

	private static final long serialVersionUID = -9084345083696062399L;
	
	public String data_key;
	public String type;
	/**
	 * Starts at -1 instead of 0, so an instance whose id was never set reads -1.
	 */
	public int module_id = -1;
	public StyleInfo style;
	public ActionInfo action;																	//页面统一跳转路径
	public List<BannerInfo> banner_data;
	public List<TagInfo> tag_banner_data;
	public String image_data;
	public TextInfo text_banner_data;
	public SearchBarInfo search_bar_data;
	public ProductCateInfo product_cate_data;
	public TwoProductData two_product_data;
	public BrandCateInfo brand_cate_data;
	public TwoBrandInfo two_brand_data;
	public TextHeadlineInfo text_headline_data;
	public TabNavInfo tab_nav_data;
	public Coupon_banner_data coupon_banner_data;
	public Brand_info_data brand_info_data;
	public Brand_shop_data brand_shop_data;
	public Product_line_data product_line_data;
	public SingleProductInfo single_product_data;
 
	public CollectInfo folder_data;

}
