/*
 * Shows a paged list of featured goods fetched over Volley, and adds further pages as the user
 * scrolls. onCreateBody creates the queue and requests page 1. request builds the URL from page,
 * PAGE_SIZE and the user id, and its response goes to initFeaturedData, which replaces the list on
 * page 1 and appends to it otherwise. The shared page counter and the isLastRequest flag tie the
 * scroll listener, pull-to-refresh and the error handler together, so only one load runs at a time
 * and a failed page is asked for again on the next scroll.
 */
package com.solvonex.m;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.FeaturedAdapter;
import com.solvonex.m.entity.GoodInfo;
import com.solvonex.m.entity.GoodListEntity;
import com.solvonex.m.entity.GoodListInfo;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.List;

/**
 * 
 * @Description:TODO(精选商品) 
 */
@Deprecated
public class FeaturedActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipeLayout;
	/**
	 * One-based page index. It is incremented before a scroll load, reset to 1 by onRefresh, and
	 * stepped back by the error handler so the same page is requested again.
	 */
	int page = 1;
	int PAGE_SIZE = 10;

	Context mContext = this;
	/**
	 * True while a request is in flight; the scroll listener starts no new load while it is set.
	 */
	protected boolean isLastRequest = false;
	private RequestQueue mQueue;

	private ListView expListView;
	private FeaturedAdapter expListAdapter;
	protected List<GoodInfo> goodList;

	private final String FEATUREDDATA = "featured_data";

	@Override
	public int contentViewID() {
		return R.layout.activity_featured_list;
	}

	@Override
	public void initView() {
		findViewById(R.id.filter_top_lin).setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("精选商品");
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_red_light,
				R.color.holo_green_light, R.color.holo_blue_bright,
				R.color.holo_orange_light);
		expListView = (ListView) findViewById(R.id.experience_list_lv);
		// The footer is added before any adapter is set; initFeaturedData later removes it or
		// re-adds it, depending on whether all items have been loaded.
		expListView.addFooterView(loadingMore);

	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Ignores a tap on the loading footer, whose position equals the list size, and any
			// tap made before the first page has arrived.
			if (goodList == null || position >= goodList.size()) {
				return;
			}
			Intent in = new Intent(context, GoodListViewActivity.class);
			in.putExtra("folder_id", goodList.get(position).folder_id);
			startActivity(in);
		}
	};

	@Override
	public void initListener() {
		expListView.setOnItemClickListener(listener);
		expListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is the idle state. getCount includes the footer, so this fires when
				// scrolling stops with the last row or the footer visible.
				if (scrollState == 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 滚动到最后一行，自动加载，判断isLastRequest字段，保证同一时间只有一个请求。
					if (!isLastRequest) {
						page++;
						request();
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
		mQueue = Volley.newRequestQueue(context);
		request();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// expListAdapter exists only after the first page has been shown, so this relies on that
		// response having arrived.
		if (requestCode == 1 || resultCode == 1) {
			expListAdapter.notifyDataSetChanged();
		}
	}

	private void initFeaturedData(GoodListInfo cli) {
		if (page != 1) {
			isLastRequest = true;
			for (GoodInfo ci : cli.item_folder_list) {
				goodList.add(ci);
				isLastRequest = false;
			}
			expListAdapter.notifyDataSetChanged();
		} else {
			// Only the first page is saved under FEATUREDDATA, as the JSON of the whole
			// GoodListInfo, so the stored copy holds the latest refresh and not the appended
			// pages.
			SharedPrefenceUtil.insertString(context, FEATUREDDATA,
					JSON.toJSONString(cli));
			goodList = cli.item_folder_list;
			expListAdapter = new FeaturedAdapter(mContext, goodList,
					mMemoryCache);
			expListView.setAdapter(expListAdapter);
			swipeLayout.setRefreshing(false);
		}
		isLastRequest = false;
		if (loadingTv != null) {
			loadingTv.setVisibility(View.GONE);
		}
		if (layout != null && layout.getVisibility() != View.VISIBLE) {
			layout.setVisibility(View.VISIBLE);
		}

		// cli.total is parsed as a decimal string. With PAGE_SIZE 10 and total "25", pages 1 and 2
		// leave 10 and 20 items and keep the footer; page 3 brings the count to 25, so the footer
		// is dropped and the finished toast shows.
		if (goodList != null
				&& Integer.parseInt(cli.total) <= goodList.size()) {
			expListView.removeFooterView(loadingMore);
			Toast.makeText(mContext, "全部加载完毕", Toast.LENGTH_SHORT).show();
		} else {
			// Removing the footer before adding it keeps only one footer instance on the list.
			expListView.removeFooterView(loadingMore);
			expListView.addFooterView(loadingMore);
		}
	}

	void request() {
		isLastRequest = true;
		String url = NetImageUtil.createGoodListUrl(page, PAGE_SIZE,
				LocalizationUtils.getUid(context));
		FastJsonRequest<GoodListEntity> fastJson = new FastJsonRequest<GoodListEntity>(
				url, GoodListEntity.class,
				new Response.Listener<GoodListEntity>() {
					@Override
					public void onResponse(GoodListEntity response) {
						initFeaturedData(response.data);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// Clearing the flag and stepping the page back lets the next scroll to the
						// bottom request the same page again; page 1 is never decremented.
						isLastRequest = false;
						if (page > 1) {
							page--;
						}
						if (loadingTv != null) {
							loadingTv.setVisibility(View.GONE);
						}
						if (layout != null
								&& layout.getVisibility() != View.VISIBLE) {
							layout.setVisibility(View.VISIBLE);
						}
					}
				});
		mQueue.add(fastJson);
	}

	@Override
	public void onRefresh() {
		page = 1;
		request();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
