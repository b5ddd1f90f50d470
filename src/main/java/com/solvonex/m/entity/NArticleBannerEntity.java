/*
 * Adds picture, shop list and have_next data to NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 文章列表首页的Banner图的实体对象
 */
public class NArticleBannerEntity extends NBaseEntity {

	private static final long serialVersionUID = 2721477889246438096L;
	
	public ArticleHeader data;
	
	public class ArticleHeader implements Serializable {
		
		private static final long serialVersionUID = -6984946436912509636L;
		/**
		 * An array rather than a List like shop_list, so its length is fixed once set.
		 */
		public PicUrlInfo [] pic_list;
		public List<NewStoreInfoEntity> shop_list;
		public boolean have_next;

	}
}
