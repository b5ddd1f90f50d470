/*
 * A ListView whose height is measured to fit every row, so an outer scroller can show it in full;
 * the width is measured as usual.
 */
package com.solvonex.m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：不自己滚动，高度撑开显示全部行
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry makes ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The height spec from the parent is replaced by this one.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
