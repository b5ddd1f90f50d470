/*
 * Shows a text limited to a few lines, with a toggle label below it when the full text runs
 * longer. setDesc and reInitView only clear the checked flag and request a layout. The next
 * onMeasure then measures the text without a line limit and counts its lines. If there are more
 * than COLLAPSED_LINES, it shows the toggle and applies the collapsed or expanded limit before
 * measuring again. Taps on the toggle flip collapsed and reapply the limit without counting again.
 */
package com.solvonex.m.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonex.m.R;

/**
 * 可折叠的文字：超过几行时只显示前几行，点“展开”看全文，点“收起”再折叠
 */
public class CollapsibleTextView extends LinearLayout implements
		View.OnClickListener {

	/** 折叠时显示的行数 */
	private static final int COLLAPSED_LINES = 3;

	private TextView desc;
	private TextView descOp;
	private String spread;
	private String shrinkUp;
	/** 当前文字是否已量过行数 */
	private boolean checked;
	/**
	 * Starts collapsed; setDesc keeps the current value, so only reInitView resets it.
	 */
	private boolean collapsed = true;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		spread = context.getString(R.string.desc_spread);
		shrinkUp = context.getString(R.string.desc_shrinkup);
		inflate(context, R.layout.collapsible_textview, this);
		desc = (TextView) findViewById(R.id.desc_tv);
		// A collapsed text ends with an ellipsis.
		desc.setEllipsize(TextUtils.TruncateAt.END);
		descOp = (TextView) findViewById(R.id.desc_op_tv);
		descOp.setVisibility(View.GONE);
		descOp.setOnClickListener(this);
	}

	/**
	 * Sets the text; whether it needs the toggle is worked out at the next measure.
	 */
	public void setDesc(CharSequence text, TextView.BufferType type) {
		desc.setText(text, type);
		checked = false;
		requestLayout();
	}

	/**
	 * Back to the collapsed state, for a row that a list reuses for another item.
	 */
	public void reInitView() {
		collapsed = true;
		checked = false;
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		collapsed = !collapsed;
		// No new line count is needed here: the toggle stays visible, and only the line limit and
		// the label change.
		applyState();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!checked) {
			// Set first, so that the second super.onMeasure below and later layout passes skip the
			// line count until the text changes.
			checked = true;
			// Measure the whole text once to count its lines.
			descOp.setVisibility(View.GONE);
			desc.setMaxLines(Integer.MAX_VALUE);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Short text keeps no line limit and the toggle stays hidden; the measure already done
			// stands.
			if (desc.getLineCount() <= COLLAPSED_LINES) {
				return;
			}
			descOp.setVisibility(View.VISIBLE);
			// Changing the line limit and the toggle's visibility changes the size, so the measure
			// after this block is repeated.
			applyState();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void applyState() {
		if (collapsed) {
			desc.setMaxLines(COLLAPSED_LINES);
			descOp.setText(spread);
		} else {
			desc.setMaxLines(Integer.MAX_VALUE);
			descOp.setText(shrinkUp);
		}
	}
}
