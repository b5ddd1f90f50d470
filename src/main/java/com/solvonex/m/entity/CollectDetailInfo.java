/*
 * Serializable page of pictures in one folder, with folder id, cuid, paging fields and the
 * CollectDetailElementInfo list.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class CollectDetailInfo implements Serializable {
    
	private static final long serialVersionUID = 997163770006337855L;
	
	public int folder_id;
	public int cuid;
	
	public int page;
	public int size;
	public int total;
	
	public List<CollectDetailElementInfo> pic_list;
	
}
