/*
 * Response wrapper adding a CommentInfo payload to BaseEntity's status and message.
 */
package com.solvonex.m.entity;

public class CommentAddEntity extends BaseEntity {

	private static final long serialVersionUID = 2686427011715273230L;
	
	public CommentInfo data;

}
