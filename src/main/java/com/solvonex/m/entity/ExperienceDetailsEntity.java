/*
 * Adds one ExperienceInfo to the inherited NBaseEntity fields.
 */
package com.solvonex.m.entity;

public class ExperienceDetailsEntity extends NBaseEntity {
	private static final long serialVersionUID = -4231629456750711886L;
	public ExperienceInfo data;
}
