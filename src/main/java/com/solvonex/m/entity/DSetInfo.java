/*
 * Summary record of one set: string metadata, three int counters, a boolean flag and the owning
 * UserInfo.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class DSetInfo implements Serializable {
	private static final long serialVersionUID = 7281826352199344943L;
	public String id;
	public String uid;
	public String title;
	public String thumb_url;
	public String md5;
	public String tags;
	public String img_id;
	public String dicribe;
	public String ext;
	public int comment_count;
	public int like_count;
	public int collect_count;
	public boolean iscoll;
	public String add_time;
	public UserInfo user_info;
	/**
	 * Prints fields in a different order from their declaration, labels iscoll as is_coll, and
	 * leaves out img_id and dicribe; user_info prints through its own toString, or as null.
	 */
	@Override
	public String toString() {
		return "DSetInfo [id=" + id + ", title=" + title + ", uid=" + uid
				+ ", tags=" + tags + ", add_time=" + add_time + ", user_info="
				+ user_info + ", md5=" + md5 + ", ext=" + ext + ", thumb_url="
				+ thumb_url + ", comment_count=" + comment_count
				+ ", like_count=" + like_count + ", collect_count="
				+ collect_count + ", is_coll=" + iscoll + "]";
	}
}
