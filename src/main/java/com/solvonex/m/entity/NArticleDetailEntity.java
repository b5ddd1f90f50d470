/*
 * Response wrapper for one article page: article, shop, like flag, recommendation and neighbouring
 * article ids, under data.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 文章详情的实体对象
 */
public class NArticleDetailEntity extends NBaseEntity {

	private static final long serialVersionUID = 2721477889246438096L;

	public ArticleDetail data;

	public class ArticleDetail implements Serializable {

		private static final long serialVersionUID = -6984946436912509636L;
		public ArticleInfo article; // 文章基本信息
		public ShopInfo shop; // 店铺基本信息
		public boolean is_like; // 当前用户是否已喜欢该文章
		public ShopRecomInfo shop_recom_info;
		/**
		 * Neighbour ids are strings and stay null when unassigned.
		 */
		public String prev_article_id; // 上一篇文章id
		public String next_article_id; // 下一篇文章id

	}

}
