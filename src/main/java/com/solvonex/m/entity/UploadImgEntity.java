/*
 * Wraps one ImageInfo under data, extending BaseEntity.
 */
package com.solvonex.m.entity;

public class UploadImgEntity extends BaseEntity {
	
	private static final long serialVersionUID = -173373861549263038L;
	
	public ImageInfo data;
	
}
