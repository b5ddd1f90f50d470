/*
 * Pages through a fixed list of prebuilt views. Each view is added to the pager when its page is
 * instantiated and removed when it is destroyed, so the same view object serves its page for the
 * adapter's whole life.
 */
package com.solvonex.m.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager adapter over ready-made page views (the quick tag pages of a tag_banner module).
 */
public class ModuleExpQuicklyAdapter extends PagerAdapter {

	private ArrayList<View> pageList;

	public ModuleExpQuicklyAdapter(ArrayList<View> pageList) {
		this.pageList = pageList;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of throwing.
		return pageList == null ? 0 : pageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object returned by instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position from pageList, so the list must still hold the same view at that
		// index.
		container.removeView(pageList.get(position));
	}
}
