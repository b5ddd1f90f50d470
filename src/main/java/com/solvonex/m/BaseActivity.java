/*
 * Base class for the app's screens. `onCreate` registers the activity, builds the load-more view
 * and a bitmap memory cache, then runs a fixed sequence: window setup and `contentViewID`, then
 * the subclass's `initView`, `initListener` and `onCreateBody`, then the footer. Subclasses rely
 * on that order, since views found in `initView` exist when listeners and data loading run. The
 * loading helpers switch between a loading view and the main layout: `loading` hides the layout,
 * `loadComplete` shows it, and `loadError` offers a reload that returns through `onRefresh`.
 */
package com.solvonex.m;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.app.MyActivityManager;
import com.solvonex.m.entity.CollectDetailElementInfo;
import com.solvonex.m.entity.FilterMapInfo;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.TitanicTextView;

import java.util.List;

/**
 * Activity基类
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public abstract class BaseActivity extends Activity implements IBaseActivity,SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Static, so these lists are shared by every activity in the process and outlive any single
	 * screen.
	 */
	public static List<CollectDetailElementInfo> collectDetailElementList = null;
	/**
	 * One cache per activity instance, emptied in `onDestroy`.
	 */
	public LruCache<String, Bitmap> mMemoryCache;
	public static List<FilterMapInfo> pic_list;

	public Context context;

	/**
	 * ListView底部的结束提示布局
	 */
	public TextView footView;

	public TextView loadingMore;

	/**
	 * 默认的 TextView 表示的就是返回按钮
	 */
	public TextView titleLeftBtn;
	public TextView titleText;
	public TextView titleRightBtn;
	public ImageView titleImage;
	public Bundle mSaveInstanceState;
	public static final String SAVE_FLAG = "save_flag";

	// 加载动画
	protected TitanicTextView loadingTv;
	// 主视图
	protected View layout;
	
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addActivity(this);
		this.mSaveInstanceState = bundle;
		// Must be set before `initLoadMore`, which builds its TextView with this context.
		this.context = this;
		
		initLoadMore();
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Use 1/8 of it for the bitmap cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory());
		// An eighth of the heap, in bytes because `sizeOf` returns bitmap bytes; with a 64 MB heap
		// the cache holds about 8 MB of bitmaps.
		final int cacheSize = maxMemory / 8;
		if (mMemoryCache == null) {
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in bytes rather than
					// number of items.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
		
		/**
		 * Activity基本加载步骤
		 * 统一修改位置
		 */
		baseCreateBody();
		initView();
		initListener();
		onCreateBody();
		initFootView();
		
	}

	/**
	 * Activity基本加载步骤
	 * 统一修改位置
	 */
	private void baseCreateBody() {
		// Window features must be requested before `setContentView`, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentViewID());
		// Null when the layout has no `title_tv`; subclasses may reassign it from their own
		// header.
		titleText = (TextView) this.findViewById(R.id.title_tv);
		// Layouts without `base_layout` leave this null, which is why every visibility change
		// checks it.
		layout = (View) this.findViewById(R.id.base_layout);
		loading();
	}

	/**
	 * 开始加载动画
	 */
	private void loading() {
		loadingTv = (TitanicTextView) findViewById(R.id.loading_tv);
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
						if(loadingTv.getVisibility() == View.VISIBLE &&
								loadingTv.findViewById(R.id.loading_main).getVisibility() == View.VISIBLE){
							Toast.makeText(context,"网络不太给力，努力加载中...",Toast.LENGTH_LONG).show();
						}
				}
			},8000);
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
	 * 加载失败，可操作点击重新加载
	 */
	void loadError() {
		if (loadingTv != null) {
			loadingTv.showReloading();
			Toast.makeText(context,"网络连接不可用，请检查网络后重试",Toast.LENGTH_LONG).show();
		}
		if (layout != null) {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 重新加载
	 * 
	 * @param _v
	 */
	public void onClickReloading(View _v) {
		// Reload taps reuse `onRefresh`, which also serves swipe-to-refresh and may be overridden
		// to refetch data.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		loading();
		if (loadingTv != null) {
			loadingTv.showLoading();
		}
	}

	void initFootView() {
		footView = new TextView(context);
		// `AbsListView` params so the footer can be added to a list, with a fixed height of 100
		// px.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100);
		footView.setLayoutParams(params);
		footView.setGravity(Gravity.CENTER);
		footView.setText("- THE END -");
		// `getColor` returns the color value itself, not a resource id, despite the variable name.
		int resId = getResources().getColor(R.color.b2b2b2);
		footView.setTextColor(resId);
	}
	
	void initLoadMore(){
		loadingMore = new TextView(context);
		loadingMore.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 50));
		loadingMore.setText("加载更多内容...");
		loadingMore.setGravity(Gravity.CENTER);
		loadingMore.setBackgroundColor(getResources().getColor(R.color.white));
		loadingMore.setMaxLines(1);
	}

	/**
	 * Lets ImageLoader read and write this activity's LRU cache keyed by URL; being an inner
	 * class, it is tied to the activity instance.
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
	public void onResume() {
	    super.onResume();
	    //友盟   
	    MobclickAgent.onResume(this);
	    
	  }  
	  
	@Override
	protected void onPause() {
	    super.onPause();
	    //友盟
	    MobclickAgent.onPause(this);
	}
	public void onBack(View view) {
		finish();
	}
    @Override
    public void addActivity(Activity activity) {
        MyActivityManager.getInstance().addActivity(activity);
    }
    protected void exitApp(Context context){
    	ExitUtil.ExitApp(context);
    }
    protected void showToast(int resId)
    {
    	Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
    protected void showToast(String text)
    {
    	Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
    
    public void changeTab(int currentTab,int labelTabIndex){
    	// Broadcast asking the tab host to switch tabs; `labelTabIndex` is omitted entirely when
    	// -1, so receivers see it as absent.
    	Intent intent = new Intent("com.solvonex.m.TabHostChangeRecevied");
		intent.putExtra("Current_Tab", currentTab);
		if(labelTabIndex != -1){
			intent.putExtra("labelTabIndex", labelTabIndex);
		}
		sendBroadcast(intent);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
		// Swaps in an empty layout before the activity is removed from the activity manager.
		setContentView(R.layout.empty_);
		MyActivityManager.getInstance().exitView(context);
		Logger.d(context, context+"");
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = JApplication.mController.getConfig().getSsoHandler(
				requestCode);
		// Only the handler registered for this request code receives the result; other results
		// pass through untouched.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
   
}
