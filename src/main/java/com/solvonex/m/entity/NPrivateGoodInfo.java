/*
 * One goods record: id, name, price and description as text, plus a list of photo records.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class NPrivateGoodInfo implements Serializable {

	private static final long serialVersionUID = -4572797317549531858L;

	public String id;

	public String name; //商品名称
	
	public String price; //商品价格
	
	public String comment; //商品描述
	
	public List<PhotoData> photo; //商品图片
}
