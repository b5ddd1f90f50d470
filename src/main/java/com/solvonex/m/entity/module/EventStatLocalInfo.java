/*
 * Holds one module_id with a single long time interval, unlike the list kept by EventStatInfo.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class EventStatLocalInfo implements Serializable {
	
	private static final long serialVersionUID = 5574721381746818971L;
	
	public int module_id;
	public long time_interval;
	
}
