/*
 * Serializable record of one experience entry: title and tags, content and photo lists, counters,
 * and two local flags that start false.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class ExperienceInfo implements Serializable {

	private static final long serialVersionUID = 2350893625823109380L;
	public String so_id;
	public String title;
	public TidName tag_func;
	public TidName tag_space;
	public String tag_custom;
	public List<ExperienceContent> content;
	public List<ExperiencePhotoInfo> photo;
	public int comment;
	public int useful;
	public int useless;
	public boolean is_attitude;
	public boolean is_collected;
	/**
	 * is_useful and is_useless are ints, while is_attitude and is_collected are booleans.
	 */
	public int is_useful;
	public int is_useless;
	public int collection_count;
	
	/**
	 * Only fields with initializers; the explicit false matches Java's default.
	 */
	public boolean is_show = false ;
	public boolean is_selected = false;

	/**
	 * Leaves out is_useful, is_useless and collection_count; lists and tags print through their
	 * elements' own toString.
	 */
	@Override
	public String toString() {
		return "ExperienceInfo [so_id=" + so_id + ", title=" + title
				+ ", tag_func=" + tag_func + ", tag_space=" + tag_space
				+ ", tag_custom=" + tag_custom + ", content=" + content
				+ ", photo=" + photo + ", comment=" + comment + ", useful="
				+ useful + ", useless=" + useless + ", is_attitude="
				+ is_attitude + ", is_collected=" + is_collected + ", is_show="
				+ is_show + ", is_selected=" + is_selected + "]";
	}
}
