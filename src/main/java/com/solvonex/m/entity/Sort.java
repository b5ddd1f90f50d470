/*
 * One sort option: the field to sort by, its value and a display name; toString prints all three
 * for logging.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class Sort implements Serializable {
	
	private static final long serialVersionUID = 2109828955L;
	
	public String sort_field;
	
	public String sort_value;
	
	public String name;
	
	@Override
	public String toString() {
		return "Sort [sort_field=" + sort_field + ", sort_value=" + sort_value
				+ ", name=" + name + "]";
	}
}
