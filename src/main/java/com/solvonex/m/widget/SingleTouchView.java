/*
 * Shows one drawable that a single finger can move, scale and rotate, with a frame and a control
 * handle drawn while editable. The view sizes itself to the rotated frame's bounding box, so every
 * change to mScale or mDegree goes through transformDraw, which measures again. onSizeChanged then
 * shifts the view so its centre stays where it was. Touches are turned into parent coordinates
 * because the view itself moves during a drag. A down near the handle starts MODE_CONTROL, and a
 * down anywhere else starts MODE_DRAG. frameCorners is shared by drawing and hit testing, so the
 * handle is tested where it is drawn.
 */
package com.solvonex.m.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvonex.m.R;

/**
 * 单指操作的图片：拖动图片移动位置，拖动控制点缩放和旋转；可编辑时显示边框和控制点
 */
public class SingleTouchView extends View {

	// controlLocation right_bottom
	private static final int RIGHT_BOTTOM = 2;

	/**
	 * The lower bound on the scale that a control drag can set.
	 */
	private static final float MIN_SCALE = 0.2f;

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_CONTROL = 2;

	// 旋转角度（度）
	public float mDegree;
	// 缩放比例
	public float mScale;
	// 是否左右镜像
	public boolean makeMirror = false;

	private Drawable mDrawable;
	private int mDrawableWidth;
	private int mDrawableHeight;
	private boolean isEditable;
	private int mFrameColor;
	private int mFrameWidth;
	private int mFramePadding;
	private Drawable mControlDrawable;
	private int mControlSize;
	private int mControlLocation;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mFramePath = new Path();
	/**
	 * Reused by frameCorners on every call to avoid allocating; callers read it before the next
	 * call overwrites it.
	 */
	private final float[] mCorners = new float[8];

	private int mMode = MODE_NONE;
	// touch points in the parent's coordinates
	private float mLastX;
	private float mLastY;
	/**
	 * The view's centre in parent coordinates, fixed when a control drag starts.
	 */
	private float mCenterX;
	private float mCenterY;
	/**
	 * The finger's distance and angle from the centre, and the scale and degree, are all captured
	 * at the down event; each move is applied relative to these.
	 */
	private float mStartDistance;
	private float mStartAngle;
	private float mStartScale;
	private float mStartDegree;

	public SingleTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SingleTouchView);
		mDrawable = a.getDrawable(R.styleable.SingleTouchView_src);
		isEditable = a.getBoolean(R.styleable.SingleTouchView_editable, true);
		mFrameColor = a.getColor(R.styleable.SingleTouchView_frameColor,
				Color.rgb(0x33, 0xB5, 0xE5));
		mFrameWidth = a.getDimensionPixelSize(
				R.styleable.SingleTouchView_frameWidth, (int) (1 * density));
		mFramePadding = a.getDimensionPixelSize(
				R.styleable.SingleTouchView_framePadding, (int) (8 * density));
		mDegree = a.getFloat(R.styleable.SingleTouchView_degree, 0);
		mScale = a.getFloat(R.styleable.SingleTouchView_scale, 1);
		mControlDrawable = a.getDrawable(R.styleable.SingleTouchView_controlDrawable);
		mControlLocation = a.getInt(R.styleable.SingleTouchView_controlLocation,
				RIGHT_BOTTOM);
		a.recycle();

		if (mDrawable != null) {
			// a drawable without its own size (a colour) is shown 100dp square
			mDrawableWidth = mDrawable.getIntrinsicWidth() > 0 ? mDrawable
					.getIntrinsicWidth() : (int) (100 * density);
			mDrawableHeight = mDrawable.getIntrinsicHeight() > 0 ? mDrawable
					.getIntrinsicHeight() : (int) (100 * density);
		}
		if (mControlDrawable != null && mControlDrawable.getIntrinsicWidth() > 0) {
			// The control is square and sized by its drawable's width, or 24dp when there is none.
			mControlSize = mControlDrawable.getIntrinsicWidth();
		} else {
			mControlSize = (int) (24 * density);
		}
	}

	public void setEditable(boolean editable) {
		isEditable = editable;
		invalidate();
	}

	/**
	 * 左右镜像；再调用一次恢复
	 */
	public void setMirrorSurface() {
		makeMirror = !makeMirror;
		invalidate();
	}

	/**
	 * 按mDegree和mScale重新计算大小并重绘
	 */
	public void transformDraw() {
		requestLayout();
		invalidate();
	}

	/**
	 * Half the frame's width and height around the image, before rotation.
	 */
	private float frameHalfWidth() {
		// For example, a 200 px wide image at scale 0.5 with 16 px padding gives 50 + 16 = 66.
		return mDrawableWidth * mScale / 2 + mFramePadding;
	}

	private float frameHalfHeight() {
		return mDrawableHeight * mScale / 2 + mFramePadding;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the rotated frame's bounding box, with room for the control point
		double rad = Math.toRadians(mDegree);
		double cos = Math.abs(Math.cos(rad));
		double sin = Math.abs(Math.sin(rad));
		float hw = frameHalfWidth();
		float hh = frameHalfHeight();
		// This is the bounding box of a rotated rectangle: at 90 degrees width and height swap,
		// and at 45 degrees both become (hw+hh)·√2. The control size is added so that the handle,
		// which is centred on a corner, is not clipped.
		int width = (int) Math.ceil(2 * (hw * cos + hh * sin) + mControlSize);
		int height = (int) Math.ceil(2 * (hw * sin + hh * cos) + mControlSize);
		// The measure specs are ignored; the size depends only on the image, the scale and the
		// angle.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// the view grows or shrinks around its centre
		if (oldw > 0 && oldh > 0) {
			// Half the size change is applied to the position: growing from 200 to 240 wide moves
			// x left by 20, which keeps the centre in place.
			setX(getX() + (oldw - w) / 2f);
			setY(getY() + (oldh - h) / 2f);
		}
	}

	/**
	 * The frame's corners in this view: left top, right top, right bottom,
	 * left bottom (the order of controlLocation).
	 */
	private float[] frameCorners() {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float hw = frameHalfWidth();
		float hh = frameHalfHeight();
		double rad = Math.toRadians(mDegree);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		float[] xs = { -hw, hw, hw, -hw };
		float[] ys = { -hh, -hh, hh, hh };
		for (int i = 0; i < 4; i++) {
			// Standard rotation of each corner offset about the view centre: x' = x cos − y sin
			// and y' = x sin + y cos.
			mCorners[2 * i] = cx + xs[i] * cos - ys[i] * sin;
			mCorners[2 * i + 1] = cy + xs[i] * sin + ys[i] * cos;
		}
		return mCorners;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable != null) {
			canvas.save();
			canvas.translate(getWidth() / 2f, getHeight() / 2f);
			canvas.rotate(mDegree);
			// The negative x scale mirrors the image in its own axes before the rotation applies;
			// the frame ignores makeMirror and still fits.
			canvas.scale(makeMirror ? -mScale : mScale, mScale);
			// The bounds are centred on the origin, and the subtraction handles odd sizes: a width
			// of 101 gives -50 to 51.
			mDrawable.setBounds(-mDrawableWidth / 2, -mDrawableHeight / 2,
					mDrawableWidth - mDrawableWidth / 2, mDrawableHeight
							- mDrawableHeight / 2);
			mDrawable.draw(canvas);
			canvas.restore();
		}
		if (!isEditable) {
			return;
		}
		float[] corners = frameCorners();
		mFramePath.reset();
		mFramePath.moveTo(corners[0], corners[1]);
		for (int i = 1; i < 4; i++) {
			mFramePath.lineTo(corners[2 * i], corners[2 * i + 1]);
		}
		mFramePath.close();
		mPaint.setColor(mFrameColor);
		mPaint.setStrokeWidth(mFrameWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(mFramePath, mPaint);

		// mControlLocation indexes a corner in frameCorners order; the default, 2, is the right
		// bottom corner.
		float ctrlX = corners[2 * mControlLocation];
		float ctrlY = corners[2 * mControlLocation + 1];
		int half = mControlSize / 2;
		if (mControlDrawable != null) {
			mControlDrawable.setBounds((int) ctrlX - half, (int) ctrlY - half,
					(int) ctrlX - half + mControlSize, (int) ctrlY - half
							+ mControlSize);
			mControlDrawable.draw(canvas);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(ctrlX, ctrlY, half, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// positions in the parent, which stay put while this view moves
		float x = getX() + event.getX();
		float y = getY() + event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!isEditable) {
				return false;
			}
			float[] corners = frameCorners();
			// The hit test uses view coordinates, the same space that frameCorners returns, while
			// the drag deltas below use the parent coordinates x and y.
			float dx = event.getX() - corners[2 * mControlLocation];
			float dy = event.getY() - corners[2 * mControlLocation + 1];
			// The hit radius is the full control size, twice the radius of a default drawn handle.
			if (Math.sqrt(dx * dx + dy * dy) <= mControlSize) {
				// the control point: scale and rotate around the centre
				mMode = MODE_CONTROL;
				mCenterX = getX() + getWidth() / 2f;
				mCenterY = getY() + getHeight() / 2f;
				mStartDistance = distance(x, y, mCenterX, mCenterY);
				mStartAngle = angle(x, y, mCenterX, mCenterY);
				mStartScale = mScale;
				mStartDegree = mDegree;
			} else {
				mMode = MODE_DRAG;
			}
			mLastX = x;
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_DRAG) {
				setX(getX() + x - mLastX);
				setY(getY() + y - mLastY);
				// after the move the same finger position is x, y again
				mLastX = x;
				mLastY = y;
			} else if (mMode == MODE_CONTROL) {
				// Guards against dividing by zero when the down event landed exactly on the
				// centre.
				if (mStartDistance > 0) {
					// The scale follows the ratio of distances: a finger moving from 100 px to 150
					// px from the centre, at a start scale of 1, gives 1.5.
					mScale = Math.max(MIN_SCALE, mStartScale
							* distance(x, y, mCenterX, mCenterY) / mStartDistance);
				}
				// The rotation is the start degree plus how far the finger's angle has turned; the
				// modulo keeps the result between −360 and 360.
				mDegree = (mStartDegree + angle(x, y, mCenterX, mCenterY) - mStartAngle) % 360;
				// Measures again because the bounding box depends on both the scale and the angle.
				transformDraw();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = MODE_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private static float distance(float x, float y, float cx, float cy) {
		return (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
	}

	/**
	 * Angle of (x, y) seen from the centre, in degrees.
	 */
	private static float angle(float x, float y, float cx, float cy) {
		// atan2 gives −180 to 180 degrees from the positive x axis; since y grows downward,
		// positive angles turn clockwise on screen.
		return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
	}
}
