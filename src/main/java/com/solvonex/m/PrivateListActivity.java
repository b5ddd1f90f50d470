/*
 * Shows a paged list of users who saved a shop, fetched by POST through Volley, with
 * pull-to-refresh and load-more when scrolled to the bottom. request() sends the shop id, a page
 * size of 15 and, after the first page, the like_id cursor of the last row received. initListData
 * either replaces or appends rows and stores the next cursor. isLastRequest is set when a request
 * starts and cleared on response or error; the scroll listener and onRefresh both check it, so
 * only one request runs at a time.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.PrivateListAdapter;
import com.solvonex.m.entity.NGetPrivateEntity;
import com.solvonex.m.entity.ShopPrivateInfo;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.List;

public class PrivateListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private ListView listView;
	private String shop_id;
	/**
	 * Used only to build the title.
	 */
	private String pri_count;
	/**
	 * Paging cursor: null means the next request fetches the first page, otherwise the like_id of
	 * the last row of the latest page.
	 */
	private String like_id;

	private RequestQueue mQueue; // 初始化RequestQueue
	protected  boolean isLastRequest = false; // 保证同一时间仅有一个请求在运作

	protected List<ShopPrivateInfo> privateList;
	private PrivateListAdapter priListAdapter;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Taken from the latest response; while false the scroll listener requests nothing more.
	 */
	private boolean has_next = false; 
	private Context mContext = this;
	
	@Override
	public int contentViewID() {
		return R.layout.activity_private_list;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_red_light,
				R.color.holo_green_light, R.color.holo_blue_bright,
				R.color.holo_orange_light);

		listView = (ListView) findViewById(R.id.experience_list_lv);
		// 将上拉刷新容器增加到listview底部
		listView.addFooterView(loadingMore);
	}

	@Override
	public void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/*
				 * If stop scrolling
				 */
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					/*
					 * If the last item shows, download more data and add to
					 * list view
					 */
					if (view.getLastVisiblePosition() == view.getCount() - 1) {

						// getCount includes the loading footer, e.g. with 15 rows it is 16, and
						// the check passes when position 15, the footer, is visible.
						if (!isLastRequest && has_next) {
							request();
							Toast.makeText(mContext, R.string.load_more, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

	@Override
	public void onCreateBody() {
		Intent in = getIntent();
		if (in.hasExtra("shop_id")) {
			shop_id = in.getStringExtra("shop_id");
		}
		if (in.hasExtra("pri_count")) {
			pri_count = in.getStringExtra("pri_count");
			titleText.setText(pri_count + "人收藏过");
		}

		// context comes from BaseActivity.
		mQueue = Volley.newRequestQueue(context);
		request();
	}

	private void initListData(NGetPrivateEntity.PrivateEnenty priEntity) {

		// A first page (no like_id cursor sent) replaces the rows; a further page adds to them
		if (like_id == null && privateList != null && privateList.size() > 0) {
			privateList.clear();
		}

		List<ShopPrivateInfo> npel = priEntity.list;
		// Without a further page like_id keeps its previous value.
		has_next = priEntity.has_next;
		/**
		 * 保存最后一条收藏的记录的id，在请求第二页的时候用
		 */
		if (priEntity.has_next) {
			like_id = npel.get(npel.size() - 1).like_id;
		}

		// The first response creates the adapter around the response's own list; later ones append
		// into that same list and notify.
		if (priListAdapter != null) {
			for (ShopPrivateInfo pri : npel) {
				privateList.add(pri);
			}
			
			priListAdapter.notifyDataSetChanged();
		} else {
			privateList = npel;
			priListAdapter = new PrivateListAdapter(mContext, privateList, mMemoryCache);
			listView.setAdapter(priListAdapter);
			// The refresh spinner is stopped here as well as in the response callback.
			swipeLayout.setRefreshing(false);
		}
		
		if (loadingTv != null) {
			loadingTv.setVisibility(View.GONE);
		}
		if (layout != null && layout.getVisibility() != View.VISIBLE) {
			layout.setVisibility(View.VISIBLE);
		}

		// On the last page the footer is removed and a finished toast shown; otherwise
		// remove-then-add leaves exactly one footer at the list end.
		if (privateList != null && !priEntity.has_next) {
			listView.removeFooterView(loadingMore);
			Toast.makeText(mContext, "全部加载完毕", Toast.LENGTH_SHORT).show();
		} else {
			listView.removeFooterView(loadingMore);
			listView.addFooterView(loadingMore);
		}
		
		// Clears the guard so scrolling or refresh may request again.
		isLastRequest = false;
	}

	void request() {
		// Set before sending so overlapping scroll or refresh events are ignored.
		isLastRequest = true;
		String url = "http://api.city.appsite.example/like/getlike";
		// This map goes to FastJsonRequest with the POST; num asks for 15 rows per page.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("type", "shop");
		headers.put("oid", shop_id);
		headers.put("num", "15");

		if (like_id != null) {
			headers.put("like_id", like_id);
		}

		FastJsonRequest<NGetPrivateEntity> fastJson = new FastJsonRequest<NGetPrivateEntity>(
				Request.Method.POST, url, NGetPrivateEntity.class, headers,
				new Response.Listener<NGetPrivateEntity>() {
					@Override
					public void onResponse(NGetPrivateEntity response) {
						initListData(response.data);
						swipeLayout.setRefreshing(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						swipeLayout.setRefreshing(false);
						// An error clears the guard so a retry is possible, and leaves the rows as
						// they were.
						isLastRequest = false;
						volleyError.printStackTrace();
						if (loadingTv != null) {
							loadingTv.setVisibility(View.GONE);
						}
						if (layout != null && layout.getVisibility() != View.VISIBLE) {
							layout.setVisibility(View.VISIBLE);
						}
						
					}
				});
		mQueue.add(fastJson);
	}

	public void onRefresh() {
		if (!isLastRequest) {
			// Resetting the cursor sends the response through the replace branch of initListData;
			// nothing happens while a request is in flight.
			like_id = null;
			request();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Any click routed here closes the screen.
		finish();
	}

}
