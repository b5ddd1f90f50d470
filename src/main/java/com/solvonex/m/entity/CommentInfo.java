/*
 * Serializable record of thirteen public String fields with no methods beyond toString and no
 * checks; every field starts null until assigned.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class CommentInfo implements Serializable {
	private static final long serialVersionUID = -5350956580465585057L;
	public String cmt_id;
	public String uid;
	public String parent_cmtid;
	public String parent_uid;
	public String parentName;
	public String parentAvatar;
	public String root_cmtid;
	public String create_time;
	public String content;
	public String otypeUrl;
	public String userName;
	public String userAvatar;
	public String time;
	/**
	 * Joins every field in declaration order, so an unset field prints as the text null instead of
	 * throwing, and content is printed in full.
	 */
	@Override
	public String toString() {
		return "CommentInfo [cmt_id=" + cmt_id + ", uid=" + uid
				+ ", parent_cmtid=" + parent_cmtid + ", parent_uid="
				+ parent_uid + ", parentName=" + parentName + ", parentAvatar="
				+ parentAvatar + ", root_cmtid=" + root_cmtid
				+ ", create_time=" + create_time + ", content=" + content
				+ ", otypeUrl=" + otypeUrl + ", userName=" + userName
				+ ", userAvatar=" + userAvatar + ", time=" + time + "]";
	}
}
