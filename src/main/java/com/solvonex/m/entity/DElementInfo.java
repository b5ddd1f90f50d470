/*
 * Serializable record of one element, with all thirteen fields held as strings.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class DElementInfo implements Serializable {
	private static final long serialVersionUID = 7281826352199344943L;
	public String id;
	public String md5;
	public String ext;
	public String url;
	public String thumb_url;
	public String model_id;
	public String name;
	public String tags;
	public String tags_old;
	/**
	 * Width and height are strings, so any size arithmetic must parse them first.
	 */
	public String width;
	public String height;
	public String status;
	public String add_time;
}
