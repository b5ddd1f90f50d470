/*
 * Adds one FilterMapEntity to the inherited BaseEntity fields.
 */
package com.solvonex.m.entity;

public class FilterAllMapEntity extends BaseEntity{

	 
	private static final long serialVersionUID = 3743714893523338218L;
	public FilterMapEntity data;
}
