package com.solvonex.m.widget;

/**
 * A FlowIndicator provides you to implement an indicator 依附在ViewFlow下，显示当前滑动到第几屏
 * to an {@code ViewFlow}. This means that it indicates the current View of an
 * {@code ViewFlow}.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * FlowIndicator is attached to the ViewFlow. Make sure to not call this
	 * method, if you want to use the FlowIndicator for something else.
	 * 
	 * @param view
	 *            The ViewFlow for the FlowIndicator
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Informs the FlowIndicator to scroll horizontally
	 * 
	 * @param h
	 *            position in pixels along the horizontal axis
	 * @param v
	 *            position in pixels along the vertical axis
	 * @param oldh
	 *            Current horizontal position in pixels
	 * @param oldv
	 *            Current vertical position in pixels
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
