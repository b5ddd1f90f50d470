/*
 * One price range: a display name with min and max bounds kept as text.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 表示一个价格
 */

public class Price implements Serializable {
	
	private static final long serialVersionUID = 2051484904L;
	
	public String name; // 价格名称，如1000-2000
	
	public String min; // 最小值
	
	public String max; // 最大值
	
}
