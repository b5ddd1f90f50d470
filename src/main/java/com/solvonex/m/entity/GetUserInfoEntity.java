/*
 * Adds one UserInfo to the inherited BaseEntity fields.
 */
package com.solvonex.m.entity;

public class GetUserInfoEntity extends BaseEntity {
	
	private static final long serialVersionUID = 1044403205976157406L;
	public UserInfo data;

}
