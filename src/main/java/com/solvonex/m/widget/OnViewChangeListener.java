/*
 * Callback interface whose one method receives a single int argument.
 */
package com.solvonex.m.widget;

public interface OnViewChangeListener {

	public void OnViewChange(int view);
}
