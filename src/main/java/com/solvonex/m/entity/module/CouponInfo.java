/*
 * Describes a coupon; all scalar values, counts and limits included, are held as strings.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class CouponInfo implements Serializable {
	
	private static final long serialVersionUID = -5684083314849170220L;

	public String id;
	public String title;
	public String amount;
	public String downloads;
	public String distr_id;
	public String add_time;
	public String status;
	public String views;
	public String brand_name;
	public String description;
	public String daily_limit;
	public String daily_downloads;
	public String ext;
	public String is_old;
	public String up_time;
	public String md5;
	public String rules;
	/**
	 * img and comment are typed Object, so readers must check the runtime type before casting.
	 */
	public Object img;
	public Object comment;
 
}
