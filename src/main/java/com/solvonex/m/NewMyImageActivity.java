/*
 * Shows one user's collect folders in a paged grid: either the signed-in user's, with the uid
 * taken from JApplication, or the user passed in the intent, as chosen by the "falg" extra.
 * onCreateBody builds the Volley queue, the image loader and an adapter over collectList, then
 * requests page 1. The scroll listener asks for the next page when the grid comes to rest on its
 * last cell. The response callback appends to or refills the list and clears the loading flags,
 * and the error callback steps the page number back.
 */
package com.solvonex.m;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.UserAlbumAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.CollectListEntity;
import com.solvonex.m.entity.CollectListInfo;
import com.solvonex.m.entity.UserInfo;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心的图片
 * @deprecated 不要了
 */
@Deprecated
public class NewMyImageActivity extends BaseActivity{

	 private ImageLoader mImageLoader;
	 private RequestQueue mQueue;
	/**
	 * True while a page request is in flight, so the scroll listener sends no second one; both
	 * callbacks clear it.
	 */
	protected boolean isLastRequest;
	protected int piclibTotal;
	 protected List<CollectInfo> collectList; 
	 protected UserAlbumAdapter expListAdapter;
	 /**
	  * Overwritten in onCreateBody from the intent, which defaults to false when the extra is
	  * missing, so the initializer value is never read.
	  */
	 private boolean falg = true;
	 /**
	  * One-based page number; it is incremented before a request and decremented when that request
	  * fails.
	  */
	 private int piclib_page = 1;
	 private UserInfo userInfo;
	 /** 判断是否需要重置collectList */
	 private boolean shouldReset = false;
	 private TextView loadingMore;
	 private TextView view_title;
	 private GridView piclibLv;
	 private TextView list_no;
	 /**
	  * 是否还有更多
	  */
	 private boolean hasMore = false;
	@Override
	public int contentViewID() {
		 return R.layout.new_my_image;
	}

	@Override
	public void initView() {
		view_title = (TextView) findViewById(R.id.view_header_title_txt);
		piclibLv = (GridView) findViewById(R.id.user_page_piclib_nlv);
		loadingMore = (TextView) findViewById(R.id.lodingMore);
		list_no = (TextView) findViewById(R.id.new_comment_list_no);
	}

	@Override
	public void initListener() {
		piclibLv.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				if (scrollState == SCROLL_STATE_IDLE) { // 判断滚动到底部
		            // Bottom test: with 20 cells, the grid is at the bottom when the last visible
		            // position is 19.
		            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
		        		
		        		// A next page is requested only when none is pending and the last response
		        		// said more may exist.
		        		if(!isLastRequest && hasMore){
		        			isLastRequest = true;
		        			piclib_page = piclib_page + 1;
		        			if(falg){
		        				requestPicLib(JApplication.userDataInfo.user_info.uid);
		        			}else{
		        				requestPicLib(userInfo.uid);
		        			}
		        			loadingMore.setVisibility(View.VISIBLE);
		        		}
		        		else if(!hasMore){
		        			ToastUtil.show(context, R.string.no_more);
		        		}
		            	
		            }
		        }
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
					
					
			}
		});
		
	}

	@Override
	public void onCreateBody() {
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		// With "falg" absent or false, the "userInfo" extra must be present, because
		// requestPicLib(userInfo.uid) reads it.
		falg = getIntent().getBooleanExtra("falg", false);
		view_title.setVisibility(View.VISIBLE);
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		collectList = new ArrayList<CollectInfo>();
		expListAdapter = new UserAlbumAdapter(this, collectList, mImageLoader);
		piclibLv.setAdapter(expListAdapter);
		if(falg){
			view_title.setText(getResources().getString(
					R.string.new_per_center_image));
			requestPicLib(JApplication.userDataInfo.user_info.uid);
		}else{
			view_title.setText(getResources().getString(
					R.string.new_his_center_image));
			requestPicLib(userInfo.uid);
		}
		
	}

	/**
	 * 获取图集并展示
	 * @param uid
	 */
	void requestPicLib(String uid) {
		String url = "http://api.m.app.example/api/user_collect_folder";
		url += "?page=" + piclib_page;
		url += "&uid=" + uid;
		
		FastJsonRequest<CollectListEntity> fastJson = new FastJsonRequest<CollectListEntity>(url,	
				CollectListEntity.class, new Response.Listener<CollectListEntity>() {

					@Override
					public void onResponse(CollectListEntity response) {
						list_no.setVisibility(View.GONE);
						CollectListInfo cli = response.data;
						piclibTotal = cli.total;
						// Later pages are appended, and hasMore becomes false once a page returns
						// no folders, which stops further scroll requests.
						if (piclib_page != 1) {
							isLastRequest = true;
							if(cli != null ){
								if(cli.folder_list != null && cli.folder_list.size()>0 ){
									hasMore = true;
								}else{
									hasMore = false;
								}
							}
							if(cli.folder_list != null){
								for(CollectInfo ci:cli.folder_list){
									collectList.add(ci);
									isLastRequest = false;
								}
							}
							expListAdapter.notifyDataSetChanged();
						} else {
							// The first page assumes more may exist, so the first scroll to the
							// bottom asks for page 2.
							hasMore = true;
							
							// While shouldReset is false, a non-null first page is appended;
							// otherwise the list is cleared and an empty page shows the no-data
							// view.
							if (!shouldReset && cli.folder_list != null) {
								collectList.addAll(cli.folder_list);
							} else {
								collectList.clear();
								if(cli.folder_list == null || cli.folder_list.size() == 0){
									ToastUtil.show(context, "暂无数据！");
									list_no.setVisibility(View.VISIBLE);
								}else{
									collectList.addAll(cli.folder_list);
								}
							}
							expListAdapter.notifyDataSetChanged();
						}
						isLastRequest = false;
						loadComplete();
						loadingMore.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				isLastRequest = false;
				// Example: if page 3 fails, the number goes back to 2, so the next scroll to the
				// bottom asks for 3 again.
				if (piclib_page > 1) {
					piclib_page--;
				}
				loadingMore.setVisibility(View.GONE);
				loadComplete();
			}
		});
		mQueue.add(fastJson);

	}
	
	
	SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			
			
		}
	};
}
