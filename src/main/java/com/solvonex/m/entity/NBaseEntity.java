/*
 * Serializable base holding errmsg plus int errno and time, inherited by its subclasses.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class NBaseEntity implements Serializable {

	private static final long serialVersionUID = 9172584290889867831L;

	public String errmsg;
	public int errno;
	public int time;
}
