/*
 * Response wrapper with one page of CaseInfo records and its page number, page size and total
 * count.
 */
package com.solvonex.m.entity;

import java.util.List;

/**
 * 案例集合
 */
public class CaseListEntity extends BaseEntity{

	private static final long serialVersionUID = 2477138180153100908L;
	
	public class CaseListInfo implements java.io.Serializable{
		public int page;
		public int size;
		public int total;
		public List<CaseInfo> list;
	}
	
	public CaseListInfo data;
}
