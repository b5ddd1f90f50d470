/*
 * Describes one thumbnail image: pixel size, url and ids, format, counts and ranking, owner and
 * author, several time stamps, upload state and a local file path. Most values are text; width and
 * height are ints that stay 0 when unset.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

/**
 * 保存缩略图信息
 * 
 */
public class ThumbInfo implements Serializable {
	private static final long serialVersionUID = 1059384742340092585L;

	public int width;

	public int height;

	public String img_url;// 保存的缩略图的url地址
	
	public String img_id; // 图片在缩略图表中的id
	
	public String img_md5; // 图片的md5，也是用云采集接口压缩上传图片时返回的data里的key字段
	
	public String ext; 	// 图片格式
	
	public String like_num; // 点赞数量
	
	public String quality_rank; // 缩略图的质量等级
	
	public String space_id; // 图片所在的空间id
	
	public String owner_id; // 拥有该缩略图的商家或用户的id，用户是3开头的id
	
	public String author; // 作者
	
	public String title;
	
	public String desc;

	public String page_url;// 保存的缩略图的页面，主要为个人中主导航栏显示使用

	public String create_time; // 创建时间，即采集时间

	public String modify_time; // 修改时间，客户端保留字段，即图片采集到数据库以后，直到客户端使用此接口之前，如果该图片又被点赞、评论等，则记录会被更新，这时最新修改时间会被记录，如果客户端使用该接口，请根据此字段来取上次时间
	
	/**
	 * state is text, so compare it against the digits as strings.
	 */
	public String state; // 状态， 0未上传到智能搜索服务器的原始图片,1正在服务器图库管理中的图片,2图库上传错误
	
	public String dapei_updatetime; // 大配前缩略图更新时间，客户端保留
	
	public String publishtime; // 发布时间，客户端保留
	
	public String uploader; // 创建该缩略图的用户
	
	public String imgPath; // 图片本地地址，客户端使用，不需解析

}
