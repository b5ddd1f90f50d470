/*
 * Response wrapper for a mall search page, read through data, with NBaseEntity fields.
 */
package com.solvonex.m.entity;

import com.solvonex.m.entity.module.ProductInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 免费商城查询实体类（List）
 */
public class MallSearchResultEntity extends NBaseEntity {

	private static final long serialVersionUID = -7125859024728233916L;
	public MallSearchResult data;

	public class MallSearchResult implements Serializable {

		private static final long serialVersionUID = 8881073379889752179L;
		public int count; // 商品数量
		public int page;
		public int size;
		public int total;
		public boolean have_next; // 数据是否还有下一页
		public List<ProductInfo> list;

		/**
		 * A single ProductInfo held beside list; nothing here links it to list's entries.
		 */
		public ProductInfo product;

	}
}
