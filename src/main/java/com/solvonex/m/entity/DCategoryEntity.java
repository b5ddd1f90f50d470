/*
 * Adds a DCategoryInfo list to the inherited NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.util.List;

public class DCategoryEntity extends NBaseEntity {
	private static final long serialVersionUID = -7487423145226175887L;
	public List<DCategoryInfo> data;
}
