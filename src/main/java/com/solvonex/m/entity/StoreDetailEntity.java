/*
 * Wraps one shop's detail under data: the shop, its recommendation attributes, an article, an
 * array of items and whether the shop is liked.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 商家详情
 * 
 */
public class StoreDetailEntity extends NBaseEntity {
	
	private static final long serialVersionUID = 2721477889246438096L;
	
	public StoreDetai data;

	/**
	 * Same name as the inner class in NGoodListEntity, but holds an array rather than a list and
	 * no paging.
	 */
	public class StoreDetai implements Serializable {
		
		private static final long serialVersionUID = -6984946436912509636L;
		
		public boolean is_like;
		
		public NewStoreDetaiItemList[] item_list;
		
		public ShopInfo shop;
		
		public ShopRecomInfo shop_recom_info;
		
		public ArticleInfo article;
	}
	
	
}
