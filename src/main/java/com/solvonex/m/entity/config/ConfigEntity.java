/*
 * Holds a configuration payload as a tree of inner classes: ConfigEntity holds Data, which holds
 * coupon, image, register and bottom sections, each ending in a single long or String value. Each
 * nested class is a non-static inner class, so every instance keeps a reference to its enclosing
 * instance and is created through one, for example data.new Register().
 */
package com.solvonex.m.entity.config;

import com.solvonex.m.entity.BaseEntity;

import java.io.Serializable;

public class ConfigEntity extends BaseEntity {

	private static final long serialVersionUID = 316391383L;
	
	public Data data;
	
	public class Data implements Serializable{
		private static final long serialVersionUID = 316391383L;
		
		public Coupon coupon;
		public Image image;
		public Register register;
		public Bottom bottom;
		
		public class Bottom implements Serializable{
			private static final long serialVersionUID = 316391383L;
			/**
			 * Inside Bottom the name Coupon resolves to Bottom.Coupon, a separate type from
			 * Data.Coupon that carries a replace value instead of lbs_shop.
			 */
			public Coupon coupon;
			public class Coupon implements Serializable{
				private static final long serialVersionUID = 316391383L;
				public long replace;
			}
		}
		
		public class Coupon implements Serializable{
			private static final long serialVersionUID = 316391383L;
			public Lbs_shop lbs_shop;
			public class Lbs_shop implements Serializable{
				private static final long serialVersionUID = 316391383L;
				public long display;
			}
		}
		
		public class Image implements Serializable{
			private static final long serialVersionUID = 1153673181L;
			public Discount discount;													
			public class Discount implements Serializable{
				private static final long serialVersionUID = 1153673181L;
				public String share;
			}
		}
		
		public class Register implements Serializable{
			private static final long serialVersionUID = 1153673181L;
			public long skip;
		}
	}
}
