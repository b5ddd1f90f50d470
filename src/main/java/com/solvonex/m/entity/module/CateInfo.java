/*
 * Describes one category entry with name, icon and color as strings; the same type fills both
 * ProductCateInfo.cates and BrandCateInfo.cates.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class CateInfo implements Serializable {

	private static final long serialVersionUID = 1133804409098908858L;

	public String id;
	public String icon;
	public String icon_md5;
	public String name;
	public String cate;
	public String md5;
	public String ext;
	public String color;
	public String icon_ext;
	
}
