package com.solvonex.ad.entity;

import java.io.Serializable;

public class ADEntity implements Serializable {
	private static final long serialVersionUID = 7373599019910378135L;
	public String errmsg;
	public int errno;
	public long time;
	public ADInfo data;
}
