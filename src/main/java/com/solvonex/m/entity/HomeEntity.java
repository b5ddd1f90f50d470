/*
 * Adds one HomeInfo to the inherited BaseEntity fields.
 */
package com.solvonex.m.entity;

public class HomeEntity extends BaseEntity {

	private static final long serialVersionUID = 9000553489218189258L;
	public HomeInfo data;
}
