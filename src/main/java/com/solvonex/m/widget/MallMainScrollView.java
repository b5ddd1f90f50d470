/*
 * Passes every scroll position change of this ScrollView to one optional listener, which receives
 * only the new horizontal and vertical positions.
 */
package com.solvonex.m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 商城首页的ScrollView，滚动时通知监听者（悬浮标签栏、滑到底部加载更多）
 */
public class MallMainScrollView extends ScrollView {

	private onScrollChangedListener mListener;

	public MallMainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(onScrollChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Called after the superclass has applied the change, so the listener sees the position
		// already in effect; setting a new listener replaces the old one.
		if (mListener != null) {
			mListener.onScrollChanged(l, t);
		}
	}

	public interface onScrollChangedListener {
		/**
		 * @param l
		 *            the new horizontal scroll position
		 * @param t
		 *            the new vertical scroll position
		 */
		public void onScrollChanged(int l, int t);
	}
}
