/*
 * Serializable set of login credentials: account, token, unionid and the auth type.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class AuthInfo implements Serializable{

	private static final long serialVersionUID = -717555186438452849L;
	
	public String account;
	public String token;
	public String unionid;
	public String type;

}
