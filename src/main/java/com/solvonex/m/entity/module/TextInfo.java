/*
 * Holds one title string, referenced from HomeItemInfo.text_banner_data.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class TextInfo implements Serializable {

	private static final long serialVersionUID = 3977053364155773764L;

	public String title;

}
