/*
 * Adds getters for the errno and errmsg fields it inherits from NBaseEntity and declares no state
 * of its own.
 */
package com.solvonex.m.entity;

/**
 * NBaseEntity (errno 0 = success, errmsg, time) as the callers read it, through getters.
 */
public class NewBaseEntity extends NBaseEntity {

	private static final long serialVersionUID = 4038627103617294513L;

	public int getErrno() {
		return errno;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
