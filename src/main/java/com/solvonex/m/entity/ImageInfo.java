/*
 * Serializable record of one image: seven string fields covering two md5 and extension pairs and
 * three URLs.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class ImageInfo implements Serializable {

	private static final long serialVersionUID = -1862230748235300425L;

	public String md5;
	public String ext;
	public String image_url;
	public String thumb_url;
	public String big_url;
	public String image_ext;
	public String image_md5;
}
