/*
 * Serializable record of one filter tag: four string fields, including a URL and a unique id.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class FilterBaseInfo implements Serializable{
	
	private static final long serialVersionUID = -4197285298841663520L;
	public String tid;
	public String tagname;
	public String url;
	public String unique_id;
	
}
