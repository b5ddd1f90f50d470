/*
 * Shows a paged list of sets, fetched by POST five at a time, by filling BaseFragment's hooks for
 * layout, views, listeners and start-up. One shared list backs the adapter: page 1 creates the
 * adapter, later pages append, and pull-to-refresh clears the list before asking again. The scroll
 * listener loads the next page when the server reported have_next. It also shrinks the activity's
 * header view as the list scrolls.
 */
package com.solvonex.m.fragment;

import android.annotation.TargetApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.R;
import com.solvonex.m.adapter.DMatchListAdapter;
import com.solvonex.m.entity.DMatchListEntity;
import com.solvonex.m.entity.DSetInfo;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(11)
public class DMatchListTab extends BaseFragment {

	private ListView listView;
	private List<DSetInfo> list = new ArrayList<DSetInfo>();
	private DMatchListAdapter mAdapter;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * True while a page request is in flight; blocks further scroll loads and is cleared after a
	 * response or error.
	 */
	private boolean isLast = false;
	private boolean hasMore = false;
	private RequestQueue mQueue;
	private TextView list_no;
	private FrameLayout headView;
	/**
	 * The header's starting height, read once in initView; it is the largest height the collapse
	 * can give.
	 */
	private int mHeaderHeight;
	private int mPage=1;

	/**
	 * Sends page and a fixed size of 5 as POST form parameters.
	 */
	private void request(int pageNum) {
		String baseUrl = "http://g.homedeco.example/poly/set/list";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(pageNum));
		map.put("size", "5");
		FastJsonRequest<DMatchListEntity> fastJson = new FastJsonRequest<DMatchListEntity>(Request.Method.POST, baseUrl,
				DMatchListEntity.class, map, new Response.Listener<DMatchListEntity>() {
					@Override
					public void onResponse(DMatchListEntity response) {
						if (response.errno == 0) {
							initResponseData(response.data);
						} else {
							ToastUtil.show(getActivity(), "获取失败！");
							// On failure the page number is stepped back so the next scroll asks
							// for the same page again; it never drops below 1. Example: failing on
							// page 3 leaves mPage at 2.
							if (mPage > 1) mPage--;
							isLast = false;
							swipeLayout.setRefreshing(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						if (mPage > 1) mPage--;
						isLast = false;
						swipeLayout.setRefreshing(false);
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * An empty first page shows the empty text and a toast and creates no adapter. Any later page
	 * appends to the list and notifies the existing adapter.
	 */
	private void initResponseData(DMatchListEntity.MatchListEntity data) {
		ImageLoader mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		list_no.setVisibility(View.GONE);
		if (mPage==1) {
			if (data.list.size() > 0) {
				list.addAll(data.list);
				mAdapter = new DMatchListAdapter(getActivity(), list, mImageLoader,mQueue);
				listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				list_no.setVisibility(View.VISIBLE);
				ToastUtil.show(getActivity(), "暂无收藏！");
			}
			isLast = true;
			swipeLayout.setRefreshing(false);
		} else {
			list.addAll(data.list);
			mAdapter.notifyDataSetChanged();
			isLast = true;
			swipeLayout.setRefreshing(false);
		}
		hasMore = data.have_next;
		// isLast ends false on every path, so the scroll listener may load again when hasMore
		// allows it.
		isLast = false;
	}

	@Override
	public void onCreateBody() {
		mQueue = Volley.newRequestQueue(getActivity());
		request(mPage);
		addActivity(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int contentViewID() {
		return R.layout.fragment_match_layout;
	}

	@Override
	public void initView() {
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light,
				R.color.holo_blue_bright, R.color.holo_orange_light);
		list_no = (TextView) getView().findViewById(R.id.new_comment_list_no);
		listView = (ListView) getView().findViewById(R.id.list_view);
		headView = (FrameLayout)getActivity().findViewById(R.id.main_header_fl);
		mHeaderHeight = headView.getLayoutParams().height;
	}
	
	private View listFirstView;
	/**
	 * Estimates pixels scrolled, assuming rows of equal height. Example: position 2, row height
	 * 100 and top -30 gives 30 + 200 = 230.
	 */
	public int getScrollY(int firstVisiblePosition) {
		listFirstView = listView.getChildAt(0);
		if (listFirstView != null) {
			int top = listFirstView.getTop();
			return -top + firstVisiblePosition * listFirstView.getHeight();
		}else{
			return 0;
		}
	}
	
	@Override
	public void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mScrollState;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLast && hasMore) {
					// The flag is set before the request so repeated idle events cannot send the
					// same page twice.
					isLast = true;
					mPage++;
					request(mPage);
				}
				mScrollState = scrollState;
				Logger.d("onScrollStateChanged",String.valueOf(scrollState));
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Logger.d("onScrollStateChanged","view.getScaleY()____"+String.valueOf(getScrollY(firstVisibleItem)));
				if (mScrollState != SCROLL_STATE_IDLE) {
					// Only while the user is scrolling, the header becomes 0.8 times what is left
					// of its height. Example: 200 px with a scroll of 50 gives 120; any scroll of
					// 200 or more gives 0 or less, which is clamped to 0.
					int height = (int)(0.8 * (mHeaderHeight - getScrollY(firstVisibleItem)));
					if(height<1)height=0;
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView.getLayoutParams();
					lp.height=height;
					headView.setLayoutParams(lp);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		mPage = 1;
		// The list is cleared before the request so the page-1 response does not add onto old
		// entries; the adapter may still be null if no data has arrived yet.
		list.clear();
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
		request(mPage);
	}

}
