/*
 * Shows a paged comment list for one object inside a pull-to-refresh layout. request posts the
 * object id, a page size of 10 and, for later pages, the max_id cursor. initListData creates the
 * adapter on the first page or appends on later ones, then records has_next and the next cursor.
 * Scrolling to the bottom loads the next page, while pull-to-refresh and a matching result from
 * the write-comment screen reset the state and reload from the first page. A
 * "RECEIVER_COMMENT_NUM" broadcast lowers the displayed total, and the mainstr extra picks the URL
 * path segment for both listing and adding comments.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.adapter.DMatchCommAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.DGetSetInfo;
import com.solvonex.m.entity.NCommentListEntity;
import com.solvonex.m.entity.NCommentListEntity.CommentList;
import com.solvonex.m.entity.NCommentListInfo;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class DMatchCommListActivity extends BaseActivity implements OnRefreshListener, OnClickListener {
	private Context mContext = this;
	private SwipeRefreshLayout swipeLayout;
	protected boolean isLastRequest = false;
	private DMatchCommAdapter priListAdapter;
	private ListView listView;
	private String mId;
	/**
	 * The _id of the last loaded comment, sent as the paging cursor; null for the first page.
	 */
	private String max_id;
	/**
	 * Copied from the server's have_next flag after each page.
	 */
	private boolean has_next = false;
	private List<NCommentListInfo> list;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private DGetSetInfo mDGetSetInfo;
	private String mainstr;
	private TextView list_no;
	TextView tvTotalComment;
	/**
	 * Total taken from the latest response and lowered by one on each broadcast.
	 */
	private int count;
	
	@Override
	public int contentViewID() {
		return R.layout.activity_new_comment_list;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("评论");
		list_no = (TextView) findViewById(R.id.new_comment_list_no);
		findViewById(R.id.tv_write_comment_layout).setOnClickListener(this);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light, R.color.holo_blue_bright,R.color.holo_orange_light);
		listView = (ListView) findViewById(R.id.experience_list_lv);
		// The loading footer is fixed at 50 raw pixels tall.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 50);
		loadingMore.setLayoutParams(params);
	}

	@Override
	public void initListener() {
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is idle. getCount includes headers and footers, so with one header, ten
				// comments and the loading footer (12 items), settling on position 11 loads the
				// next page. This happens only while no request is in flight and has_next is true.
				if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1 && !isLastRequest && has_next) {
					request(mId, max_id);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	@Override
	public void onCreateBody() {
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue,new BaseActivity.BitmapCache());
		Intent intent = getIntent();
		// The id from mDGetSetInfo is overridden by an explicit "_id" extra, which is read
		// afterwards.
		if (intent.hasExtra("mDGetSetInfo")) {
			mDGetSetInfo = (DGetSetInfo) intent.getSerializableExtra("mDGetSetInfo");
			mId = mDGetSetInfo.id;
		}
		if (intent.hasExtra("_id")) {
			mId = intent.getStringExtra("_id");
		}
		if (intent.hasExtra("mainstr")) {
			mainstr = intent.getStringExtra("mainstr");
		}
		// The request is queued before addHeadView, but Volley delivers responses later on the
		// main thread, so tvTotalComment exists by the time initListData runs.
		request(mId, null);
		addHeadView();
		// Registered here and unregistered in onDestroy.
		IntentFilter intentFilter=new IntentFilter("RECEIVER_COMMENT_NUM");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if(intent.hasExtra("commnum")){
				// The decrement is applied to count itself, so two broadcasts starting from 3 show
				// 1.
				int commnum = --count;
				// A delete makes the header total one less, and zero shows the empty-list text.
				tvTotalComment.setText("全部评论（"+commnum+"）");
				if (commnum == 0) {
					list_no.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Converts with the screen density, so 70 dp at density 2 gives 140 px.
	 */
	private int dp2px(int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	/**
	 * The header holds a banner image and the total-count text, and is added as non-selectable so
	 * taps on it are ignored.
	 */
	private void addHeadView() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout lin = new LinearLayout(mContext);
		lin.setLayoutParams(params);
		lin.setOrientation(LinearLayout.VERTICAL);
		ImageView write_comment_iv = new ImageView(mContext);
		LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(70));
		lp.height = dp2px(70);
		// The banner's width is forced to the stored display width, and FIT_XY stretches the image
		// to fill it.
		lp.width = JApplication.displayWidth;
		write_comment_iv.setLayoutParams(lp);
		write_comment_iv.setScaleType(ScaleType.FIT_XY);
		write_comment_iv.setImageResource(R.drawable.write_comment_iv);
		lin.addView(write_comment_iv);
		tvTotalComment = new TextView(mContext);
		tvTotalComment.setLayoutParams(params);
		tvTotalComment.setGravity(Gravity.CENTER_VERTICAL);
		tvTotalComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		// Only the top padding is density-scaled; the other three values are raw pixels.
		tvTotalComment.setPadding(50, DensityUtil.dip2px(context, 10), 30, 30);
		TextPaint tp = tvTotalComment.getPaint(); 
		tp.setFakeBoldText(true);
		tvTotalComment.setBackgroundColor(getResources().getColor(R.color.white));
		tvTotalComment.setTextColor(getResources().getColor(R.color.store_detailsed_color));
		lin.addView(tvTotalComment);
		listView.addHeaderView(lin, null, false);
	}
	

	private void initListData(CommentList data) {
		list_no.setVisibility(View.GONE);
		//“评论”界面的数目显示
		if (!mainstr.equals("brand") && mainstr.equals("poly")) {
			mDGetSetInfo.comment_count = data.count;
		}
		tvTotalComment.setText("全部评论（"+data.count+"）");
		count = data.count;
		// A null adapter means a first page, either initially or after onRefresh cleared it, so a
		// new list and adapter replace the old ones; otherwise the page is appended.
		if (priListAdapter == null) {
			list = data.list;
			priListAdapter = new DMatchCommAdapter(context,mainstr, list,mImageLoader);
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
		has_next = data.have_next;
		if (has_next) {
			// The last comment's _id becomes the cursor, so a page ending in comment "j" sends
			// max_id "j" next.
			max_id = data.list.get(data.list.size() - 1)._id;
		} else {
			// With no more pages the loading footer is removed. The end footer is added only for
			// more than four comments, and an empty list shows the no-comments text instead.
			listView.removeFooterView(loadingMore);
			if (listView.getFooterViewsCount() == 0 && list.size() > 4) {
				listView.addFooterView(footView, null, false);
			} else if (listView.getFooterViewsCount() == 0&& list.size() == 0) {
				list_no.setVisibility(View.VISIBLE);
			}
		}
		isLastRequest = false;
	}
	/*
	 *请求网络数据
	 */
	private void request(String oid, String max_id) {
		// Set before queuing and cleared when the response or error arrives. The scroll listener
		// and onRefresh do nothing while it is true.
		isLastRequest = true;
		String url = "http://g.shop.example/" +mainstr+ "/comment/list";
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("oid", oid);
		// Each page asks for ten comments.
		headers.put("size", "10");
		if (max_id != null) {
			headers.put("max_id", max_id);
		}
		FastJsonRequest<NCommentListEntity> fastJson = new FastJsonRequest<NCommentListEntity>(Method.POST, url,NCommentListEntity.class, headers,new Listener<NCommentListEntity>() {
					@Override
					public void onResponse(NCommentListEntity response) {
						// A non-zero errno leaves the list unchanged but still stops the refresh
						// spinner.
						isLastRequest = false;
						if (response.errno == 0) {
							initListData(response.data);
						}
						swipeLayout.setRefreshing(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isLastRequest = false;
						swipeLayout.setRefreshing(false);
						error.printStackTrace();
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
	//刷新
	@Override
	public void onRefresh() {
		// Ignored while a request is in flight. Otherwise the list, cursor and adapter are cleared
		// so the response takes the adapter-creating branch in initListData.
		if (!isLastRequest) {
			list = null;
			max_id = null;
			priListAdapter = null;
			request(mId, max_id);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_write_comment_layout:
			MobclickAgent.onEvent(context, "comment_write_click");
			Intent intent = new Intent(mContext, NWriteCommentActivity.class);
			intent.putExtra("so_id", mId);
			// The write screen receives the object id and an add URL built from the same mainstr
			// segment as the list URL.
			intent.putExtra("url", "https://g.shop.example/"+mainstr+"/comment/add");
			startActivityForResult(intent, WRITE_COMMENT);
			break;
		}
	}
	

	/**
	 * A view id reused as a code; the list refreshes when the write screen returns this value as
	 * its result code.
	 */
	private final int WRITE_COMMENT = R.id.tv_write_comment;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (WRITE_COMMENT == resultCode) {
			onRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreateBody.
		unregisterReceiver(mBroadcastReceiver);
	}
}
