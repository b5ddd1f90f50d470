/*
 * Shows the collection folders of the user whose id comes from the "_id" extra of the host
 * activity's intent, fetched one page at a time by GET. Tapping a row opens ExperienceViewActivity
 * with that folder. onCreateBody requests page 1, and each reply with status 0 goes to
 * initResponseData, which appends folder_list to collectList and builds the adapter on page 1.
 * When scrolling stops on the last row, the next page is requested, but only if isLast is false
 * and hasMore is true. isLast blocks repeat triggers while a page is pending, and hasMore ends
 * paging after an empty or missing page.
 */
package com.solvonex.m.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.im.view.swipemenulistview.SwipeMenuListView;
import com.solvonex.m.ExperienceViewActivity;
import com.solvonex.m.R;
import com.solvonex.m.adapter.NPrivateAtlasAdapter;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.CollectListEntity;
import com.solvonex.m.entity.CollectListInfo;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NPrivateAtlasTab extends BaseFragment{
	
	private List<CollectInfo> collectList;
	private NPrivateAtlasAdapter mAdapter;
	private SwipeMenuListView swipeMenuListView;
	private TextView list_no;
	/**
	 * True while a next-page request is pending; the scroll listener sets it and every reply path
	 * clears it.
	 */
	private boolean isLast=false;
	/**
	 * Starts false, so scroll paging stays off until a non-empty page has arrived.
	 */
	private boolean hasMore=false;
	private int mPage=1;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private String _id=null;
	/**
	 * Holds total from the last reply, or 0 when that reply had no data.
	 */
	private int totalCount = 0;
	
	@Override
	public void onCreateBody() {
		mQueue = Volley.newRequestQueue(getActivity());
		mImageLoader = new ImageLoader(mQueue,new BitmapCache() );
		collectList=new ArrayList<CollectInfo>();
		_id=getActivity().getIntent().getStringExtra("_id");
		request(_id,mPage);
		addActivity(getActivity());
	}
	@Override
	public void initView() {
		list_no = (TextView) getView().findViewById(R.id.new_comment_list_no);
		swipeMenuListView = (SwipeMenuListView)getView().findViewById(R.id.new_commodity_management_listview);
	}
	@Override
	public void initListener() {
		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes collectList directly, so rows must stay in the order the pages
				// were appended.
				CollectInfo collectInfo = collectList.get(position);
		         Intent intent = new Intent(getActivity(), ExperienceViewActivity.class);
		         intent.putExtra("collect_info", collectInfo);
		         getActivity().startActivity(intent);
			}
		});
		swipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			//滚动状态
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滑到底部，自动加载
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
					// getCount includes footer views, so once the footer exists the last visible
					// position must be the footer row.
					if(view.getLastVisiblePosition() == view.getCount()-1){  
						if(!isLast && hasMore){
							isLast = true;
							mPage++;
							request(_id, mPage);
						}
					}  
				} 
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void request(String uid, int page) {
		String url = "http://api.m.homedecor.example/api/user_collect_folder";
		// page and uid are appended as query parameters; a missing extra makes uid null, which
		// string concatenation writes as "null".
		url += "?page=" + page;
		url += "&uid=" + uid;
		FastJsonRequest<CollectListEntity> fastJson = new FastJsonRequest<CollectListEntity>(url,CollectListEntity.class,
				new Response.Listener<CollectListEntity>() {
					@Override
					public void onResponse(CollectListEntity response) {
						if(response.status == 0){
							initResponseData(response.data);
						}else{
							ToastUtil.show(getActivity(), "获取失败！");
							// Only isLast is cleared here; mPage keeps the value the scroll
							// listener raised it to.
							isLast = false;
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						isLast = false;
						// Undoes the scroll listener's increment, so the next scroll to the bottom
						// retries the same page.
						if (mPage > 1) {
							mPage--;
						}
					}
				});
		mQueue.add(fastJson);
	}

	private void initResponseData(CollectListInfo data) {
		list_no.setVisibility(View.GONE);
		totalCount = data != null ? data.total : 0;
		List<CollectInfo> folder_list = data != null ? data.folder_list : null;
		if(data != null && folder_list != null && folder_list.size() != 0){
			if(mPage == 1){
				if(folder_list.size() > 0){
					collectList.addAll(folder_list);
					mAdapter = new NPrivateAtlasAdapter(getActivity(), collectList,mImageLoader);
					swipeMenuListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}else{
	    			list_no.setVisibility(View.VISIBLE);
	    			ToastUtil.show(getActivity(), "暂无收藏！");
	    		}
	    		isLast = true;
			}else{
				collectList.addAll(folder_list);
				mAdapter.notifyDataSetChanged();
	    		isLast = true;
			}
			// Example: total 12 after three pages of 4 makes 12 equal 12. The end footer is then
			// added, if it is not already there and more than 4 folders are shown.
			if(data.total == collectList.size()){
				if(swipeMenuListView.getFooterViewsCount() == 0 && collectList.size() > 4){
					swipeMenuListView.addFooterView(footView, null, false);
				}
			}
			// hasMore stays true after any non-empty page, so paging goes on until a page comes
			// back empty, even after total is reached.
			isLast = false;
			hasMore = true;
		}else{
			// An empty or missing page ends paging and adds the end footer under the same size
			// rule.
			if(swipeMenuListView.getFooterViewsCount() == 0 && collectList.size() > 4){
				swipeMenuListView.addFooterView(footView, null, false);
			}
			hasMore = false;
			isLast = false;
		}
	}
	@Override
	public int contentViewID() {
		return R.layout.fragment_special_layout;
	}


}
