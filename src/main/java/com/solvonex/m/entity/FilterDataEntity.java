/*
 * Groups FilterBaseInfo tags under one dimension id and name.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class FilterDataEntity implements Serializable{
	
	private static final long serialVersionUID = -640713893502453456L;
	public String dim_tid;
	public String dim_name;
	public List<FilterBaseInfo> tags;
}
