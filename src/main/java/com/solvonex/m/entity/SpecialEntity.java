/*
 * One special record with title, content, status and several time stamps as text, a list of photo
 * records and an is_like flag. It appears directly in home lists and nested inside the details
 * response.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class SpecialEntity implements Serializable {
	
	private static final long serialVersionUID = -448432794131779517L;
	
	public String id;
	
	public String title;
	
	public String content;
	
	public String expir_time;
	
	public String add_time;
	
	public String up_time;
	
	public String status;
	
	public String online_time;
	
	public String online_type;
	
	public List<PhotoData> pic;
	
	public boolean is_like;

	/**
	 * Prints pic through the list's own toString, and PhotoData has no toString of its own, so
	 * each entry shows as a default object name.
	 */
	@Override
	public String toString() {
		return "SpecialEntity [add_time=" + add_time + ", content=" + content
				+ ", expir_time=" + expir_time + ", id=" + id
				+ ", online_time=" + online_time + ", online_type="
				+ online_type + ", pic=" + pic + ", status=" + status
				+ ", title=" + title + ", up_time=" + up_time + ", is_like="
				+ is_like + "]";
	}
	
	
}
