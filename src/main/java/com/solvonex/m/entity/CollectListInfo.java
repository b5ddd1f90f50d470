/*
 * Serializable page of CollectInfo folders with page, size and total counts plus uid and cuid
 * strings.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class CollectListInfo implements Serializable{

	private static final long serialVersionUID = 8873643913128854226L;
	
	public int page;
	public int size;
	public int total;
	
	public String uid;
	public String cuid;
	
	public List<CollectInfo> folder_list;
}
