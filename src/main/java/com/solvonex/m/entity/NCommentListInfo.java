/*
 * Holds one comment as a plain serializable record: its ids, text and time, the text of the
 * comment it replies to with a deleted flag, and two user records for the commenter and the
 * replied-to user. CommentUserInfo is a non-static inner class, so each instance keeps a reference
 * to an enclosing NCommentListInfo and serializing it also serializes that outer record.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class NCommentListInfo implements Serializable{
	
	private static final long serialVersionUID = -936846914020791083L;

	public String _id; //评论id

	public String oid; //专辑id

	public String fuid; //uid
	
	public String content; //评论内容
	
	public String in_time; //评论时间
	
	public String to_content; //被回复评论内容
	
	public int to_content_is_del; //被回复评论是否被删除的标记，0正常，其他【1、被删除，】
	
	public CommentUserInfo from_user; //评论人信息
	
	public CommentUserInfo to_user; //需要用到的被评论人信息

	/**
	 * Leaves out to_content and to_content_is_del, so these two never appear in the printed form.
	 */
	@Override
	public String toString() {
		return "NCommentListInfo [_id=" + _id + ", oid=" + oid + ", fuid="
				+ fuid + ", content=" + content + ", in_time=" + in_time
				+ ", from_user=" + from_user + ", to_user=" + to_user + "]";
	}
	
	/**
	 * 评论人信息
	 */
	public class CommentUserInfo implements Serializable{

		private static final long serialVersionUID = 6937386989936006615L;

		public String uid;
		
		public String rid; //空间id
		
		public String nick;
		
		public String gender;
		
		public String city;
		
		public String deco_state; //1:有装修，其他：没有
		
		public String avatar;
		
		public String user_sign;
		
		public String like_tags; //tag类，tag:用户喜好标识：1风格专家，2主妇时间，3一站式解决专家，4随手精致控，5五星粉碎专家，6心随我动，7新潮尖货控，8家饰买手店
		
		public String freshuser; //新用户标识 0新用户 1老用户
		
		public String share_status; //是否装修分享者 0:不是，1:是
		
		public String mail;
		
		/**
		 * Prints every field; unset values appear as the text null through string concatenation.
		 */
		@Override
		public String toString() {
			return "CommentUserInfo [uid=" + uid + ", rid=" + rid + ", nick="
					+ nick + ", gender=" + gender + ", city=" + city
					+ ", deco_state=" + deco_state + ", avatar=" + avatar
					+ ", user_sign=" + user_sign + ", like_tags=" + like_tags
					+ ", freshuser=" + freshuser + ", share_status="
					+ share_status + ", mail=" + mail + "]";
		}
	}
	
}
