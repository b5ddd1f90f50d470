/*
 * Lists the user's collected products in pages of ten. onCreateBody requests page 1 and registers
 * a receiver for RECEIVER_MALL_GOOD. Scrolling to the last row while idle requests the next page
 * if the server reported have_next, with isLast acting as an in-flight flag so only one page
 * request runs at a time. Broadcasts from the detail screen remove an uncollected product's row by
 * its position.
 */
package com.solvonex.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.MallResultListAdapter;
import com.solvonex.m.entity.MallSearchResultEntity;
import com.solvonex.m.entity.module.ProductInfo;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MallGoodPrivateListActivity extends BaseActivity {

	private TextView list_no;
	private LinearLayout bottom_layout;
	private ListView listview;
	/**
	 * Backing list shared with the adapter; pages are appended in order, so indexes match the
	 * positions the detail screen reports back.
	 */
	private List<ProductInfo> list = new ArrayList<ProductInfo>();

	private Context mContext = MallGoodPrivateListActivity.this;
	private MallResultListAdapter mAdapter;
	private RequestQueue mQueue;
	/**
	 * True while a page request is pending; cleared once the response is applied or fails.
	 */
	private boolean isLast = false;
	/**
	 * The server's have_next from the last page; false until the first page arrives, so no paging
	 * happens before then.
	 */
	private boolean hasMore = false;

	/**
	 * Starts at 1 and is incremented before each next-page request; it is not rolled back when
	 * that request fails.
	 */
	private int mPage = 1;

	/**
	 * Posts page and a fixed size of 10 as headers to the collections endpoint.
	 */
	private void request(int page) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("page", String.valueOf(page));
		headers.put("size", "10");
		
		FastJsonRequest<MallSearchResultEntity> fastJson = new FastJsonRequest<MallSearchResultEntity>(Request.Method.POST,
				"http://g.mall.example/brand/coll/mycolls", MallSearchResultEntity.class,
				headers, new Response.Listener<MallSearchResultEntity>() {

					@Override
					public void onResponse(MallSearchResultEntity response) {
						if (response.errno == 0) {
							initResponseData(response.data);
						} else {
							ToastUtil.show(mContext, "获取失败！");
							isLast = false;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						isLast = false;
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * Page 1 creates the adapter, or shows the empty text when count is 0; later pages append and
	 * notify. A footer is added once when no pages remain and more than four rows exist: 7 rows
	 * with have_next false get it, 3 rows do not.
	 */
	private void initResponseData(MallSearchResultEntity.MallSearchResult data) {
		// A new ImageLoader is made per response, but only the adapter built for page 1 uses it.
		ImageLoader mImageLoader = new ImageLoader(mQueue, new BaseActivity.BitmapCache());
		list_no.setVisibility(View.GONE);
		isLast = true;
		if(mPage == 1){
			if (data.count > 0) {
				list.addAll(data.list);
				mAdapter = new MallResultListAdapter(mContext, list, mImageLoader);
				listview.setAdapter(mAdapter);
			} else {
				list_no.setVisibility(View.VISIBLE);
				ToastUtil.show(mContext, "暂无收藏！");
			}
		}else{
			list.addAll(data.list);
			mAdapter.notifyDataSetChanged();
		}
		
		hasMore = data.have_next;
		if (!hasMore && listview.getFooterViewsCount() == 0 && list.size() >4) {
			listview.addFooterView(footView, null, false);
		}
		// Clearing the flag lets the next scroll to the bottom request another page.
		isLast = false;

	}

	private void windUp() {
		initRightBtn();
	}

	private void initRightBtn() {
		bottom_layout.setVisibility(View.GONE);
	}

	@Override
	public int contentViewID() {
		return R.layout.new_commodity_management;
	}

	@Override
	public void onCreateBody() {
		mQueue = Volley.newRequestQueue(mContext);
		request(mPage);
		IntentFilter intentFilter = new IntentFilter("RECEIVER_MALL_GOOD");
		registerReceiver(mBroadcastReceiver, intentFilter);
		addActivity(MallGoodPrivateListActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("收藏的商品");
		list_no = (TextView) findViewById(R.id.new_comment_list_no);
		bottom_layout = (LinearLayout) findViewById(R.id.new_commodity_management_bottom_layout);
		listview = (ListView) findViewById(R.id.new_commodity_management_listview);
		// The bottom action bar stays hidden in this list.
		initRightBtn();
	}

	@Override
	public void initListener() {
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this matches when the last item, or the
					// footer once added, is visible.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isLast && hasMore) {
							isLast = true;
							mPage++;
							request(mPage);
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

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The position the list gave the detail screen; -1 means no position was sent.
			int posi = intent.getIntExtra("mall_good_posi", -1);
			if(posi != -1){
				list.remove(posi);
				mAdapter.notifyDataSetChanged();
				// When the last row is removed, the footer is dropped and the empty text shown.
				if(list.size() == 0){
					if(listview.getFooterViewsCount()!=0){
						listview.removeFooterView(footView);
					}
					list_no.setVisibility(View.VISIBLE);
				}
			}
		}
	};

}
