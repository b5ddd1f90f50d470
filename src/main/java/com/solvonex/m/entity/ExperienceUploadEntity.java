/*
 * Adds count and so_id strings directly to NBaseEntity fields, without a data wrapper.
 */
package com.solvonex.m.entity;

public class ExperienceUploadEntity extends NBaseEntity {
	private static final long serialVersionUID = -5494897161356636935L;
	public String count;
	public String so_id;
}
