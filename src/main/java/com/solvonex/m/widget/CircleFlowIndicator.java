/*
 * Draws one dot per view of a ViewFlow and draws the current view's dot on top with the active
 * paint. The flow is handed in through setViewFlow. It later reports drags through onScrolled and
 * settled pages through onSwitched, and both route into setCurrent, which stores the index and
 * redraws. Dot sizes and spacing come from XML attributes, with defaults scaled by screen density.
 * onMeasure and onDraw share getCirclesWidth and getMaxRadius, so the measured size fits exactly
 * what is drawn.
 */
package com.solvonex.m.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solvonex.m.R;

/**
 * ViewFlow下的圆点指示器：每张图一个圆点，当前一张的圆点实心
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	/** activeType/inactiveType的取值，与attrs.xml一致 */
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius;
	private float activeRadius;
	/** 相邻两个圆心的距离 */
	private float circleSeparation;
	private boolean centered;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	/** 当前是第几张（0到张数-1） */
	private int currentPosition;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor,
				0xFFFFFFFF);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType,
				STYLE_STROKE);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor,
				0xFFFFFFFF);
		// Default sizes are in pixels: with density 2 the radius is 8, activeRadius is also 8, and
		// the separation is 2*8+12 = 28.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		// activeRadius defaults to the radius read just above, so this line must stay after that
		// one.
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		circleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * radius + 6 * density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		a.recycle();
		// A stroke type gets a one-dp outline; any other type value is filled.
		initPaint(mPaintActive, activeType, activeColor, density);
		initPaint(mPaintInactive, inactiveType, inactiveColor, density);
	}

	private void initPaint(Paint paint, int type, int color, float density) {
		paint.setColor(color);
		if (type == STYLE_STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(density);
		} else {
			paint.setStyle(Paint.Style.FILL);
		}
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		// A new flow starts at the first dot; requestLayout is needed because the dot count, and
		// so the width, may have changed.
		currentPosition = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// h is the horizontal scroll offset, so dividing it by the flow's width gives a fractional
		// page; for example, a width of 480 and h of 700 give 1.46, which rounds to dot 1.
		int width = viewFlow.getWidth();
		if (width > 0) {
			// The screen that covers most of the view while it is being dragged.
			setCurrent(Math.round((float) h / width));
		}
	}

	@Override
	public void onSwitched(View view, int position) {
		setCurrent(position);
	}

	private void setCurrent(int position) {
		int count = getCount();
		if (count > 0) {
			// The modulo keeps the index within the dots, so position 7 with 5 views shows dot 2;
			// with no views nothing changes.
			currentPosition = position % count;
			invalidate();
		}
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	private float getMaxRadius() {
		return Math.max(radius, activeRadius);
	}

	/** 所有圆点占的宽度 */
	private float getCirclesWidth(int count) {
		// Measured from the first dot's left edge to the last dot's right edge: 3 dots with
		// separation 28 and a largest radius of 8 span 2*28+16 = 72.
		return (count - 1) * circleSeparation + 2 * getMaxRadius();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float maxRadius = getMaxRadius();
		float left = getPaddingLeft();
		if (centered) {
			// Shifts the dots by half the free space inside the padding; if the dots are wider
			// than that space, the shift is negative.
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - getCirclesWidth(count)) / 2;
		}
		// Centres are placed using the larger radius, so dots of both sizes stay inside the
		// measured area.
		float cx = left + maxRadius;
		float cy = getPaddingTop() + maxRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(cx + i * circleSeparation, cy, radius, mPaintInactive);
		}
		// The active dot is drawn after the inactive ones, so it covers the inactive dot at the
		// same position.
		canvas.drawCircle(cx + currentPosition * circleSeparation, cy, activeRadius,
				mPaintActive);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		int width = getPaddingLeft() + getPaddingRight()
				+ (count > 0 ? (int) Math.ceil(getCirclesWidth(count)) : 0);
		// A stroke is drawn half outside its radius, so one more pixel each way.
		int height = getPaddingTop() + getPaddingBottom()
				+ (int) Math.ceil(2 * getMaxRadius()) + 1;
		// resolveSize lets an exact or smaller size from the parent win over the computed one.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}
