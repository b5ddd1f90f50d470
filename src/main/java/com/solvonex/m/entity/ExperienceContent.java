/*
 * Serializable record of one content piece with four string fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class ExperienceContent implements Serializable{

	private static final long serialVersionUID = -5456721688524550836L;
	public String thumb_img;
	public String big_img;
	public String data;
	public String type;
}
