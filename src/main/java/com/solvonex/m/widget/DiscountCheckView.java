/*
 * Builds a horizontal, centered strip that shows a white text label followed by an icon. Both are
 * filled from unprefixed src and text attributes in the inflating XML. The public methods reach
 * into the two children, so callers can change the label, the icon, the label's background color
 * or the icon's click handling.
 */
package com.solvonex.m.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonex.m.utils.DensityUtil;

/**
 * 优惠勾选界面
 */
public class DiscountCheckView extends LinearLayout {

	private ImageView icon;
	private TextView title;

	@SuppressLint("NewApi")
	public DiscountCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int pad2 = DensityUtil.dip2px(context, 5);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		// icon
		icon = new ImageView(context);
		// The null namespace means only an attribute written without a prefix is found; attrs is
		// dereferenced here, so this view cannot be built with null attributes.
		int srcID = attrs.getAttributeResourceValue(null,
				"src", 0);
		if (srcID != 0) {
			icon.setImageResource(srcID);
		}
		LinearLayout.LayoutParams layoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParames.setMargins(pad2, 0, 0, 0);
		layoutParames.gravity = Gravity.CENTER_VERTICAL;
		title = new TextView(context);
		int textID = attrs.getAttributeResourceValue(null,
				"text", 0);
		if (textID != 0) {
			title.setText(textID);
		}
		title.setGravity(Gravity.CENTER);
		// The fixed default label is used only when no text resource id was supplied.
		if (textID == 0) {
			title.setText("样板商场");
		}
		title.setTextColor(context.getResources().getColor(
				android.R.color.white));
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		// The title is added first, so it sits left of the icon, and the icon's converted left
		// margin separates them.
		addView(title, titleParams);
		addView(icon, layoutParames);
	}

	public void setImageResource(int resid) {
		icon.setImageResource(resid);
	}

	public void setImageResource(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public void setText(int resid) {
		title.setText(resid);
	}

	public void setText(CharSequence text) {
		title.setText(text);
	}

	/**
	 * Takes a color resource id, not a drawable, and paints only the title.
	 */
	public void setBackground(int resid) {
		title.setBackgroundColor(getResources().getColor(resid));
	}

	public void setOnIconClickListner(OnClickListener listener) {
		icon.setOnClickListener(listener);
	}
}
