/*
 * Serializable record pairing a type key with a name and a template string.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class ActiveTypeInfo implements Serializable{
	private static final long serialVersionUID = 4929116503755987823L;
	public String type;
	public String name;
	public String template;
}
