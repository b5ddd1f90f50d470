/*
 * Serializable id and name pair used as a basic data item.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 区域基础数据格式
 */
public class BaseInfo implements Serializable {

	private static final long serialVersionUID = -3640781966152126042L;
	
	public String id;
	public String name;
	
}
