/*
 * Groups a user record with z_key, z_ticket, cuid and an originUrl string.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class UserDataInfo implements Serializable {
	
	private static final long serialVersionUID = -8994277025291465228L;
	
	public UserInfo user_info;

	public String z_key;
	
	public String z_ticket;
	
	public String cuid;
	
	public String originUrl;
	
}
