/*
 * Page of FilterMapInfo entries; page, size and total are strings, so paging math needs parsing.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class FilterMapEntity implements Serializable {
	
	private static final long serialVersionUID = -4197285298841663520L;
	public String page;
	public String size;
	public String total;
	public List<FilterMapInfo> pic_list;

}
