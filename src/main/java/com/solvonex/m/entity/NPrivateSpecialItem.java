/*
 * A short summary record with an id, a title and a list of photo records.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class NPrivateSpecialItem implements Serializable {

	private static final long serialVersionUID = 6273383024396084141L;

	public String id;

	public String title;// 专辑标题

	public List<PhotoData> pic;// 专辑首页图片
}
