/*
 * One row of a mixed list: two flags pick how the row is treated, and collectInfo or specialEntity
 * holds its content.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class NewHomeItemEntity implements Serializable {
	private static final long serialVersionUID = 1441190995087795778L;
	/**
	 * Both flags start true, so a fresh row counts as a tag group and a single item until changed.
	 */
	public boolean albumTypeFlag = true; /** 数据的类型是不是标签（就是是不是显示“更多”按钮），同类型数据框loop list进行处理 {true，标签；false，单品} */
	public boolean itemFlag = true; /** list item类型 {true，单品；false，标签} */
	public CollectInfo collectInfo; /** 采集的单品信息 */
	public SpecialEntity specialEntity; /** 专题的信息 */
}
