/*
 * Serializable pair of a type string and its data string.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class ArticleDataInfo implements Serializable{

	private static final long serialVersionUID = -3615515979125181989L;
	public String type;
	public String data;
}
