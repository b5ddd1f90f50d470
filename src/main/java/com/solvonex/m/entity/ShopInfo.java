/*
 * Describes one shop: contact details, location, opening time, rating and status as text, its logo
 * and photos as photo records, a banner list and the owning user's account record. OwnerUser is an
 * inner class, so serializing a ShopInfo carries the owner record, and each OwnerUser keeps a
 * reference to its ShopInfo.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class ShopInfo implements Serializable{
	
	private static final long serialVersionUID = -5219444674085527748L;

	public String id;
	
	public String name;
	
	public String type;
	
	public String category;
	
	public String city_id;
	
	public String notice;
	
	public String address;
	
	public String tel;
	
	public String open_time;
	
	/**
	 * Coordinates are strings, so they must be parsed to numbers before any map or distance use.
	 */
	public String longitude;
	
	public String latitude;
	
	public PhotoData logo_data; //店铺logo图片 封装好的对象
	
	public String star;
	
	public String status;
	
	public String add_time;
	
	public String up_time;
	
	public String own_uid;
	
	public String url;
	
	public String item_count; //店铺来源单品数量
	
	/**
	 * The only boolean here, so it reads false whenever it is not set.
	 */
	public boolean can_im;
	
	public PhotoData[] photo_data; //店铺图片 封装好的对象
	
	public List<PicUrlInfo> banner;
	
	public OwnerUser own_user;
	
	public class OwnerUser implements Serializable{
		
		private static final long serialVersionUID = -1087121689997328830L;

		public String id;
		
		public String mobile;
		
		public String password;
		
		public String salt;
		
		public String in_time;
		
		public String enable;
		
		public String name;
		
		public String identity;
		
		public String up_time;
		
		public String avator;
		
	}
}
