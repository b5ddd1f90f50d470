/*
 * Pairs a module_id with a list of long time intervals that starts empty, not null.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;
import java.util.ArrayList;

public class EventStatInfo implements Serializable {
	
	private static final long serialVersionUID = -7919071157447263407L;

	public int module_id;
	public ArrayList<Long> time_interval = new ArrayList<Long>();
	
}
