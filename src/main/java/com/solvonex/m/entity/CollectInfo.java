/*
 * Serializable folder record holding ids, type, timing fields and counts, mostly as strings
 * (favCount is an int), plus cover md5, extension and url and privacy status. It also carries a
 * list of ThumbInfo thumbnails, a list of TagInfo tags, the owner's UserInfo and a thumbPath
 * string.
 */
package com.solvonex.m.entity;

import java.io.Serializable;
import java.util.List;

public class CollectInfo implements Serializable{
	private static final long serialVersionUID = 3945558905047043478L;
	public String thumbPath;
	
	public String folder_id;
	public String type;
	public String create_time;
	public String rss_refreshtime;
	public String folder_type;
	public String update_time;
	public String img_num;
	public String title;
	public String description;
	public String thumbs_num;
	public String cmt_num;
	public String publishtime;
	public String status;
	public String like_num;
	public String cover_ext;
	public String cover_md5;
	
	public String owner_id;
	public List<ThumbInfo> thumbs;
	public String counter;
	public String cover_url;
	
	public int favCount;
	public String viewCount;
	
	public String canLike;
	
	public String privacy_status;
	
	public List<TagInfo> tags;
	
	public UserInfo userinfo;

}
