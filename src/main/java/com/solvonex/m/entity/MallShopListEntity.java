/*
 * Adds a Distributer list and a have_next flag, under data, to NBaseEntity fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 免费商城经销商信息实体类（List）
 */
public class MallShopListEntity extends NBaseEntity {

	private static final long serialVersionUID = 2721477889246438096L;

	public DistributerList data;

	/**
	 * Inner class; it needs an enclosing MallShopListEntity to be created.
	 */
	public class DistributerList implements Serializable {

		private static final long serialVersionUID = -6984946436912509636L;
		public List<Distributer> list;
		public boolean have_next;

	}
}
