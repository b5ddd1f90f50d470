/*
 * Adds an ArticleListInfo list and a have_next flag, under data, to NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 文章列表的实体对象
 */
public class NArticleListEntity extends NBaseEntity {

	private static final long serialVersionUID = 2721477889246438096L;
	
	public ArticleList data;
	
	/**
	 * Inner class; it needs an enclosing NArticleListEntity to be created.
	 */
	public class ArticleList implements Serializable {
		
		private static final long serialVersionUID = -6984946436912509636L;
		public List<ArticleListInfo> article_list;//文章列表
		public boolean have_next;//能否获取下一页

	}
}
