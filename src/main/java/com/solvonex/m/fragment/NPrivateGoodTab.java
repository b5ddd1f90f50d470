/*
 * Lists liked items from a POST endpoint in pages of 5, paging when scrolling stops on the last
 * row. request sends type "item", the page and size "5". Replies with errno 0 go to
 * initResponseData, which appends them to list and builds the adapter on page 1. Paging stops once
 * a reply has has_next false or an empty list. isLast blocks a second scroll trigger while a page
 * is pending, and every failure path lowers mPage back so the page is retried.
 */
package com.solvonex.m.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.im.view.swipemenulistview.SwipeMenuListView;
import com.solvonex.m.R;
import com.solvonex.m.adapter.NPrivateGoodAdapter;
import com.solvonex.m.entity.NPrivateGoodEntity;
import com.solvonex.m.entity.NPrivateGoodInfo;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NPrivateGoodTab extends BaseFragment{

	private SwipeMenuListView swipeMenuListView;
	private NPrivateGoodAdapter mAdapter;
	private TextView list_no;
	private List<NPrivateGoodInfo> list = new ArrayList<NPrivateGoodInfo>();
	private boolean isLast = false;
	private boolean hasMore = false;
	private int mPage = 1;
	private RequestQueue mQueue;
	
	/**
	 * page equals mPage, which the scroll listener has already raised for every page after the
	 * first.
	 */
	private void request(final int page) {
		String url = "http://api.city.homedecor.example/like/like_obj_list";
		// type, page and size are put into the map passed to FastJsonRequest together with the
		// POST method.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("type", "item");
		headers.put("page",page+"");
		headers.put("size","5");
		FastJsonRequest<NPrivateGoodEntity> fastJson = new FastJsonRequest<NPrivateGoodEntity>(Request.Method.POST,url,NPrivateGoodEntity.class,headers,
				new Response.Listener<NPrivateGoodEntity>() {
					@Override
					public void onResponse(NPrivateGoodEntity response) {
						if(response.errno == 0){
							initResponseData(response.data);
						}else{
							// Undoes the scroll listener's increment, so the same page is asked
							// for again on the next scroll to the bottom.
							if (mPage > 1) mPage--;
							isLast = false;
							ToastUtil.show(getActivity(), "获取失败！");
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mPage > 1) mPage--;
						isLast = false;
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}
	
	private void initResponseData(NPrivateGoodEntity.NPrivateGoodInfos data) {
		// A new ImageLoader is built for each reply, but only the one made for page 1 is handed to
		// the adapter.
		ImageLoader mImageLoader = new ImageLoader(mQueue, new BaseFragment.BitmapCache());
		list_no.setVisibility(View.GONE);
		if(data != null && data.list != null && data.list.size() != 0){
			if(mPage == 1){
				if(data.list.size() > 0){
					list.addAll(data.list);
					mAdapter = new NPrivateGoodAdapter(getActivity(), list,mImageLoader);
					swipeMenuListView.setAdapter(mAdapter);
				}else{
	    			list_no.setVisibility(View.VISIBLE);
	    			ToastUtil.show(getActivity(), "暂无收藏！");
	    		}
	    		isLast = true;
			}else{
				list.addAll(data.list);
				mAdapter.notifyDataSetChanged();
	    		isLast = true;
			}
			// Here hasMore follows the server's has_next. Example: if page 3 arrives with has_next
			// false, hasMore becomes false and no page 4 is requested.
			hasMore = data.has_next;
			if(!hasMore){
				// list.size() > 4 means at least one full page of 5, so the end footer is skipped
				// for short lists; the count check keeps it to one footer.
				if(swipeMenuListView.getFooterViewsCount() == 0 && list.size() > 4){
					swipeMenuListView.addFooterView(footView, null, false);
				}
			}
			isLast = false;
		}else{
			// An empty or missing page also ends paging and adds the end footer under the same
			// rule.
			if(swipeMenuListView.getFooterViewsCount() == 0 && list.size() > 4){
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
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void initView() {
		list_no = (TextView) getView().findViewById(R.id.new_comment_list_no);
		swipeMenuListView = (SwipeMenuListView)getView().findViewById(R.id.new_commodity_management_listview);
	}
	@Override
	public void initListener() {
		swipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
					// Fires only when the last row, the footer row once it is added, is visible
					// after scrolling stops.
					if(view.getLastVisiblePosition() == view.getCount()-1){  
						if(!isLast && hasMore){
							isLast = true;
							mPage++;
							request(mPage);
						}
					}  
				} 
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public int contentViewID() {
		return R.layout.fragment_special_layout;
	}
	
	
	
	
}
