/*
 * Base for the app's fragments. In onActivityCreated it looks up base_layout and loading_tv,
 * builds the list footer, enters the loading state and then calls the subclass hooks. Subclasses
 * move between the loading, loaded and error states with loading, loadComplete and loadError,
 * which toggle the main layout against the TitanicTextView animation. A per-fragment bitmap
 * LruCache lives from onCreate to onDestroy and is reached through the inner BitmapCache.
 */
package com.solvonex.m.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvonex.m.IBaseActivity;
import com.solvonex.m.R;
import com.solvonex.m.app.MyActivityManager;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.TitanicTextView;

/**
 * Fragment基类: BaseActivity's template for fragments. The view is inflated from contentViewID();
 * once the activity exists, initView, initListener and onCreateBody run in that order.
 */
public abstract class BaseFragment extends Fragment implements IBaseActivity, SwipeRefreshLayout.OnRefreshListener {
	private LruCache<String, Bitmap> mMemoryCache;

	protected Context mContext;

	/**
	 * ListView底部的结束提示布局
	 */
	protected TextView footView;

	// 加载动画
	protected TitanicTextView loadingTv;
	// 主视图
	protected View layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1/8 of the VM memory, measured in bytes, as in BaseActivity.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// Sizes are counted in bytes to match the byte limit; a 1000x500 ARGB_8888 bitmap has 4000
		// row bytes and counts 4000 * 500 = 2,000,000.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(contentViewID(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext must be set before initFootView and loading, which both use it. The two views
		// looked up next are null if the layout lacks those ids, and the state methods check for
		// that.
		mContext = getActivity();
		layout = getView().findViewById(R.id.base_layout);
		loadingTv = (TitanicTextView) getView().findViewById(R.id.loading_tv);
		initFootView();
		loading();
		initView();
		initListener();
		onCreateBody();
	}

	/**
	 * 开始加载动画
	 */
	void loading() {
		if (layout != null) {
			layout.setVisibility(View.INVISIBLE);
		}
		if (loadingTv != null) {
			loadingTv.setVisibility(View.VISIBLE);
			loadingTv.showLoading();

			//8秒之后还在刷新，则提示网络超时
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (loadingTv.getVisibility() == View.VISIBLE
							&& loadingTv.findViewById(R.id.loading_main).getVisibility() == View.VISIBLE) {
						Toast.makeText(mContext, "网络不太给力，努力加载中...", Toast.LENGTH_LONG).show();
					}
				}
			}, 8000);
		}
	}

	/**
	 * 网络加载完成
	 */
	void loadComplete() {
		if (loadingTv != null) {
			loadingTv.setVisibility(View.GONE);
		}
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载失败，点击可重新加载
	 */
	void loadError() {
		if (loadingTv != null) {
			loadingTv.showReloading();
			Toast.makeText(mContext, "网络连接不可用，请检查网络后重试", Toast.LENGTH_LONG).show();
			// An android:onClick in the layout would go to the activity, so the fragment listens
			// itself.
			loadingTv.findViewById(R.id.reloading_main).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRefresh();
				}
			});
		}
		if (layout != null) {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// The reload tap set in loadError also lands here, so a retry always starts by showing the
		// loading state.
		loading();
	}

	void initFootView() {
		footView = new TextView(mContext);
		// The footer is full width and 100 px tall with centred text; AbsListView params are the
		// type a ListView footer needs.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100);
		footView.setLayoutParams(params);
		footView.setGravity(Gravity.CENTER);
		footView.setText("- THE END -");
		footView.setTextColor(getResources().getColor(R.color.b2b2b2));
	}

	/**
	 * Being an inner class, every instance reads and writes the enclosing fragment's mMemoryCache,
	 * so onCreate must have run before use, because mMemoryCache is null until then.
	 */
	public class BitmapCache implements ImageLoader.ImageCache {

		public BitmapCache() {
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mMemoryCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mMemoryCache.put(url, bitmap);
		}

	}

	@Override
	public void addActivity(Activity activity) {
		MyActivityManager.getInstance().addActivity(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// evictAll drops the fragment's bitmaps so the cache no longer keeps them reachable.
		mMemoryCache.evictAll();
	}
}
