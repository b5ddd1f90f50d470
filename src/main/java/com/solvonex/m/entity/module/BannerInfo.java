/*
 * Pairs a banner image string with the ActionInfo it points to; action stays null until set.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class BannerInfo implements Serializable {

	private static final long serialVersionUID = -6308413097379643254L;

	public String img;
	public ActionInfo action;
	
}
