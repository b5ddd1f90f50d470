/*
 * Describes an action target by id, page and url, plus int codes view_type and type that default
 * to 0.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class ActionInfo implements Serializable {

	private static final long serialVersionUID = -3148862919171731380L;

	public String id;
	public int view_type;
	public int type;
	public String page;
	public String url;
 
}
