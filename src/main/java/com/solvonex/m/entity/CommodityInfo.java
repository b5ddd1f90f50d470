/*
 * Serializable record of one commodity: string fields, an ImageInfo list, and two local boolean
 * flags.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class CommodityInfo implements Serializable {
	 
	private static final long serialVersionUID = 8065771570089493767L;
	public String add_time;
	public String category;
	public String comment;
	public String discount_price;
	public String id;
	public String material;
	public String name;
	public List<ImageInfo> photo_data;
	/**
	 * Prices are strings, so any arithmetic must parse them first.
	 */
	public String price;
	public String shop_id;
	public String status;
	public String style;
	public String up_time;
	public String upload_phtot_data;
	
	//不用重新赋值的column
	public boolean display = false;//是否显示
	public boolean deleteFlag = false;//是否删除选中
	
}
