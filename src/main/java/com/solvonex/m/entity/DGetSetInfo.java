/*
 * Detailed record of one set: string metadata, int counters, a nested RealImage, tag and item
 * lists, and the owning UserInfo.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class DGetSetInfo implements Serializable {
	private static final long serialVersionUID = 2967781164269651458L;
	public String id;
	public String title;
	public String uid;
	public String tags;
	public String md5;
	public String ext;
	public RealImage real_image;
	public String thumb_url;
	public String add_time;
	public String dicribe;
	/**
	 * Counters are primitive ints, so unset values read as 0, never null.
	 */
	public int comment_count;
	public int like_count;
	public int collect_count;
	public boolean iscoll;
	public List<TidName> tag_name;
	public List<DSetInfoItem> items ;
	public UserInfo user_info;
	public String image_id;
	public String days;
	/**
	 * Inner class; each instance keeps a reference to an enclosing DGetSetInfo.
	 */
	public class RealImage implements Serializable {
		private static final long serialVersionUID = 2285717229446446959L;
		public String url;
		public String title;
		public String desc;
	}
}
