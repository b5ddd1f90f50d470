/*
 * Turns a text label into a two-state toggle: each tap flips a flag and repaints the text color
 * and background from resource ids held in public fields. The starting flag comes from an XML
 * attribute, or later from setOnClickFla. The view listens to its own clicks and forwards each one
 * to an optional callback.
 */
package com.solvonex.m.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonex.m.R;

public class ExperienceView extends TextView implements View.OnClickListener {

	// 是否被点击标记
	private boolean onClickFlag = false;
	private ExperienceViewOnClickListener evoc = null;
	private Context context;
	/**
	 * Changing these ids does not repaint; the new look appears only at the next setOnClickFla
	 * call or tap.
	 */
	public int textNoSelectColorResId;
	public int textSelectedColorResId;
	public int experienceViewSelectedResId;
	public int experienceViewNoSelectResId;

	public ExperienceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public ExperienceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ExperienceView(Context context) {
		super(context);
		initView(context, null);
	}

	@SuppressLint("Recycle")
	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.experienceOnClickFlag);
			onClickFlag = typedArray.getBoolean(0, false);
		}
		setGravity(Gravity.CENTER);
		textSelectedColorResId = R.color.white;
		textNoSelectColorResId = R.color.black;
		experienceViewSelectedResId = R.drawable.experience_view_selected;
		experienceViewNoSelectResId = R.drawable.experience_view_noselected;
		// Must follow the id assignments above, since it reads them to pick the color and
		// background.
		experienceViewOnClick();
		// Registering itself means a later setOnClickListener call on this view replaces this
		// handler and stops the toggling.
		setOnClickListener(this);
	}

	public void setOnClickFla(boolean val) {
		this.onClickFlag = val;
		experienceViewOnClick();
	}

	public boolean getOnClickFlag() {
		return onClickFlag;
	}

	// 标记为已选中
	private void experienceViewSelected() {
		// 文本颜色
		setTextColor(getResources().getColor(textSelectedColorResId));
		// 背景图片
		setBackgroundResource(experienceViewSelectedResId);
	}

	// 标记为未选中
	private void experienceViewNoSelect() {
		// 文本颜色
		setTextColor(getResources().getColor(textNoSelectColorResId));
		// 背景图片
		setBackgroundResource(experienceViewNoSelectResId);
	}

	private void experienceViewOnClick() {
		if (onClickFlag) {
			// 标记为已选中
			experienceViewSelected();
		} else {
			// 标记为未选中
			experienceViewNoSelect();
		}
	}

	// 点击后相应
	public void onClick(View v) {
		// 标签为true时不切换选中状态，只交给自定义响应处理
		Boolean cantSwitch = Boolean.valueOf(String.valueOf(v.getTag()));
		// A null tag becomes the string "null" and parses to false. Only a tag whose string form
		// is true in any letter case, such as Boolean.TRUE or "TRUE", skips the toggle and just
		// calls the callback.
		if (cantSwitch) {
			if (evoc != null) {
				evoc.experienceViewOnClick(v);
			}
		} else {
			onClickFlag = !onClickFlag;
			experienceViewOnClick();
			if (evoc != null) {
				evoc.experienceViewOnClick(v);
			} else {
				// Without a callback the state still flips, and a short toast is shown instead.
				Toast.makeText(context, R.string.toast_need_to_set,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setExperienceViewOnClickListener(
			ExperienceViewOnClickListener evoc) {
		this.evoc = evoc;
	}

	// 回调接口
	public interface ExperienceViewOnClickListener {
		void experienceViewOnClick(View v);
	}

}
