/*
 * Serializable record of one picture: ids and extension, int width and height, and a string
 * canLike.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class FilterMapInfo implements Serializable {
	
	private static final long serialVersionUID = -4197285298841663520L;
	public String id;
	public String md5;
	public String ext;
	public int width;
	public int height;
	public String canLike;
}
