/*
 * Adds one GoodListInfo to the inherited BaseEntity fields.
 */
package com.solvonex.m.entity;

public class GoodListEntity extends BaseEntity {

	private static final long serialVersionUID = 9000553489218189258L;
	public GoodListInfo data;
}
