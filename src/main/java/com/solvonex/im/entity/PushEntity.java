/*
 * Serializable payload of a push notice: icon, title, content, a view type and an attached
 * ActionInfo.
 */
package com.solvonex.im.entity;

import com.solvonex.m.entity.module.ActionInfo;

import java.io.Serializable;

public class PushEntity implements Serializable {

	private static final long serialVersionUID = 57699504L;
	
	public String icon;
	public int view_type;
	public String title;
	public ActionInfo action;
	public String content;
	
}
