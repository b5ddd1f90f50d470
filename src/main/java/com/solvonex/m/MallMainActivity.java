/*
 * Home screen that fetches the home modules, inflates each one in order into a vertical layout and
 * pins a copy of the tab bar as an overlay. The "tab_nav" module's tagged view sits in a
 * FrameLayout and fades in when the real tab bar reaches the status bar, then fades out again.
 * When the scroll reaches the bottom, every attached fragment that implements
 * IFragmentCallListener is notified. Back exits the app through ExitUtil.
 */
package com.solvonex.m;

import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.module.HomeEntity;
import com.solvonex.m.entity.module.HomeItemInfo;
import com.solvonex.m.listener.IFragmentCallListener;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.MallMainScrollView;
import com.solvonex.m.widget.ModuleUIIntance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallMainActivity extends BaseActivity implements IFragmentCallListener,
		SwipeRefreshLayout.OnRefreshListener {
	private RequestQueue mQueue;
	private LinearLayout mainLL;
	private FrameLayout mainfl;

	private MallMainScrollView mainScrollV;
	public View tabBtns;
	private View mTabNavView, mSuspend;
	/**
	 * Reused buffer for getLocationOnScreen; index 1 holds the on-screen y of the tab bar.
	 */
	final int[] locations = new int[2];
	/**
	 * transfermsg shows the retry toast only when this equals 502.
	 */
	private int requestCode = 200;

	@Override
	public int contentViewID() {
		return R.layout.activity_mall_main;
	}

	@Override
	public void initView() {
		mainLL = (LinearLayout) findViewById(R.id.mall_main_ll);
		mainfl = (FrameLayout) findViewById(R.id.mall_main_fl);
		mainScrollV = (MallMainScrollView) findViewById(R.id.mall_main_scrool_sv);
	}

	@Override
	public void initListener() {
		mainScrollV
				.setOnScrollChangedListener(new MallMainScrollView.onScrollChangedListener() {

					@Override
					public void onScrollChanged(int l, int t) {

						// Both views are set only after a "tab_nav" module has been inflated, so
						// earlier scroll events skip the overlay logic.
						if (mTabNavView != null && mSuspend != null) {
						mTabNavView.getLocationOnScreen(locations);
						// For example, with a status bar height of 50 and a tab bar y of 40, the
						// result is -10, so the overlay fades in over 500 ms. The visibility
						// checks keep the animation from restarting on every scroll event.
						if (locations[1] - JApplication.statusBarHeight <= 0
								&& mSuspend.getVisibility() != View.VISIBLE) {
							mSuspend.setVisibility(View.VISIBLE);
							Animation animation = new AlphaAnimation(0.1f, 1f);
							animation.setDuration(500);
							animation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {

										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
										}
									});
							mSuspend.setAnimation(animation);
						} else if (locations[1] - JApplication.statusBarHeight > 0
								&& mSuspend.getVisibility() != View.GONE) {
							Animation animation = new AlphaAnimation(1f, 0.1f);
							animation.setDuration(200);
							animation
									.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {

										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
										}
									});
							mSuspend.setAnimation(animation);
							mSuspend.setVisibility(View.GONE);
						}
						}

						// Bottom check: screen height plus scroll offset reaches the content
						// height, e.g. 1920 + 3000 >= 4900. It repeats on every scroll event while
						// at the bottom.
						if (JApplication.displayHeight + t >= mainLL.getHeight()) {
							for (IFragmentCallListener mCallListener : listeners) {
								mCallListener.transfermsg(0);
							}
						}

					}
				});
		mainScrollV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainScrollV.scrollBy(0, 1);
			}
		});

	}

	@Override
	public void onCreateBody() {
		// The queue is created before request, which adds to it.
		mQueue = Volley.newRequestQueue(context);
		request();
	}

	/**
	 * Filled by onAttachFragment and read by the scroll listener's bottom check.
	 */
	List<IFragmentCallListener> listeners = new ArrayList<IFragmentCallListener>();

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Fragments that do not implement the interface fail the cast; the exception is swallowed,
		// so only implementers are registered.
		try {
			IFragmentCallListener mCallListener = (IFragmentCallListener) fragment;
			listeners.add(mCallListener);
		} catch (Exception e) {
		}
		super.onAttachFragment(fragment);
	}

	@Override
	public void transfermsg(int index) {
		if (requestCode == 502) {
			Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	private void request() {
		String url = "http://g.mallapp.example/brand/index/home_json";
		Class<HomeEntity> c = HomeEntity.class;
		Map<String, String> mParams = new HashMap<String, String>();
		FastJsonRequest<HomeEntity> fastJson = new FastJsonRequest<HomeEntity>(
				Request.Method.POST, url, c, mParams,
				new Response.Listener<HomeEntity>() {

					@Override
					public void onResponse(
							HomeEntity response) {
						// Modules are built only for status 0 with non-null data; anything else,
						// or a network error, calls loadError.
						if (response.status == 0
								&& response.data != null) {
							initModuleView(response.data.modules);
							loadComplete();
						} else {
							loadError();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError error) {
						error.printStackTrace();
						loadError();
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * Views are appended in server order; for a "tab_nav" module, the view's tag becomes the
	 * overlay, and a later "tab_nav" would replace the references.
	 */
	void initModuleView(List<HomeItemInfo> modules) {
		ModuleUIIntance muii = new ModuleUIIntance(context);

		for (HomeItemInfo hii : modules) {
			View view = muii.inflaView(hii);

			mainLL.addView(view);
			if (hii.type.equals("tab_nav")) {
				mSuspend = (View) view.getTag();
				mainfl.addView(mSuspend);
				mTabNavView = view;
			}

		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A pull refetches the home modules.
		request();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyRight;
		// Back is consumed and exits the app; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitUtil.ExitApp(context);
			isKeyRight = true;
		} else {
			isKeyRight = super.onKeyDown(keyCode, event);
		}
		return isKeyRight;
	}
}
