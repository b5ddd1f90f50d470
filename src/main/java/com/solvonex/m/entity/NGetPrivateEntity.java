/*
 * Carries a page of users who liked an item: data holds the ShopPrivateInfo list, a has_next flag
 * for further pages and a count.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 单品喜欢的人列表的实体
 * 
 * @类名：NGetPrivateEntity
 * 
 */
public class NGetPrivateEntity extends NBaseEntity {
	private static final long serialVersionUID = 2721477889246438096L;

	public PrivateEnenty data;

	@Override
	public String toString() {
		return "NGetPrivateEntity [data=" + data + "]";
	}




	public class PrivateEnenty implements Serializable {

		private static final long serialVersionUID = 1251850023851103534L;

		public List<ShopPrivateInfo> list;

		public boolean has_next;

		/**
		 * count is text, so it must be parsed before any arithmetic.
		 */
		public String count;

		@Override
		public String toString() {
			return "PrivateEnenty [list=" + list + ", has_next=" + has_next
					+ ", count=" + count + "]";
		}
		
	}
}
