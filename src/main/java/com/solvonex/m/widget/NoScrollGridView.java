/*
 * A GridView measured to the full height of all its rows, so that an enclosing scrolling parent
 * does all the scrolling.
 */
package com.solvonex.m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView里的GridView：不自己滚动，高度撑开显示全部格子
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry makes GridView add up every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size is shifted right by two because the top two bits of a measure spec hold the
		// mode; the height the parent offers is discarded.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
