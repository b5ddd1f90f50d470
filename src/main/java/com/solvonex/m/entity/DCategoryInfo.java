/*
 * Serializable record of one category: eleven string fields and a nested DElementInfo list.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class DCategoryInfo implements Serializable{

	private static final long serialVersionUID = 1170642548531951849L;
	public String id;
	public String cate;
	public String sub_cate;
	public String md5;
	public String ext;
	public String url;
	public String thumb_url;
	public String add_time;
	public String title;
	public String type;
	public String status;
	/**
	 * Starts null, not empty, when left unassigned.
	 */
	public List<DElementInfo>elements;
}
