/*
 * Runs a first-launch walkthrough: a ViewPager of full-screen images with one indicator dot per
 * page, and a go-now button that leads on to BridgeActivity. initView builds the page views and
 * dot views side by side from PAGES. onCreateBody attaches an adapter over those prebuilt views
 * and marks page 0 as selected. onPageSelected then keeps the dots and the button in step with the
 * current page. initView must have run before onCreateBody, because both the adapter and
 * onPageSelected read the lists it fills.
 */
package com.solvonex.m;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run introduction: swipe through the pages, then "go now" opens the tabs. Started by
 * LogoActivity on the first launch; a first run has no saved startup ad, so it goes straight on
 * to BridgeActivity.
 */
public class IntroduceActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Page images in display order. Its length fixes how many pages and dots there are, and its
	 * last entry is the only page that shows go_now.
	 */
	private static final int[] PAGES = { R.drawable.zq_introduce_one,
			R.drawable.zq_introduce_two, R.drawable.zq_introduce_three };

	private ViewPager mScrollLayout;
	private LinearLayout llayout;
	private View go_now;
	/**
	 * Filled once in initView and never changed afterwards, so the adapter always hands back the
	 * same views. pageViews and dots share indexes.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();

	@Override
	public int contentViewID() {
		return R.layout.recommend;
	}

	@Override
	public void initView() {
		mScrollLayout = (ViewPager) findViewById(R.id.ScrollLayout);
		llayout = (LinearLayout) findViewById(R.id.llayout);
		go_now = findViewById(R.id.go_now);
		// Each dot is dp10 square with half that as margin on each side, so neighbouring dots sit
		// one dot width apart.
		int dotSize = getResources().getDimensionPixelSize(R.dimen.dp10);
		for (int i = 0; i < PAGES.length; i++) {
			ImageView page = new ImageView(context);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(PAGES[i]);
			pageViews.add(page);

			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.leftMargin = dotSize / 2;
			lp.rightMargin = dotSize / 2;
			dot.setLayoutParams(lp);
			llayout.addView(dot);
			dots.add(dot);
		}
	}

	@Override
	public void initListener() {
		mScrollLayout.setOnPageChangeListener(this);
		go_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pass on the launch action and push_entity extra the way the splash hands them on
				Intent it = getIntent().setClass(context, BridgeActivity.class);
				startActivity(it);
				// Finishing removes the intro from the back stack, so Back from BridgeActivity
				// does not return to it.
				finish();
			}
		});
	}

	@Override
	public void onCreateBody() {
		mScrollLayout.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The prebuilt views are reused rather than created, so each one must have been
				// removed in destroyItem before it can be added to the container again.
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageViews.get(position));
			}
		});
		// Called by hand so the first dot lights up and go_now is hidden from the start. With
		// three pages, position 0 gives dot 0 focused and go_now GONE.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
		// Only the last page offers the way into the app
		go_now.setVisibility(position == pageViews.size() - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
