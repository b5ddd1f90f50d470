/*
 * Single-field wrapper holding one CouponInfo, referenced from HomeItemInfo.coupon_banner_data.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class Coupon_banner_data implements Serializable {

	private static final long serialVersionUID = 218643001043349703L;
	
	public CouponInfo coupon;

}
