/*
 * Page of GoodInfo entries; page, size and total are strings, not numbers.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class GoodListInfo implements Serializable {

	private static final long serialVersionUID = -8076637861194849699L;
	public String page;
	public String size;
	public String total;
	public List<GoodInfo> item_folder_list;
}
