package com.solvonex.im.view.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行列表项右侧可滑出的菜单，由SwipeMenuCreator填充
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems;

	public SwipeMenu(Context context) {
		mContext = context;
		mItems = new ArrayList<SwipeMenuItem>();
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	/**
	 * Sum of the item widths in pixels.
	 */
	public int getWidth() {
		int width = 0;
		for (SwipeMenuItem item : mItems) {
			width += item.getWidth();
		}
		return width;
	}
}
