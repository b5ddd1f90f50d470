/*
 * Shows the home screen as a list of modules loaded page by page. onCreateBody also starts ad
 * requests, a feature-switch config fetch and an update check that can show a download banner.
 * Paging state is shared by mPage, requesting and mHomeEntity: request() sends mPage, page 1
 * replaces the adapter and its data, and later pages append modules. Scrolling to the last row
 * calls requestNextPage, and onRefresh or a refresh broadcast resets to page 1. One receiver,
 * registered for two actions, also routes push notices.
 */
package com.solvonex.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.solvonex.ad.ADInstants;
import com.solvonex.im.entity.PushEntity;
import com.solvonex.m.adapter.HomeModuleAdapter;
import com.solvonex.m.entity.config.ConfigEntity;
import com.solvonex.m.entity.module.HomeEntity;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.ModuleUIIntance;

import java.util.HashMap;
import java.util.Map;

/**
 * 新的首页
 * 升级信息
 */
public class HomeModuleActivity extends BaseActivity {
	private RequestQueue mQueue;
	private HomeModuleAdapter homeAdapter;
	private ListView listView;

	/**
	 * The 1-based page sent as the "page" parameter. Only requestNextPage increments it, and
	 * onRefresh resets it to 1.
	 */
	private int mPage = 1;
	/**
	 * True from the moment request() sends until either callback runs. It stops a second page load
	 * from overlapping the first.
	 */
	protected boolean requesting = false;
	/**
	 * Holds all modules loaded so far. It stays null until the first page succeeds.
	 */
	protected HomeEntity mHomeEntity;

	
	@Override
	public int contentViewID() {
		return R.layout.new_home;
	}

	@Override
	public void initView() {
		findViewById(R.id.view_header_back_image).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.new_home_lstview);
		findViewById(R.id.view_header_title_txt);
	}

	@Override
	public void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (SCROLL_STATE_IDLE == scrollState) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// The null check matters because requestNextPage reads mHomeEntity.data
						// without checking it first.
						if (mHomeEntity != null && mHomeEntity.data.have_next && !requesting) {
							// requestNextPage advances mPage itself
							requestNextPage();
							loadingMore.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onCreateBody() {
		final IntentFilter intentFilter = new IntentFilter(
				"com.solvonex.m.home.onRefresh");
		final IntentFilter intentFilter1 = new IntentFilter(
				"com.solvonex.m.Notice");
		// One receiver serves both actions, and onReceive tells them apart by the intent's action.
		registerReceiver(broadcastReceiver, intentFilter);
		registerReceiver(broadcastReceiver, intentFilter1);
		
		// The queue is created before request() and initSwitchConfig() add to it.
		mQueue = Volley.newRequestQueue(this);
		initAD();
		request();
		initSwitchConfig();

		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				if (updateInfo != null) {
					TextView updateText = (TextView) findViewById(R.id.update_text_view);
					final LinearLayout updateLin = (LinearLayout) findViewById(R.id.update_lin_view);
					switch (updateStatus) {
					case 0: // has update
						updateLin.setVisibility(View.VISIBLE);
						updateText.setText("  亲,请更新至最新版本v"
								+ updateInfo.version);
						updateLin.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateLin.setVisibility(View.GONE);
								UmengUpdateAgent.startDownload(context,
										updateInfo);
							}
						});
						break;
					case 2: // none wifi
						updateLin.setVisibility(View.VISIBLE);
						updateText.setText("  亲,请更新至最新版本v"
								+ updateInfo.version);
						updateLin.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateLin.setVisibility(View.GONE);
								UmengUpdateAgent.startDownload(context,
										updateInfo);
							}
						});

						break;
					case 3: // time out
						Toast.makeText(context, "检查更新超时", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}

			}
		});
		UmengUpdateAgent.update(this);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.solvonex.m.Notice".equals(intent.getAction())) {
				PushEntity pushEntity = (PushEntity) intent
						.getSerializableExtra("push_entity");
				// A notice is handed on as its push action, taken from the push_entity extra.
				ModuleUIIntance.action(context, pushEntity.action);
			} else if ("com.solvonex.m.home.onRefresh".equals(intent.getAction())) {
				onRefresh();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that context does not
		// hold. The empty catch still lets super.onDestroy run.
		try {
			getApplicationContext().unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	void initAD() {
		ADInstants adInstants = new ADInstants(this);
		adInstants.request("home");
		new ADInstants(this).request("startup");
	}

	void initSwitchConfig() {
		FastJsonRequest<ConfigEntity> fastJson = new FastJsonRequest<ConfigEntity>(
				Request.Method.POST, "http://api.city.homeapp.example/config/switch", ConfigEntity.class,
				null, new Response.Listener<ConfigEntity>() {
					@Override
					public void onResponse(ConfigEntity response) {
						// The config is stored only when the status is 0 and data is present.
						// Errors are only logged.
						if (response.status == 0 && response.data != null) {
							LocalizationUtils.saveConfigInfo(context, response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			ExitUtil.ExitApp(context);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void request() {
		// Set before sending so that scroll events cannot queue another page meanwhile.
		requesting = true;
		String url = "http://api.m.homeapp.example/api/home_module";
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("page", String.valueOf(mPage));
		FastJsonRequest<HomeEntity> fastJson = new FastJsonRequest<HomeEntity>(
				Request.Method.POST, url, HomeEntity.class, mParams,
				new Response.Listener<HomeEntity>() {
					@Override
					public void onResponse(HomeEntity response) {
						if (response.status == 0 && response.data != null) {
							if (mPage == 1) {
								mHomeEntity = response;
								mHomeEntity.native_page = "_home";
								homeAdapter = new HomeModuleAdapter(context,
										mHomeEntity);
								listView.setAdapter(homeAdapter);
								// Both footers are removed before loadingMore is added again, so
								// repeated refreshes never stack duplicate footers.
								listView.removeFooterView(footView);
								listView.removeFooterView(loadingMore);
								listView.addFooterView(loadingMore);
							} else {
								// Later pages append their modules and take over the newest
								// have_next flag.
								mHomeEntity.data.modules
										.addAll(response.data.modules);
								mHomeEntity.data.have_next = response.data.have_next;
								homeAdapter.notifyDataSetChanged();
							}
							// removeFooterView returns true only if loadingMore was attached, so
							// the end footer is added once. For example, when the last page
							// arrives with have_next false, loadingMore is swapped for a footView
							// that cannot be selected.
							if (!mHomeEntity.data.have_next
									&& listView.removeFooterView(loadingMore)) {
								listView.addFooterView(footView, null, false);
							}

						}
						// This runs even when the status is not 0, so a rejected page still
						// unblocks paging and ends the loading state.
						requesting = false;
						loadComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						requesting = false;
						loadError();
					}
				});
		mQueue.add(fastJson);

	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// The page is reset before the request, so the response takes the replace branch.
		mPage = 1;
		request();
	}

	/**
	 * mPage is incremented before request() reads it: after page 1, the next call sends page 2.
	 * Nothing happens while a load is in flight or when no next page exists.
	 */
	public void requestNextPage() {
		if (!requesting) {
			if (mHomeEntity.data.have_next) {
				mPage++;
				request();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// The adapter exists only after the first successful page, so a stop before that skips
		// recycle.
		if(homeAdapter != null) {
			homeAdapter.recycle();
		}
		super.onStop();
	}
}
