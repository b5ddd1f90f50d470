/*
 * An id-and-name pair with an optional Market list and three UI flags that start false.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 表示具有tid和name字段的对象，也可添加其他字段
 * 
 */
public class TidName implements Serializable {
	
	private static final long serialVersionUID = -3363559662646291405L;
	
	public String tid;
	
	public String id;
	
	public String name;
	
	public List<Market> list;
	
	public boolean selected = false; // 控制是否被选中

	public boolean custom = false; // 用来控制该标签是用户自定义标签的标记
	
	public boolean customFlag = false; // 用来控制该标签的属性是否收到·点击的标记

	/**
	 * Prints only tid, name and selected, so id, list and the other two flags stay out of logs.
	 */
	@Override
	public String toString() {
		return "TidName [tid=" + tid + ", name=" + name + ", selected="
				+ selected + "]";
	}

}
