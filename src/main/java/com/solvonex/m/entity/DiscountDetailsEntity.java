/*
 * Response wrapper for one discount's details, read as data.coupon_info, with NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠酬宾详情的实体对象
 */
public class DiscountDetailsEntity extends NBaseEntity {

	private static final long serialVersionUID = 5041187127857085445L;
	
	public DiscountDetails data;
	
	/**
	 * Inner class; its nested DiscountInfo is a separate type from
	 * DiscountListEntity.DiscountList.DiscountInfo despite the same name.
	 */
	public class DiscountDetails implements Serializable{

		private static final long serialVersionUID = 986073746811811258L;
		public DiscountInfo coupon_info;
		/**
		 * Adds shop_count, distr_id, distributers and notice beyond the list variant's fields;
		 * useful and shop_count are ints, while the other counts are strings.
		 */
		public class DiscountInfo implements Serializable {
			private static final long serialVersionUID = -5180453310122868991L;
			public String id;
			public String md5;
			public String brand_name;
			public String title;
			public String description;
			public String amount;
			public String rules;
			public String ext;
			public String img;
			public String views;
			public String downloads;
			public int useful;
			public String daily_downloads;
			public String daily_limit;
			public int shop_count; // 所有门店数量
			public String distr_id; // 经销商ID
			public List<Distributer> distributers; // 可使用优惠券的门店or商铺集合
			public List<String> notice; // 优惠券使用注意事项
		}
		
	}
}
