/*
 * Serializable article record with counts and timestamps held as strings, an array of typed
 * ArticleDataInfo content blocks, and an inner Editor record holding the editor's nickname,
 * avatars and uid.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class ArticleInfo implements Serializable{
	
	private static final long serialVersionUID = 2659924767207011710L;
	public String id;
	public String star;
	public String title;
	public String subtitle;
	public String uid;
	public String url;
	public String status;
	public String view_count;
	public String up_time;
	public String add_time;
	public String reason;
	public String editor_title;
	public String editor_button;
	public String shop_id;
	
	public ArticleDataInfo[] article_data;
	
	public Editor editor;
	
	public class Editor implements Serializable{
		
		private static final long serialVersionUID = -2101194011211659673L;
		public String nick;
		public String custom_avator;
		public String avatar;
		public String uid;
	}
}
