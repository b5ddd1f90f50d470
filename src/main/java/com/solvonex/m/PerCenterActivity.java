/*
 * Shows a user profile page: a header with avatar, name, area, role and decoration state, and two
 * tabs of paged lists, albums and goods, fetched over HTTP with Volley and parsed by fastjson.
 * initUserAll takes the user from the launching intent or from the locally stored login, fills the
 * header and requests the first album page. Each first-page album response then requests the first
 * goods page, so the two tabs are always filled in that order. The page counters, the
 * isLastRequest guard and shouldReset are shared by the scroll listener, the broadcast receiver
 * and both response handlers. shouldReset decides whether a first-page response creates a tab and
 * adapter or clears and refills the existing list.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.UserAlbumAdapter;
import com.solvonex.m.adapter.UserGoodsAdapter;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.CollectListEntity;
import com.solvonex.m.entity.CollectListInfo;
import com.solvonex.m.entity.GoodViewEntity;
import com.solvonex.m.entity.GoodViewInfo;
import com.solvonex.m.entity.UserInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心（已废弃）
 */
@SuppressWarnings("deprecation")
@Deprecated
public class PerCenterActivity extends BaseActivity {
	/**
	 * Holds two tabs, both added by first-page responses: id "0" for albums and id "1" for goods;
	 * otbl switches on these ids.
	 */
	private TabHost tabs;

	private RequestQueue mQueue;
	private ImageLoader mImageLoader;

	/**
	 * Backing list handed to expListAdapter; later pages are appended to this same instance so
	 * that notifyDataSetChanged shows them.
	 */
	protected List<CollectInfo> collectList;
	protected List<GoodViewInfo> goodsList;
	/**
	 * True while a load-more request is in flight, so further scroll events do not start another;
	 * each response and error handler sets it back to false.
	 */
	protected boolean isLastRequest;
	protected UserGoodsAdapter userGoodsListAdapter;
	protected UserAlbumAdapter expListAdapter;

	private NoScrollGridView piclibLv, compyLv;
	private View piclibBtn, compyBtn;
	private RelativeLayout userInfoLL;
	private ScrollView pc_scro_vw;
	private UserInfo userInfo;
	private TextView userAreaTv, userNameTv, userDecoStateDescTv, uersRoleNameTv,
			uers_exit_tv, per_tab_bar_tv1, per_tab_bar_tv2;
	/**
	 * Album total reported by the server; while it exceeds collectList.size(), scrolling to the
	 * bottom fetches the next album page.
	 */
	protected int piclibTotal;
	private int goodsTotal;
	private ImageView avatarIv;
	/**
	 * 1-based page number sent as the page query parameter; it is incremented before a load-more
	 * request and stepped back by the error handler.
	 */
	private int piclib_page = 1;
	private Context mContext = this;
	private UserInfoEntity userInfoEntity = null;
	private SwipeRefreshLayout swipeLayout;
	private View per_tab_bar_v1, per_tab_bar_v2;
	private TabHost.TabSpec picTs, comTs;
	// 是否已经做过初始化了
	private boolean hasInit = false;
	// 是否需要重置接口的返回结果,默认为false
	private boolean shouldReset = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the result code equals the request code, clearing hasInit makes the next onResume
		// run initUserAll again and reload the whole page.
		if (requestCode == resultCode) {
			// 返回结果后重置标识
			this.hasInit = false;
		}

	}

	@Override
	public int contentViewID() {
		return R.layout.activity_user_page;
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.view_header_title_txt)).setText("个人中心");
		pc_scro_vw = (ScrollView) findViewById(R.id.pc_scro_vw);
		userInfoLL = (RelativeLayout) findViewById(R.id.user_info_ll);
		avatarIv = (ImageView) findViewById(R.id.user_avatar_iv);
		userAreaTv = (TextView) findViewById(R.id.user_area_tv);
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		uersRoleNameTv = (TextView) findViewById(R.id.uers_role_name_tv);
		uers_exit_tv = (TextView) findViewById(R.id.uers_exit_tv);
		userDecoStateDescTv = (TextView) findViewById(R.id.user_deco_state_desc_tv);
		piclibLv = (NoScrollGridView) findViewById(R.id.user_page_piclib_nlv);
		compyLv = (NoScrollGridView) findViewById(R.id.user_page_compy_nlv);
		// Customize Swipe Refresh Color
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setColorScheme(R.color.holo_red_light,
				R.color.holo_green_light, R.color.holo_blue_bright,
				R.color.holo_orange_light);

		tabs = (TabHost) findViewById(android.R.id.tabhost);
		tabs.setup();
		// The listener may fire when the first tab is added, before the goods tab exists, which is
		// why otbl null-checks per_tab_bar_v2.
		tabs.setOnTabChangedListener(otbl);
	}

	@Override
	public void initListener() {
		// SwipeRefresh
		swipeLayout.setOnRefreshListener(mRefreshListener);
		// 退出登录
		uers_exit_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitUtil.ExitLogin(mContext);
				ToastUtil.show(context, "已退出登录！");
				// Clearing the stored user, resetting hasInit and setting shouldReset make the
				// next load refresh the existing lists instead of adding the tabs a second time.
				LocalizationUtils.saveUserInfo(context, null);
				// 重置hasInit为false
				hasInit = false;
				shouldReset = true;
				changeTab(0, -1);
			}

		});

		// List随滚动到底自动加载更多
		pc_scro_vw.setOnTouchListener(new View.OnTouchListener() {
			// 点击事件记录
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// 拖动
					if (userInfo != null && pc_scro_vw.getChildAt(0) != null) {
						// The bottom is reached when the content height is at most the viewport
						// height plus the scroll offset, e.g. content 2000, view 800, scrollY 1200
						// gives 2000 <= 2000.
						if (pc_scro_vw.getChildAt(0).getMeasuredHeight() <= v
								.getHeight() + v.getScrollY()) {
							// Albums are paged first; goods only load more once every album is
							// loaded, or while collectList is still null.
							if (!isLastRequest && collectList != null
									&& piclibTotal > collectList.size()) {
								isLastRequest = true;
								piclib_page++;
								requestPicLib(userInfo.uid);
								Toast.makeText(mContext, R.string.load_more,
										Toast.LENGTH_SHORT).show();
							} else if (!isLastRequest && goodsList != null
									&& goodsTotal > goodsList.size()) {
								isLastRequest = true;
								com_page++;
								requestComdty(userInfo.uid);
								Toast.makeText(mContext, R.string.load_more,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				}
				// Returning false leaves the touch to the ScrollView, so scrolling itself is
				// unaffected.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 尚未初始化时加载用户信息
		if (!hasInit) {
			initUserAll();
		}
		//将ScrollView滚动到最上方
		if(pc_scro_vw != null){
			pc_scro_vw.smoothScrollTo(0, 0);
		}
	}

	@Override
	public void onCreateBody() {
		mQueue = Volley.newRequestQueue(context);
		// Init ImagerLoader
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

		initUserAll();
		// The reloadPerCenter extra picks the list to reload; the receiver is unregistered in
		// onDestroy.
		IntentFilter intentFilter=new IntentFilter("com.solvonex.m.mReloadPerCenterTab");
		registerReceiver(mReloadTab, intentFilter);	
	    addActivity(this);

	}

	//SwipeRefreshLayout
	SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh only hides the spinner and requests nothing.
			swipeLayout.setRefreshing(false);
		}
	};

	//TapHost改变监听
	TabHost.OnTabChangeListener otbl = new TabHost.OnTabChangeListener() {
		@SuppressLint("NewApi")
		@Override
		public void onTabChanged(String tabId) {
			// The underline view of the selected tab is shown and the other one hidden; the page
			// then scrolls back to the top.
			if (tabId.equals("0")) {
				per_tab_bar_v1.setVisibility(View.VISIBLE);
				if(per_tab_bar_v2 != null)
					per_tab_bar_v2.setVisibility(View.INVISIBLE);
			} else if (tabId.equals("1")) {
				per_tab_bar_v1.setVisibility(View.INVISIBLE);
				if(per_tab_bar_v2 != null)
					per_tab_bar_v2.setVisibility(View.VISIBLE);
			}
			pc_scro_vw.smoothScrollTo(0, 0);
		}
	};

	// 商品当前页码
	private int com_page = 1;
	//广播接受器
	private BroadcastReceiver mReloadTab=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0 and is ignored; 1 reloads albums and 2 reloads goods,
			// each from page 1 with shouldReset set so the existing list is cleared and refilled.
			int reloadPost=intent.getIntExtra("reloadPerCenter", 0);
			if(reloadPost == 0){
				return;
			}
			//图册
			else if(reloadPost == 1){
				shouldReset = true;
				piclib_page = 1;
				// An album reload at page 1 also reloads goods page 1 through the response chain.
				requestPicLib(userInfo.uid);
				
			}
			//商品
			else if(reloadPost == 2){
				shouldReset = true;
				com_page = 1;
				requestComdty(userInfo.uid);
			}
			
			
		}
	};

	/**
	 * Both tab builders inflate the same layout and keep its label and underline in fields, used
	 * later to update the count and to mark the selected tab.
	 */
	private View getTabItemView1(String tv) {
		View tabItem = LayoutInflater.from(context).inflate(
				R.layout.per_tab_bar, null);
		per_tab_bar_tv1 = (TextView) tabItem.findViewById(R.id.per_tab_bar_tv);
		per_tab_bar_v1 = (View) tabItem.findViewById(R.id.per_tab_bar_v);
		per_tab_bar_tv1.setText(tv);
		return tabItem;
	}

	private View getTabItemView2(String tv) {
		View tabItem = LayoutInflater.from(context).inflate(
				R.layout.per_tab_bar, null);
		per_tab_bar_tv2 = (TextView) tabItem.findViewById(R.id.per_tab_bar_tv);
		per_tab_bar_v2 = (View) tabItem.findViewById(R.id.per_tab_bar_v);
		per_tab_bar_tv2.setText(tv);
		return tabItem;
	}

	@SuppressWarnings("deprecation")
	private void initUserAll() {

		// Both lists restart from page 1 whenever the page is initialised.
		piclib_page = 1;
		com_page = 1;
		// A user_info extra means a passed-in user is shown; otherwise the stored login JSON is
		// parsed, and if there is none nothing is requested.
		userInfo = (UserInfo) getIntent().getSerializableExtra("user_info");
		// 未传入用户信息时使用本地登录用户
		if (userInfo == null) {
			userInfoEntity = JSON.parseObject(
					LocalizationUtils.getUserInfo(context),
					UserInfoEntity.class);
			// 判断是否登录
			if (userInfoEntity != null) {
				userInfo = userInfoEntity.data.user_info;
				initUserInfo();
				requestPicLib(userInfo.uid);
				// 令退出登录按钮显示
				uers_exit_tv.setVisibility(View.VISIBLE);
				this.hasInit = true;
			}

		} else {
			initUserInfo();
			requestPicLib(userInfo.uid);
			this.hasInit = true;
		}

	}

	void initUserInfo() {
		// The same default drawable serves as placeholder and as error image.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(avatarIv,
				R.drawable.def_bg, R.drawable.def_bg);
		mImageLoader.get(userInfo.avatar, listener);
		userAreaTv.setText(userInfo.userArea);
		userNameTv.setText(userInfo.nick);
		uersRoleNameTv.setText(userInfo.role_name);
		userDecoStateDescTv.setText(userInfo.deco_state_desc);
	}

	void requestPicLib(final String uid) {
		String url = "http://api.example/api/user_collect_folder";
		url += "?page=" + piclib_page;
		url += "&uid=" + uid;
		FastJsonRequest<CollectListEntity> fastJson = new FastJsonRequest<CollectListEntity>(
				url, CollectListEntity.class,
				new Response.Listener<CollectListEntity>() {
					@Override
					public void onResponse(CollectListEntity response) {
						CollectListInfo cli = response.data;
						// 另：更新标签
						piclibTotal = cli.total;
						// Pages after the first append to the existing list in place; a null
						// folder_list counts as empty.
						if (piclib_page != 1) {
							isLastRequest = true;
							for (CollectInfo ci : cli.folder_list != null ? cli.folder_list : new ArrayList<CollectInfo>()) {
								collectList.add(ci);
								isLastRequest = false;
							}
							expListAdapter.notifyDataSetChanged();
						} else {
							// A first-page album response restarts goods paging and requests goods
							// page 1, so the goods tab is always filled after the album tab.
							com_page = 1;
							requestComdty(uid);

							// The first load adds the album tab, labelled with the total, and
							// binds a new adapter; after a reset, the existing list is cleared and
							// refilled and only the label text is updated.
							if (!shouldReset) {
								picTs = tabs
										.newTabSpec("0")
										.setIndicator(
												getTabItemView1("图册 "
														+ piclibTotal))
										.setContent(R.id.tab1);
								tabs.addTab(picTs);
								collectList = cli.folder_list;
								if (collectList == null) {
									collectList = new ArrayList<CollectInfo>();
								}
								expListAdapter = new UserAlbumAdapter(mContext,
										collectList, mImageLoader);
								piclibLv.setAdapter(expListAdapter);
							} else {
								collectList.clear();
								per_tab_bar_tv1.setText("图册 " + piclibTotal);
								if (cli.folder_list != null
										&& cli.folder_list.size() != 0) {
									for (int i = 0; i < cli.folder_list.size(); i++) {
										collectList.add(cli.folder_list.get(i));
									}
								}
								expListAdapter.notifyDataSetChanged();
							}

						}
						// Clearing the guard here re-enables load-more no matter which branch ran,
						// and stops any refresh spinner.
						isLastRequest = false;
						swipeLayout.setRefreshing(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						isLastRequest = false;
						// Undoing the increment lets the same page be tried again on the next
						// scroll; page 1 is never lowered.
						if (piclib_page > 1) {
							piclib_page--;
						}
						swipeLayout.setRefreshing(false);
					}
				});
		mQueue.add(fastJson);
	}

	void requestComdty(final String uid) {
		String url = "http://api.example/api/user_collect_item";
		url += "?page=" + com_page;
		url += "&uid=" + uid;
		FastJsonRequest<GoodViewEntity> request = new FastJsonRequest<GoodViewEntity>(
				url, GoodViewEntity.class,
				new Response.Listener<GoodViewEntity>() {
					@Override
					public void onResponse(GoodViewEntity response) {
						// Follows the same paging and reset pattern as the album response, using
						// goodsTotal and tab id "1".
						goodsTotal = response.data.total;
						List<GoodViewInfo> gil = response.data.items_list;
						// 判断是否为后续加载
						if (com_page != 1) {
							isLastRequest = true;
							for (GoodViewInfo gi : gil) {
								goodsList.add(gi);
								isLastRequest = false;
							}
							userGoodsListAdapter.notifyDataSetChanged();
						} else {
							// The goods tab and its adapter are created only on the first load; a
							// reset reuses them.
							if (!shouldReset) {
								comTs = tabs
										.newTabSpec("1")
										.setIndicator(
												getTabItemView2("商品 "
														+ goodsTotal))
										.setContent(R.id.tab2);
								tabs.addTab(comTs);
								goodsList = gil;
								if (goodsList == null) {
									goodsList = new ArrayList<GoodViewInfo>();
								}
								userGoodsListAdapter = new UserGoodsAdapter(
										mContext, goodsList, mImageLoader);

								compyLv.setAdapter(userGoodsListAdapter);
							}else{
								goodsList.clear();
								per_tab_bar_tv2.setText("商品 " + goodsTotal);
								if (gil != null
										&& gil.size() != 0) {
									for (int i = 0; i < gil.size(); i++) {
										goodsList.add(gil.get(i));
									}
								}
								
								userGoodsListAdapter.notifyDataSetChanged();
							}
						}
						isLastRequest = false;

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						isLastRequest = false;
						// A failed later goods page rolls the counter back so the next scroll
						// requests it again.
						if (com_page > 1) {
							com_page--;
						}
					}
				});
		mQueue.add(request);
	}

	// 未传入用户信息时，按返回键退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no user_info extra this is the top-level page, so back exits the app and the
			// key event is consumed.
			UserInfo uif = (UserInfo) getIntent().getSerializableExtra(
					"user_info");
			if (uif == null) {
				ExitUtil.ExitApp(context);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//取消广播
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreateBody.
		unregisterReceiver(mReloadTab);
	}
}
