package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * Base of the responses that carry errno (0 = success), errmsg and time, read through getters.
 */
public class NewBaseEntity implements Serializable {

	private static final long serialVersionUID = 4038627103617294513L;

	private int errno;
	private String errmsg;
	private int time;

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
