/*
 * Groups three lists under data, of CollectInfo, TagInfo and SpecialEntity records; unlike most
 * sibling responses it extends BaseEntity.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class NewHomeEntity extends BaseEntity {
	private static final long serialVersionUID = -5550791274189497105L;

	public Data data;

	public class Data implements Serializable{
		private static final long serialVersionUID = -3643220306681310804L;
		
		public List<CollectInfo> folder_list;
		
		public List<TagInfo> tag_list;
		
		public List<SpecialEntity> feature_list;
	}

}
