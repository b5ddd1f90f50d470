/*
 * Adds a hot-search word list, data.word, to NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class DiscountHotSearchEntity extends NBaseEntity {

	private static final long serialVersionUID = -9165412596035030106L;

	public HotSearchInfo data;

	/**
	 * Inner class; an instance needs an enclosing DiscountHotSearchEntity.
	 */
	public class HotSearchInfo implements Serializable {
		private static final long serialVersionUID = -227699375128879356L;
		public List<String> word; // 热词点集合
	}
}
