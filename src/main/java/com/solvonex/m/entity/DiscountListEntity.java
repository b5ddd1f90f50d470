/*
 * Response wrapper for a paged discount list with a banner string, read as data.list, plus
 * NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠酬宾List的实体对象
 */
public class DiscountListEntity extends NBaseEntity {

	private static final long serialVersionUID = 5041187127857085445L;

	public DiscountList data;

	public class DiscountList implements Serializable {

		private static final long serialVersionUID = 986073746811811258L;
		public int page;
		public int size;
		public boolean have_next;
		/**
		 * total is a String while page and size are ints, so comparing counts needs parsing.
		 */
		public String total;
		public String banner;
		public List<DiscountInfo> list;

		/**
		 * Shares its name with the details variant but lacks its shop and notice fields; the two
		 * are separate classes, so values do not convert between them.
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
		}
	}
}
