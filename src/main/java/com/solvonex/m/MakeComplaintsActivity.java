/*
 * Shows a paged list of complaint comments, ten per request, with pull-to-refresh, loading on
 * scroll to the end, and a header with the total count. onCreateBody creates the request queue and
 * the header, then calls request with the cursor max_id. A successful reply goes to initListData,
 * which either builds the adapter over the returned list or appends to it, and stores the last
 * item's _id as the next cursor. The isLastRequest flag is shared by the scroll listener,
 * onRefresh and the callbacks, so only one request runs at a time. After each page the updated
 * ExperienceInfo is broadcast under RECEIVER_EXPERIENCE_DETAILS, and this activity also listens
 * for that action to rewrite the header count.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.adapter.NCommentListAdapter;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.entity.NCommentListEntity;
import com.solvonex.m.entity.NCommentListInfo;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.List;

public class MakeComplaintsActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private Context mContext = this;

	/** 是否有请求正在进行 */
	protected boolean isLastRequest = false;

	private RequestQueue mQueue;

	/**
	 * Paging cursor. Null asks for the first page; otherwise it is the _id of the last item of the
	 * previous page, sent as the max_id header.
	 */
	private String max_id = null;
	private ListView listView;
	/**
	 * Null until the first successful page. onRefresh nulls it so the next reply rebuilds the list
	 * instead of appending to it.
	 */
	private NCommentListAdapter priListAdapter;

	private SwipeRefreshLayout swipeLayout;
	
	/**
	 * Copied from the reply's have_next. The scroll listener loads more only while it is true.
	 */
	private boolean has_next = false;
	/**
	 * Holds the comment count shown in the header. It is passed to the adapter, sent in the
	 * broadcast, and replaced by the receiver.
	 */
	private ExperienceInfo experienceInfo;
	/**
	 * The adapter is built over this same list object, so addAll in initListData is how later
	 * pages reach the adapter.
	 */
	private List<NCommentListInfo> list;
	
	private TextView titleTextView;
	private TextView list_no;

	@Override
	public int contentViewID() {
		return R.layout.activity_new_comment_list;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.view_header_title_txt);
		titleTextView.setText("大家来吐槽");
		list_no = (TextView) findViewById(R.id.new_comment_list_no);
    	list_no.setText("暂无任何吐槽" );
    	
		findViewById(R.id.tv_write_comment_layout).setOnClickListener(this);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_red_light,
				R.color.holo_green_light, R.color.holo_blue_bright,
				R.color.holo_orange_light);

		listView = (ListView) findViewById(R.id.experience_list_lv);
		// A loading footer 50 pixels high stays at the end of the list while more pages may exist;
		// initListData removes it once has_next is false.
		android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
				android.widget.AbsListView.LayoutParams.MATCH_PARENT, 50);
		loadingMore.setLayoutParams(params);
		listView.addFooterView(loadingMore);

		((ImageView)findViewById(R.id.tv_write_comment)).setImageResource(R.drawable.make_complaints_image);
	}

	@Override
	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {    //监听加载更多
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer rows, so this fires when the footer row
				// becomes the last visible position and scrolling has stopped.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
						view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLastRequest && has_next) {
					request(max_id);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	TextView tvTotalComment;
	@Override
	public void onCreateBody() {
		experienceInfo = new ExperienceInfo();
		mQueue = Volley.newRequestQueue(context);
		// The header must exist before the first reply arrives, because initListData writes the
		// count into tvTotalComment.
		addHeadView();
		request(max_id);
		
		IntentFilter cvsFilter = new IntentFilter("RECEIVER_EXPERIENCE_DETAILS");
		// Unregistered in onDestroy. Callbacks for the request queued above run later on the main
		// thread, so the receiver is registered before initListData broadcasts.
		registerReceiver(mBroadcastReceiver, cvsFilter);
	}
	
	private void addHeadView() {           //添加头部
		@SuppressWarnings("deprecation")
		AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		
		tvTotalComment = new TextView(mContext);
		tvTotalComment.setLayoutParams(params1);
		tvTotalComment.setGravity(Gravity.CENTER_VERTICAL);// 垂直居中
		tvTotalComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tvTotalComment.setText("当前共有  0  条吐槽");
		tvTotalComment.setPadding(50, 30, 30, 30);
		tvTotalComment.getPaint().setFakeBoldText(true);// 字体粗体
		tvTotalComment.setBackgroundColor(getResources().getColor(R.color.white));
		tvTotalComment.setTextColor(getResources()
				.getColor(R.color.store_detailsed_color));
		// Added as a non-selectable header, so it shifts adapter positions by one.
		listView.addHeaderView(tvTotalComment, null, false);
	}
	
	/**
	 * 初始化列表信息
	 * 
	 * @param data
	 */
	private void initListData(NCommentListEntity.CommentList data) {
		// The header shows the server's total count, not the number of items loaded so far.
		experienceInfo.comment = data.count;
		tvTotalComment.setText("当前共有" +experienceInfo.comment +"条吐槽");
		
		if (priListAdapter == null) {   // 适配器
			// First page after start or refresh: data.list itself becomes the backing list, and
			// the empty hint shows only when it has no items.
			list = data.list;
			if (data.list.size() > 0 ) {   //适配器更新数据
				list_no.setVisibility(View.GONE);
			} else {
				list_no.setVisibility(View.VISIBLE);
			}
			priListAdapter = new NCommentListAdapter(mContext, list , mMemoryCache,experienceInfo);
			priListAdapter.setActivityFlag(true);
			listView.setAdapter(priListAdapter);
		} else {
			list.addAll(data.list);
			priListAdapter.notifyDataSetChanged();
		}

		if (loadingTv != null) {
			loadingTv.setVisibility(View.GONE);
		}
		if (layout != null && layout.getVisibility() != View.VISIBLE) {
			layout.setVisibility(View.VISIBLE);
		}
		
		// With more pages, the last returned item's _id becomes the cursor for the next
		// scroll-triggered request.
		has_next = data.have_next;
		if (has_next) {
			max_id = data.list.get(data.list.size() - 1)._id;
		} else {
			// On the last page the loading footer is dropped. The end footer is added only when
			// more than four items are loaded; otherwise, for an empty list, the empty hint is
			// shown again.
			listView.removeFooterView(loadingMore);
			if (listView.getFooterViewsCount() == 0 && list.size() > 4) {
				listView.addFooterView(footView, null, false);
			} else if (listView.getFooterViewsCount() == 0 && list.size() == 0) {
				list_no.setVisibility(View.VISIBLE);
			}
		}
		
		// This activity's own receiver gets this broadcast and rewrites the header text from the
		// same count.
		Intent intent = new Intent("RECEIVER_EXPERIENCE_DETAILS") ;
		intent.putExtra("experienceInfo", experienceInfo) ;
		sendBroadcast(intent);
		
		// Clearing the flag last lets the next scroll or refresh start a request.
		isLastRequest = false;
	}

	/**
	 * 请求数据
	 * 
	 * @param max_id
	 */
	private void request(final String max_id) {
		// Set before queueing, so the scroll listener and onRefresh do not start a second request.
		// It is cleared in initListData, or when the request fails.
		isLastRequest = true;
		String url = "http://m.exp.app.example/complaint/list";
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("size", "10");
		if (max_id != null) {
			headers.put("max_id", max_id);
		}
		FastJsonRequest<NCommentListEntity> fastJson = new FastJsonRequest<NCommentListEntity>(
				Method.POST, url, NCommentListEntity.class, headers,
				new Response.Listener<NCommentListEntity>() {

					@Override
					public void onResponse(NCommentListEntity response) {
						if (response.errno == 0) {   //数据请求成功
							initListData(response.data);
							swipeLayout.setRefreshing(false);	
						} else {
							swipeLayout.setRefreshing(false);
							isLastRequest = false;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						swipeLayout.setRefreshing(false);
						isLastRequest = false;
						error.printStackTrace();
						// Mirrors the success path, so a failed first load does not leave the
						// loading view showing.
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

	@Override
	public void onRefresh() {
		if (!isLastRequest) {   //没有正在进行的请求时才刷新
			// Dropping the list, cursor and adapter makes the reply to this request build a fresh
			// adapter from the first page instead of appending.
			list = null;
			max_id = null;
			priListAdapter = null;
			request(max_id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent in1 ;
		switch (v.getId()) {
		case R.id.tv_write_comment_layout:
			// 写一条吐槽
			MobclickAgent.onEvent(mContext, "shits_write_click") ;
			in1 = new Intent(mContext,WriteMakeComplaintsActivity.class);
			startActivityForResult(in1, WRITE_COMMENT);
			break;
		}
	}



	/**
	 * Used as the request code for the write screen and also compared with the returned
	 * resultCode, so the refresh happens only when the result code equals this id.
	 */
	private final int WRITE_COMMENT = R.id.tv_write_comment;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (WRITE_COMMENT == resultCode) { // 写吐槽返回结果后刷新当前页面
			onRefresh();
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){         //返回体验详情
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the field with the deserialized object from the broadcast and rewrites the
			// header from its comment count.
			if (intent.hasExtra("experienceInfo")) {
				experienceInfo = null ;
				experienceInfo = (ExperienceInfo) intent.getSerializableExtra("experienceInfo") ;
				tvTotalComment.setText("当前共有"+experienceInfo.comment+"条吐槽") ;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

}
