/*
 * Describes a brand with every scalar value, times and status included, held as a string, plus a
 * list of BrandTagInfo tags. Any field may be null, and brand_tags has no default list.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;
import java.util.List;

public class BrandInfo implements Serializable {
	
	private static final long serialVersionUID = -8110984166318112440L;

	public String id;
	public String md5;
	public String name;
	public String category;
	public String logo;
	public String material;
	public String tel;
	public String big_url;
	public String content;
	public String thumb_url;
	public String add_time;
	public String style;
	public String status;
	public String brand_id;
	public String up_time;
	public String address;
	public String ext;
	public String website;
	public List<BrandTagInfo> brand_tags;

}
