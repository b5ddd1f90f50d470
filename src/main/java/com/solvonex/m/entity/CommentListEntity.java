/*
 * Adds a comment page to the BaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class CommentListEntity extends BaseEntity {
	private static final long serialVersionUID = -7124266110973471195L;
	public CommentListInfo data;

	/**
	 * Non-static inner class: each instance needs and keeps an enclosing CommentListEntity.
	 */
	public class CommentListInfo implements Serializable {
		private static final long serialVersionUID = 4610092128728209460L;
		public int total;
		public List<CommentInfo> list;
	}
}
