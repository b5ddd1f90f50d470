/*
 * Response wrapper for one case's detail, nested three levels deep. Its data holds the case info
 * and a list of recommended cases. That info holds the case's id, name, add time and a list of
 * content items, each with an item id, image md5, image extension and description.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class CaseDetailEntity extends BaseEntity {
	private static final long serialVersionUID = 2279129408132275056L;

	public class CaseDetailInfo implements Serializable {
		private static final long serialVersionUID = -5031770792988461863L;

		public class CaseDetailViewInfo implements Serializable {
			private static final long serialVersionUID = 3337977402316659069L;
			
			public class CaseDetailContentInfo implements Serializable {
				private static final long serialVersionUID = 1779172888834630647L;
				
				public String item_id;
				public String image_md5;
				public String image_ext;
				public String description;
			}
			
			public String id;
			public String name;
			public String add_time;
			public List<CaseDetailContentInfo> items;
		}
		
		public class CaseRecomment implements Serializable{
			private static final long serialVersionUID = 6849365953443358135L;
			
			public String id;
			public String cover_md5;
			public String cover_ext;
			public String name;
			public String description;
		}
		
		public CaseDetailViewInfo info;
		public List<CaseRecomment> recomment;
		
	}
	
	public CaseDetailInfo data;
}
