/*
 * Wraps one UserDataInfo under data, extending BaseEntity.
 */
package com.solvonex.m.entity;

public class UserInfoEntity extends BaseEntity {
	
	private static final long serialVersionUID = 6403815213042011835L;
	
	public UserDataInfo data;

}
