/*
 * Holds one picture url; ShopInfo keeps a list of these as its banner.
 */
package com.solvonex.m.entity;

import java.io.Serializable;

public class PicUrlInfo implements Serializable{
	
	private static final long serialVersionUID = 2516423617634451169L;

	public String pic_url;
}
