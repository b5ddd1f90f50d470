/*
 * Adds a comment page, with count, have_next and an NCommentListInfo list, to NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 评论列表数据
 */
public class NCommentListEntity extends NBaseEntity {

	private static final long serialVersionUID = 7339168510938179896L;

	public CommentList data;

	/**
	 * Inner class; it needs an enclosing NCommentListEntity instance.
	 */
	public class CommentList implements Serializable {

		private static final long serialVersionUID = 1872217592507873402L;
		public int count;
		public boolean have_next;
		public List<NCommentListInfo> list;
	}
}
