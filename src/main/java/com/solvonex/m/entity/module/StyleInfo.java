/*
 * Holds a module's width, height and four margins as ints; any value left unset is 0.
 */
package com.solvonex.m.entity.module;

import java.io.Serializable;

public class StyleInfo implements Serializable {

	private static final long serialVersionUID = -5679615869708540902L;
	
	public int width;
	public int height;
	public int margin_left;
	public int margin_right;
	public int margin_top;
	public int margin_bottom;

}
