/*
 * Coordinate pair held as doubles; an unassigned instance reads 0.0 for both.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class MapLocationInfo implements Serializable {
	private static final long serialVersionUID = -7195109145124608161L;
	public double latitude;
	public double longitude;

}
