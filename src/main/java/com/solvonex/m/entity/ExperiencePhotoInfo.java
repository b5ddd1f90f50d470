/*
 * Serializable pair of string image references, big_img and thumb_img.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class ExperiencePhotoInfo implements Serializable{

	private static final long serialVersionUID = -3732762835454238556L;
	public String big_img;
	public String thumb_img;
}
