/*
 * Serializable model of one ad-banner entry: id, title, url, image md5 and extension, a numeric
 * type with three named type constants, and nested CollectInfo and GoodInfo records.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 广告栏信息
 * 
 */
public class ADInfo implements Serializable{

	private static final long serialVersionUID = 5647412601481095233L;

	public static int TYPE_EXPERIENCE = 1;
	public static int TYPE_COMMODITY = 2;
	public static int TYPE_URL = 3;

	public String blocktype;
	public String id;
	public String title;
	public String url;
	public String imgmd5;
	public String imgext;
	public String type_ps;
	public int type;
	public CollectInfo folder_info;
	public GoodInfo item_folder_info;

}
