/*
 * Pairs a version string with a list of FilterDataEntity records.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/** 
 * 类描述：智能收集盖帘的版本信息
 * 
 */
public class VersionEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String version;
	
	public List<FilterDataEntity> data;
	
}
