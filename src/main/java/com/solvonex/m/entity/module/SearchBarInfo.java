/*
 * Holds a search bar's inner_text and a type string; both null until set.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class SearchBarInfo implements Serializable {

	private static final long serialVersionUID = 1098406792284404806L;

	public String inner_text;
	public String type;
 
}
