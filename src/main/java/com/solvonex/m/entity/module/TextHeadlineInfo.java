/*
 * Holds one title string, referenced from HomeItemInfo.text_headline_data.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class TextHeadlineInfo implements Serializable {

	private static final long serialVersionUID = 8218474747555963458L;
	
	public String title;

}
