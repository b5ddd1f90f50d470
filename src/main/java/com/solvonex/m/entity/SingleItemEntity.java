/*
 * Wraps one item under data: its id, name, a photo list and is_like, which reads false when not
 * set.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 单品信息
 * 
 */
public class SingleItemEntity extends NBaseEntity {

	private static final long serialVersionUID = 5546798297063421541L;

	public SingleItemInfo data;
	
	public class SingleItemInfo implements Serializable{

		private static final long serialVersionUID = -5442657172790479540L;

		public String id;

		public String name;

		public boolean is_like;
		
		public List<PhotoData> photo;

	}

}
