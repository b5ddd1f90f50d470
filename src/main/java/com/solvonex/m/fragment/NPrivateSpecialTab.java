/*
 * Shows the user's liked feature items as a paged list of five per page, fetched by Volley POST
 * requests. The scroll listener asks for the next page while hasMore is true and isLast is false,
 * and initResponseData appends each page to the shared list, setting hasMore from the response's
 * has_next. On an errno failure or a network error, a page beyond the first is stepped back so it
 * is requested again.
 */
package com.solvonex.m.fragment;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.im.view.swipemenulistview.SwipeMenuListView;
import com.solvonex.m.R;
import com.solvonex.m.adapter.NPrivateSpecialAdapter;
import com.solvonex.m.entity.NPrivateSpecialEntity;
import com.solvonex.m.entity.NPrivateSpecialItem;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(11)
public class NPrivateSpecialTab extends BaseFragment {
	private SwipeMenuListView swipeMenuListView;
	private RequestQueue mQueue;
	private NPrivateSpecialAdapter mAdapter;
	private List<NPrivateSpecialItem> list = new ArrayList<NPrivateSpecialItem>();
	/**
	 * Set to true while a next-page request is in flight and cleared when its response or error is
	 * handled, so a second scroll cannot start a duplicate load.
	 */
	private boolean isLast = false;
	private boolean hasMore = false;
	private int mPage = 1;
	private TextView list_no;

	/**
	 * Uses the same paging parameters as the experience list, but with type feature and a
	 * different endpoint.
	 */
	private void request(int page) {
		String url = "http://api.city.example/like/like_obj_list";
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("type", "feature");
		headers.put("page", String.valueOf(page));
		headers.put("size", "5");
		FastJsonRequest<NPrivateSpecialEntity> fastJson = new FastJsonRequest<NPrivateSpecialEntity>(Method.POST, url, NPrivateSpecialEntity.class, headers, new Response.Listener<NPrivateSpecialEntity>() {

			@Override
			public void onResponse(NPrivateSpecialEntity response) {
				if (response.errno == 0) {
					initResponseData(response.data);
				} else {
					ToastUtil.show(getActivity(), "获取失败！");
					// Unlike the experience list, a server-side failure also steps the page back,
					// so the same page is retried on the next scroll.
					if (mPage > 1) {
						mPage--;
					}
					isLast = false;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				arg0.printStackTrace();
				if (mPage > 1) {
					mPage--;
				}
				isLast = false;
			}
		});

		mQueue.add(fastJson);

	}

	/**
	 * The first page creates and sets the adapter. Later pages append and notify the existing
	 * adapter.
	 */
	private void initResponseData(NPrivateSpecialEntity.NPrivateSpecialInfo data) {
		ImageLoader mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		list_no.setVisibility(View.GONE);
		if (data != null && data.list != null && data.list.size() != 0) {
			if (mPage == 1) {
				if (data.list.size() > 0) {
					list.addAll(data.list);
					mAdapter = new NPrivateSpecialAdapter(getActivity(), list, mImageLoader);
					swipeMenuListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					list_no.setVisibility(View.VISIBLE);
					ToastUtil.show(getActivity(), "暂无收藏！");
				}
				isLast = true;
			} else {
				list.addAll(data.list);
				mAdapter.notifyDataSetChanged();
				isLast = true;
			}
			// Paging here follows has_next directly rather than comparing current and total page
			// numbers.
			hasMore = data.has_next;
			// Once the last page is reached, the footer is added only once and only if at least
			// five rows are shown.
			if (!hasMore && swipeMenuListView.getFooterViewsCount() == 0 && list.size() > 4) {
				swipeMenuListView.addFooterView(footView, null, false);
			}

			isLast = false;
		} else {
			// An empty or missing page ends paging under the same footer rule.
			if (swipeMenuListView.getFooterViewsCount() == 0 && list.size() > 4) {
				swipeMenuListView.addFooterView(footView, null, false);
			}
			hasMore = false;
			isLast = false;
		}

	}

	@Override
	public void onCreateBody() {
		mQueue = Volley.newRequestQueue(getActivity());
		request(mPage);

		addActivity(getActivity());
	}

	/**
	 * Nothing was registered in onCreateBody, so there is nothing to unregister here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {

		list_no = (TextView) getView().findViewById(R.id.new_comment_list_no);
		// No swipe menu creator or menu click listener is set, so rows offer no delete action.
		swipeMenuListView = (SwipeMenuListView) getView().findViewById(R.id.new_commodity_management_listview);

	}

	@Override
	public void initListener() {

		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		swipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ToastUtil.show(getActivity(), position + " long click");
				return false;
			}
		});

		swipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same trigger as the experience list: the list must be idle with its last item
				// visible, no load in progress, and hasMore true.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isLast) {
							if (hasMore) {
								isLast = true;
								mPage++;
								request(mPage);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public int contentViewID() {
		return R.layout.fragment_special_layout;
	}

}
