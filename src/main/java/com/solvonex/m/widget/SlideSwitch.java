/*
 * Draws an on/off switch: a rounded track and a round thumb, which a tap toggles and a horizontal
 * drag moves. onSizeChanged sets mTrack, and the thumb limits thumbMin and thumbMax are derived
 * from it, so drawing and touch handling depend on that having run. During a drag, mThumbX holds
 * the thumb position and onDraw uses it in place of the resting spot. On release, the side the
 * thumb is nearer to becomes the status. setStatus is the only place the status changes, and it
 * calls the listener only on a real change.
 */
package com.solvonex.m.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关：点击或拖动滑块切换开/关，状态变化时回调OnSwitchChangedListener
 */
public class SlideSwitch extends View {

	public static final int SWITCH_OFF = 0;
	public static final int SWITCH_ON = 1;

	private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);

	private int mStatus = SWITCH_OFF;
	private boolean mTextIsShow = true;
	private OnSwitchChangedListener mListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();
	private float mDensity;
	private int mTouchSlop;

	private float mDownX;
	/**
	 * Becomes true once the finger has moved past the touch slop; a touch that never does is
	 * treated as a tap.
	 */
	private boolean mSliding;
	// left edge of the thumb while the finger drags it
	private float mThumbX;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	/**
	 * @return true when the switch is on
	 */
	public boolean getStatus() {
		return mStatus == SWITCH_ON;
	}

	/**
	 * Whether the words 开/关 are drawn on the track.
	 */
	public void setTextIsShow(boolean textIsShow) {
		mTextIsShow = textIsShow;
		invalidate();
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The switch is 52 by 30 dp unless the parent's spec fixes or limits the size.
		int width = resolveSize((int) (52 * mDensity), widthMeasureSpec);
		int height = resolveSize((int) (30 * mDensity), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private float thumbSize() {
		// Leaves a 2dp margin around the thumb inside the track.
		return mTrack.height() - 4 * mDensity;
	}

	private float thumbMin() {
		return mTrack.left + 2 * mDensity;
	}

	private float thumbMax() {
		// This is the right-most left edge of the thumb. A 52 by 30 dp track at density 1 gives a
		// thumb of 26, a min of 2 and a max of 52-2-26 = 24.
		return mTrack.right - 2 * mDensity - thumbSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mTrack.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h
				- getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = mTrack.height() / 2;
		float thumbX = mSliding ? mThumbX : (mStatus == SWITCH_ON ? thumbMax()
				: thumbMin());
		// the track takes the colour of the side the thumb is nearer to
		boolean on = thumbX > (thumbMin() + thumbMax()) / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(on ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);

		if (mTextIsShow) {
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(mTrack.height() * 0.45f);
			mPaint.setTextAlign(Paint.Align.CENTER);
			String text = on ? "开" : "关";
			// the word sits in the half the thumb leaves free
			float textX = on ? (mTrack.left + thumbX) / 2 : (thumbX
					+ thumbSize() + mTrack.right) / 2;
			// Shifting by half of ascent plus descent centres the glyphs vertically on the track.
			float textY = mTrack.centerY()
					- (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(text, textX, textY, mPaint);
		}

		float size = thumbSize();
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(thumbX + size / 2, mTrack.centerY(), size / 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mSliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSliding && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mSliding = true;
				if (getParent() != null) {
					// Stops a scrolling parent from taking over once the drag is recognised as
					// horizontal.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mSliding) {
				// The drag is measured from where the thumb rests, so a 10 px drag on an off
				// switch puts the thumb at min + 10, clamped to the track.
				float start = mStatus == SWITCH_ON ? thumbMax() : thumbMin();
				mThumbX = Math.max(thumbMin(), Math.min(thumbMax(), start
						+ event.getX() - mDownX));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSliding) {
				// the thumb lands on the side it was let go nearer to
				mSliding = false;
				setStatus(mThumbX > (thumbMin() + thumbMax()) / 2 ? SWITCH_ON
						: SWITCH_OFF);
			} else {
				// performClick toggles the switch and also runs any click listener and the
				// accessibility event.
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag leaves the status as it was, and the thumb goes back to its resting
			// side.
			mSliding = false;
			invalidate();
			break;
		}
		// Returning true keeps the rest of the gesture coming, including for a down that later
		// turns out to be a tap.
		return true;
	}

	/**
	 * A tap turns the switch over.
	 */
	@Override
	public boolean performClick() {
		setStatus(mStatus == SWITCH_ON ? SWITCH_OFF : SWITCH_ON);
		return super.performClick();
	}

	private void setStatus(int status) {
		// Compared before assigning, so a drag released on the same side does not notify the
		// listener.
		boolean changed = status != mStatus;
		mStatus = status;
		invalidate();
		if (changed && mListener != null) {
			mListener.onSwitchChanged(this, mStatus);
		}
	}

	public interface OnSwitchChangedListener {
		/**
		 * @param status SWITCH_ON (1) or SWITCH_OFF (0)
		 */
		void onSwitchChanged(SlideSwitch switchView, int status);
	}
}
