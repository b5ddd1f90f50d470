/*
 * Recommendation attributes for one shop, keyed by shop_id, with feature, style, price, label and
 * update time as text.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class ShopRecomInfo implements Serializable{
	
	private static final long serialVersionUID = 6327249035929104802L;

	public String shop_id;

	public String feature;
	
	public String style;
	
	public String price;
	
	public String up_time;
	
	public String label;
}
