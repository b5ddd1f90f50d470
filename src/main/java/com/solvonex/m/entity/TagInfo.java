/*
 * One tag with id, two name fields, a dimension name, a numeric dimension id and a creation time.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 热门标签的model
 * 
 */
public class TagInfo implements Serializable {
	
	private static final long serialVersionUID = -8250852559490234622L;
	
	public String tid;
	
	public String tagname;
	
	public String tag_name;
	
	public String dim_name;
	
	public int dim_tid;
	
	public String createtime;
	
}
