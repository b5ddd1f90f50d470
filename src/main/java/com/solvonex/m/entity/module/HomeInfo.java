/*
 * Holds one page of home modules as HomeItemInfo entries; have_next defaults to false and modules
 * has no default list.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;
import java.util.List;

public class HomeInfo implements Serializable {

	private static final long serialVersionUID = 7240495236992416430L;

	public boolean have_next;
	public List<HomeItemInfo> modules;	

}
