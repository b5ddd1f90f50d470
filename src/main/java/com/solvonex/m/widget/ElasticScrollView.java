/*
 * Adds a rubber-band pull to a ScrollView. Dragging past the top or bottom moves the single child
 * by half the finger distance through translationY, and letting go animates it back. The offset
 * field carries the current pull from one touch event to the next. ACTION_MOVE updates it, lets
 * ScrollView scroll normally, then pins the scroll position to the edge being pulled. A touch
 * during the spring-back picks up the child where the animation left it.
 */
package com.solvonex.m.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * 有弹性的ScrollView：滑到顶部或底部后继续拖动，内容跟着移动一半距离，松手后弹回原位
 */
public class ElasticScrollView extends ScrollView {

	/** 松手后弹回原位的时间 */
	private static final int SPRING_BACK_DURATION = 300;

	/**
	 * The first child, found after inflation; without it, touches go straight to ScrollView.
	 */
	private View inner;
	private boolean tracking;
	private float lastY;
	/** 内容当前被拉开的距离，正数为顶部下拉，负数为底部上拉 */
	private float offset;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The elastic pull takes the place of the edge glow.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking = true;
			lastY = ev.getY();
			// Catch the content if it is still springing back.
			inner.animate().cancel();
			offset = inner.getTranslationY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag taken over from a child arrives without ACTION_DOWN.
			if (!tracking) {
				tracking = true;
				lastY = ev.getY();
			}
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			int range = getScrollRange();
			if (getScrollY() <= 0 && (offset > 0 || dy > 0)) {
				// Half the drag is applied, so a 40 px drag down at the top moves the content 20
				// px; the max keeps a top pull from turning into a bottom pull.
				offset = Math.max(0, offset + dy / 2);
			} else if (getScrollY() >= range && (offset < 0 || dy < 0)) {
				// Mirrors the top case: a pull at the bottom stays zero or negative.
				offset = Math.min(0, offset + dy / 2);
			}
			// ScrollView still receives the move, so ordinary scrolling and its velocity tracking
			// continue.
			boolean handled = super.onTouchEvent(ev);
			// While the content is pulled away from an edge, the scroll stays at that edge.
			if (offset > 0) {
				scrollTo(getScrollX(), 0);
			} else if (offset < 0) {
				scrollTo(getScrollX(), range);
			}
			inner.setTranslationY(offset);
			return handled;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (offset != 0) {
				// The offset drops to zero at once, so the next drag starts from rest unless
				// ACTION_DOWN reads the animated translation again.
				offset = 0;
				inner.animate().translationY(0)
						.setDuration(SPRING_BACK_DURATION)
						.setInterpolator(new DecelerateInterpolator());
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 内容能滚动的最大距离 */
	private int getScrollRange() {
		// The content height minus the visible height inside the padding, floored at zero so that
		// a short child can be pulled at either edge.
		return Math.max(0, inner.getHeight()
				- (getHeight() - getPaddingTop() - getPaddingBottom()));
	}
}
