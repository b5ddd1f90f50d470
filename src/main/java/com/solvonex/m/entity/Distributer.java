/*
 * Serializable record of one outlet: string contact and location fields plus a boolean selection
 * flag.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class Distributer implements Serializable {
	private static final long serialVersionUID = 1371205977725486167L;
	public String id;
	public String name;
	public String city;
	public String district;
	public String address;
	/**
	 * Coordinates and distance are strings here, unlike the doubles in MapLocationInfo.
	 */
	public String longitude;
	public String latitude;
	public String tel;
	public String qq;
	public String weixin;
	public String distance;
	public boolean ischose;
}
