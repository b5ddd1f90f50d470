/*
 * Response wrapper adding a CollectDetailInfo payload to BaseEntity's status and message.
 */
package com.solvonex.m.entity;

/**
 * 图文集详细信息
 */
public class CollectDetailEntity extends BaseEntity{
	
	private static final long serialVersionUID = -4630462575601245503L;
	
	public CollectDetailInfo data;

}
