package com.solvonex.im.view.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 菜单的视图：每个SwipeMenuItem一个按钮，横向排列
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

	/**
	 * Told which item of which row was tapped.
	 */
	interface OnItemTapListener {
		void onItemTap(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private SwipeMenu mMenu;
	private int mPosition;
	private OnItemTapListener mListener;

	public SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		mMenu = menu;
		setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText(item.getTitle());
			tv.setTextColor(item.getTitleColor());
			if (item.getTitleSize() > 0) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			tv.setBackgroundDrawable(item.getBackground());
			// the index of the item is kept as the id of its button
			tv.setId(i);
			tv.setOnClickListener(this);
			addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	public SwipeMenu getMenu() {
		return mMenu;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	void setOnItemTapListener(OnItemTapListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onItemTap(this, mMenu, v.getId());
		}
	}
}
