/*
 * Serializable record of one goods item: string fields plus two boxed Integers.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class GoodViewInfo implements Serializable {

	private static final long serialVersionUID = 5952413305002597263L;
	public String title;
	public String detail_url;
	public String pic_url;
	/**
	 * rebate and original_price are nullable Integers, while price is a String.
	 */
	public Integer rebate;
	public String price;
	public Integer original_price;
	public String taobaoke_url;
	public String num_iid;
}
