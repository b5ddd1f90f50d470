/*
 * Serializable record of one picture in a collection: image md5, id, order and extension, pixel
 * width and height, title, description, like count, status, cover flag and timestamps.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class CollectDetailElementInfo implements Serializable{
	private static final long serialVersionUID = 7499436656420446601L;
	
	public String img_md5;
	public String folder_id;
	public String img_id;
	public String img_order;
	public int width;
	public int height;
	public String title;
	public String description;
	public String like_num;
	public String status;
	public String iscover;
	public String ext;
	public String update_time;
	public String create_time;
	public String canLike;

}
