/*
 * Describes one shop with contact details and location; latitude and longitude are strings, so
 * numeric use needs parsing first.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class Shop_data  implements Serializable{

	private static final long serialVersionUID = -7536916134189262911L;
	public String id;
	public String market_id;
	public String distr_id;
	public String name;
	public String address;
	public String brand_name;
	public String weixin;
	public String qq;
	public String tel;
	public String latitude;
	public String longitude;
}
