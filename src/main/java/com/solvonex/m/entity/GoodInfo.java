/*
 * Serializable record of one goods folder: strings, image and item lists, and two boxed Integer
 * fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class GoodInfo implements Serializable {

	private static final long serialVersionUID = 5952413305002597263L;
	public String folder_id;
	public String title;
	public String brief;
	public List<String> star_items;
	public String meta_keywords;
	public String meta_desp;
	public List<ThumbInfo> img_files;
	/**
	 * Boxed Integers can be null; unboxing an unset value throws NullPointerException.
	 */
	public Integer publishtime;
	public Integer hot;
	public String viewCount;
	public String like_num;
	public String cmt_num;
	public String canLike;
	public String smallcover;
}
