/*
 * One user who liked something: id, nick, avatar, the like's id, and its time as a number and as
 * display text.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class ShopPrivateInfo implements Serializable{
	
	private static final long serialVersionUID = -7828345168424367877L;

	public String uid;
	
	public String nick;
	
	public String avator;
	
	public String like_id;
	
	/**
	 * A boxed Long, so it stays null when unset and unboxing it then throws NullPointerException.
	 */
	public Long like_time;
	
	public String time_str;

	@Override
	public String toString() {
		return "ShopPrivateInfo [uid=" + uid + ", nick=" + nick + ", avator="
				+ avator + ", like_id=" + like_id + ", like_time=" + like_time
				+ ", time_str=" + time_str + "]";
	}
}
