/*
 * Groups three lists, of ADInfo, CollectInfo and GoodInfo, each null until assigned.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class HomeInfo implements Serializable {

	private static final long serialVersionUID = -8076637861194849699L;

	public List<ADInfo> big_img_list;
	public List<CollectInfo> collect_list;
	public List<GoodInfo> goods_list;
}
