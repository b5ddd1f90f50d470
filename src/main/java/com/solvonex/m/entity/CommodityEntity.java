/*
 * Adds one CommodityInfo to the inherited NewBaseEntity fields.
 */
package com.solvonex.m.entity;

public class CommodityEntity extends NewBaseEntity {

	private static final long serialVersionUID = -6177570520973750573L;
	public CommodityInfo data;

}
