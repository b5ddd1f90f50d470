/*
 * Holds the list of TabInfo tabs; the list is null unless assigned.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;
import java.util.List;

public class TabNavInfo implements Serializable {

	private static final long serialVersionUID = -8859125288415361297L;
	
	public List<TabInfo> tabs;
 
}
