/*
 * Holds a brand tag's icon and title strings, the entry type of BrandInfo.brand_tags.
 */
package com.solvonex.m.entity.module;

public class BrandTagInfo implements java.io.Serializable {
	public String icon;
	public String title;
}
