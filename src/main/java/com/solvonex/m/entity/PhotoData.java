/*
 * One image reference: its md5, full url, file extension and thumbnail url, all as text.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 保存photo_data字段的JSon string格式的数据对象
 * 
 */
public class PhotoData implements Serializable {

	private static final long serialVersionUID = -2980499607485147498L;

	public String md5;

	public String url;

	public String ext;

	public String thumb_url;

}
