/*
 * Serializable bundle of four BaseInfo option lists (area, house type, style and price) together
 * with a version string.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 区域基础数据
 */
public class CaseBaseData implements Serializable{
	
	private static final long serialVersionUID = -5462407477551803133L;
	
	public class CaseBaseDataInfo implements Serializable{
		public List<BaseInfo> area;
		public List<BaseInfo> house_type;
		public List<BaseInfo> style;
		public List<BaseInfo> price;
	}
	
	public CaseBaseDataInfo data;
	public String version;
	
}
