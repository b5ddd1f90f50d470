/*
 * One item record with its shop id, price, category, times and status as text, and its photo as a
 * url string and as photo records.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/** 单品 */
public class NewStoreDetaiItemList implements Serializable{
		
	private static final long serialVersionUID = -8236880444938715483L;

	public String id;

	public String shop_id;
	
	public String name;
	
	public String category;
	
	public String price;
	
	public String material;
	
	public String stytle;
	
	public String add_time;
	
	public String up_time;
	
	public String status;
	
	public String comment;
	
	public String url;
	
	public String photo; // 单品图片 url地址
	
	public PhotoData[] photo_data; //单品图片 封装好的对象
	
	/**
	 * Prices are text, so discount_price and price must be parsed before comparing them.
	 */
	public String discount_price;//单品折扣价格

}
