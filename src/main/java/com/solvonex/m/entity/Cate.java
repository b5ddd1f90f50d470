/*
 * Serializable category node with id, name and parent id, and a list of inner subcategory records
 * with the same three fields.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class Cate implements Serializable{
	private static final long serialVersionUID = 2109828955L;
	
	public class Sub_cates implements Serializable{
		private static final long serialVersionUID = 2109828955L;
		public String id;
		public String cate;
		public String parent;
	}
	public String id;
	public String cate;
	public String parent;
	public List<Sub_cates> sub_cates;
}
