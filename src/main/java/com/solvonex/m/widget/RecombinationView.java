/*
 * Stacks an icon over a text label inside a frame. The label fills the whole frame in two fixed,
 * ellipsized lines, and the icon is pinned to the right edge above it. Text and icon are read from
 * unprefixed XML attributes. The public methods reach into the two children to change the text,
 * image, line count, background color, icon visibility and icon clicks.
 */
package com.solvonex.m.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonex.m.utils.DensityUtil;

/**
 * 优惠组合购
 */
public class RecombinationView extends FrameLayout {

	private ImageView icon;
	private TextView title;

	@SuppressLint("NewApi")
	public RecombinationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int pad1 = DensityUtil.dip2px(context, 20);
		int pad2 = DensityUtil.dip2px(context, 10);

		// icon
		icon = new ImageView(context);
		int srcID = attrs.getAttributeResourceValue(null,
				"src", 0);
		if (srcID != 0) {
			icon.setImageResource(srcID);
		}
		FrameLayout.LayoutParams layoutParames = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The bottom margin is the converted 20 plus the converted 10, which lifts the icon's
		// lower edge off the frame bottom while its height otherwise matches the frame.
		layoutParames.setMargins(pad1, 0, 0, pad1 + pad2);
		layoutParames.gravity = Gravity.RIGHT;
		title = new TextView(context);
		title
				.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
		int textID = attrs.getAttributeResourceValue(null ,
				"text", 0);
		if (textID != 0) {
			title.setText(textID);
		}
		title.setGravity(Gravity.CENTER);
		title.setMaxLines(2);
		// setLines fixes the height at exactly two lines even for one-line text, and setTextLines
		// changes this count later.
		title.setLines(2);
		title.setEllipsize(TextUtils.TruncateAt.END);
		if (textID == 0) {
			title.setText("刷空间开始\n卡萨丁裸四口");
		}
		title.setTextColor(context.getResources().getColor(
				android.R.color.white));
		addView(title, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Added after the title, so the icon draws on top of it.
		addView(icon, layoutParames);
	}

	public void setImageResource(int resid) {
		icon.setImageResource(resid);
	}

	public void setImageResource(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	/**
	 * Reports this frame's own visibility, not the icon's visibility set through
	 * setImageVisibility.
	 */
	public boolean getVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public TextView getTextView() {
		return title;
	}

	public void setText(int resid) {
		title.setText(resid);
	}

	public void setText(CharSequence text) {
		title.setText(text);
	}

	public String getText() {
		return title.getText().toString().trim();
	}

	public void setTextLines(int lines) {
		title.setLines(lines);
	}

	public void setBackground(int resid) {
		title.setBackgroundColor(getResources().getColor(resid));
	}

	public void setOnIconClickListner(OnClickListener listener) {
		icon.setOnClickListener(listener);
	}

	public void setImageVisibility(int visibility) {
		icon.setVisibility(visibility);
	}
}
