/*
 * Serializable record of one item in a set: ids, an embedded DElementInfo, position and size
 * values, and counters.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class DSetInfoItem implements Serializable{

	private static final long serialVersionUID = 7281826352199344943L;
	public String mid;
	public String model_id;
	public String model_image_id;
	public DElementInfo model_image ;
	public String type;
	public double x;
	public double y;
	/**
	 * z is a String, while x, y, w and h are doubles.
	 */
	public String z;
	public double w;
	public double h;
	public int index;
	public String transform;
	public int comment_count;
	public int like_count;
	
}
