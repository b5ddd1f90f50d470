/*
 * Adds three TidName lists, cate, style and market, to NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class DiscountSortListEntity extends NBaseEntity {

	private static final long serialVersionUID = -2033156706828700247L;

	public SortListInfo data;

	/**
	 * Inner class; each list starts null when unassigned.
	 */
	public class SortListInfo implements Serializable {
		private static final long serialVersionUID = -9100893701103830326L;
		public List<TidName> cate;
		public List<TidName> style;
		public List<TidName> market;

	}
}
