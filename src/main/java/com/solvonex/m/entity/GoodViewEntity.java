/*
 * Adds one GoodViewInfoEntity to the inherited BaseEntity fields.
 */
package com.solvonex.m.entity;

public class GoodViewEntity extends BaseEntity {

	private static final long serialVersionUID = -4630462575601245503L;
	public GoodViewInfoEntity data;

}
