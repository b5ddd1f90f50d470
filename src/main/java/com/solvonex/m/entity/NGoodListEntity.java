/*
 * Wraps a page of items under data: item_list plus item_count and total_page for paging.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 单品喜欢列表的实体
 * 
 */
public class NGoodListEntity extends NBaseEntity {
	private static final long serialVersionUID = 2721477889246438096L;

	public StoreDetai data;

	/**
	 * Same name as the inner class in StoreDetailEntity, but this one holds a List and paging
	 * numbers.
	 */
	public class StoreDetai implements Serializable {
		private static final long serialVersionUID = 1045945344389041527L;

		public List<NewStoreDetaiItemList> item_list;

		public int total_page;

		public int item_count;
	}
}
