/*
 * Serializable summary of one article for lists, with ids, titles, reason, status and counts as
 * strings. It also has two inner records: one with the editor's avatar and nickname, and one with
 * the shop's id, name, category, city, phone, address, owner, status and photo strings.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class ArticleListInfo implements Serializable {

	private static final long serialVersionUID = 3971830027092272488L;

	public String id;
	public String shop_id;
	public String title;
	public String subtitle;
	public String uid;
	public String url;
	public String reason;
	public String status;
	public String view_count;
	public String star;

	public EditorData editor_data;

	public ShopInfoForArticleList shop_data;

	public class EditorData implements Serializable {

		private static final long serialVersionUID = 1L;
		public String avator;
		public String nick;
	}

	/**
	 * Like EditorData, this implements Serializable.
	 */
	public class ShopInfoForArticleList implements Serializable {

		public String id;
		public String name;
		public String category;
		public String city_id;
		public String tel;
		public String address;
		public String own_uid;
		public String status;
		public String[] photo;
	}
}
