/*
 * Response wrapper adding a CollectListInfo payload to BaseEntity's status and message.
 */
package com.solvonex.m.entity;

/***
 * 图文集
 */
public class CollectListEntity extends BaseEntity{
	
	private static final long serialVersionUID = -9215597059122614388L;
	
	public CollectListInfo data;

}
