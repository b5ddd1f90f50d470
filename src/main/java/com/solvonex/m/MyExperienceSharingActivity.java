/*
 * Shows a paged list of experience entries fetched by POST, either the current user's own entries
 * (falg true, no uid sent) or another user's (uid taken from the intent's userInfo). In the
 * owner's view each row gets a swipe menu: edit opens the upload screen, and delete calls the
 * server and then removes the row locally. The owner's view also has a dismissible prompt whose
 * dismissal is kept in shared preferences. request() sends the current page, and addDate appends
 * the results and recomputes hasMore. Scrolling to the last row loads the next page, and a
 * broadcast receiver, registered in onCreateBody and unregistered in onDestroy, either replaces
 * the last tapped row or reloads from page 1.
 */
package com.solvonex.m;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.im.view.swipemenulistview.SwipeMenu;
import com.solvonex.im.view.swipemenulistview.SwipeMenuCreator;
import com.solvonex.im.view.swipemenulistview.SwipeMenuItem;
import com.solvonex.im.view.swipemenulistview.SwipeMenuListView;
import com.solvonex.im.view.swipemenulistview.SwipeMenuView;
import com.solvonex.m.adapter.ExperienceChannelAdapter;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.entity.NExperienceEntity;
import com.solvonex.m.entity.UserInfo;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyExperienceSharingActivity extends BaseActivity {
	/**
	 * The initializer is always overwritten in initView by the intent extra, which falls back to
	 * false when the extra is absent.
	 */
	private boolean falg = true;
	private TextView titleView;
	private ImageView uploadImageView;
	private ImageView closeImageView;
	private RelativeLayout closeLayout;
	
	private TextView list_no;
	private TextView loadingMore;//加载更多数据 
	
	private ExperienceChannelAdapter ecaAdapter;
	private List<ExperienceInfo> listData;
	private SwipeMenuListView swipeMenuListView;
	
	private RequestQueue mQueue;
	private UserInfo userInfo;
	
	/**
	 * This is the 1-based page number sent with every request. It is incremented before each
	 * load-more and reset to 1 on refresh.
	 */
	private int page = 1;
	/**
	 * Set from the last successful page: true while current_page < total_page, otherwise false.
	 */
	private boolean hasMore = false;
	/**
	 * This flag blocks a second load-more while one is in flight. It is cleared in addDate, on a
	 * nonzero errno, and on a network error.
	 */
	private boolean isLastRequest =false; 
	/**
	 * Index of the last tapped row, which the receiver replaces with the updated entry; it stays 0
	 * until a row is tapped.
	 */
	private int mPsition;
	
	@Override
	public int contentViewID() {
		return R.layout.my_experience_sharing;
	}

	@Override
	public void initView() {
		// userInfo is read only in request, and only when falg is false.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		falg = getIntent().getBooleanExtra("falg", false);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		titleView = (TextView) findViewById(R.id.view_header_title_txt);
		uploadImageView = (ImageView) findViewById(R.id.my_experience_sharing_upload);
		closeImageView = (ImageView) findViewById(R.id.my_experience_sharing_close_image);
		closeLayout = (RelativeLayout)findViewById(R.id.my_experience_sharing_ts_txt_layout);
		
		list_no = (TextView)findViewById(R.id.new_comment_list_no);
		loadingMore = (TextView)findViewById(R.id.lodingMore);
		
		swipeMenuListView = (SwipeMenuListView)findViewById(R.id.my_experience_sharing_listView);
		listData = new ArrayList<ExperienceInfo>();
		
		ImageLoader mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		ecaAdapter = new ExperienceChannelAdapter(context, listData,mImageLoader);
		ecaAdapter.setMySharingFlag(true);
		swipeMenuListView.setAdapter(ecaAdapter);
		
		// Only the owner's view gets swipe menus; other users' lists also hide the prompt and the
		// upload button.
		if(falg){ //判断是否是自己认证本人
			// Create的事件
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create "edit" item
					SwipeMenuItem editItem = new SwipeMenuItem(
							getApplicationContext());
					editItem.setBackground(R.color.edit_btn_bg);
					// At display density 2, dp2px(90) gives 180 pixels.
					editItem.setWidth(dp2px(90));
					editItem.setTitle("编辑");
					editItem.setTitleSize(18);
					editItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(editItem);

					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getApplicationContext());
					deleteItem.setBackground(R.color.all_page_bg);
					deleteItem.setWidth(dp2px(90));
					deleteItem.setTitle("删除");
					deleteItem.setTitleSize(18);
					deleteItem.setTitleColor(getResources().getColor(R.color.store_details_green_color));
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			swipeMenuListView.setMenuCreator(creator);
		}else{
			closeLayout.setVisibility(View.GONE);
			uploadImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListener() {
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storing 1 makes onCreateBody keep the prompt hidden on later visits.
				SharedPrefenceUtil.insertInt(getApplicationContext(), "sharing_prompt", 1);
				closeLayout.setVisibility(View.GONE);
			}
		});
		uploadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ExperienceUploadActivity.class);
				intent.putExtra("createFlag", true);
				startActivity(intent);
			}
		});
		
		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(SwipeMenuView view, int position,
					SwipeMenu menu, int index) {
				// The index follows the order in which the creator added the items: 0 is edit, 1
				// is delete.
				switch (index) {
                case 0:
                    // edit
                	editOnClick(position);
                    break;
                case 1:
                    // delete
                	deleteRequest(position);
                    break;
            }
				return false;
			}
		});
		swipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}
			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
		swipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
		
		swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This is recorded before the detail screen opens, so a later broadcast can write
				// the edited entry back into the same row.
				mPsition = position;
				ExperienceInfo experienceInfo = listData.get(position);
				Intent intent = new Intent(context, ExperienceDetailsActivity.class);
				intent.putExtra("experienceInfo", experienceInfo);
				startActivity(intent);
			}
		});
		//ListView滚动到底部加载更多
		swipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// 当不滚动时
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							// 判断是否滚动到底部
							if (view.getLastVisiblePosition() == view.getCount() - 1) {
								//加载更多功能的代码 
								if(!isLastRequest && hasMore){
									// The flag is set before page++ and request(), so further idle
									// events arriving before the response do not queue duplicate
									// pages.
									isLastRequest = true;
									page++;
									request();
									loadingMore.setVisibility(View.VISIBLE);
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

	@Override
	public void onCreateBody() {
		if(falg){
			titleView.setText("上传的经验");
			// The stored value is 0 until the close image is tapped, so the prompt shows only
			// until the user dismisses it.
			int sharing_prompt = SharedPrefenceUtil.getInt(getApplicationContext(),
					"sharing_prompt", 0);
			if(sharing_prompt != 0){
				closeLayout.setVisibility(View.GONE);
			}else{
				closeLayout.setVisibility(View.VISIBLE);
			}
		}else{
			titleView.setText(getResources().getString(R.string.new_his_center_list_btn));
		}
		//注册监听器
		IntentFilter intentFilter = new IntentFilter("RECEIVER_EXPERIENCE_DETAILS");
		registerReceiver(sBroadcastReceiver, intentFilter);
		// The receiver is registered before the first load, so a refresh broadcast cannot arrive
		// while unregistered.
		request();
	}
	
	private BroadcastReceiver sBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if(intent.hasExtra("experienceInfo")){
					Object experienceInfo = intent.getSerializableExtra("experienceInfo");
					// The type and range checks leave the list unchanged when the extra is not an
					// ExperienceInfo or mPsition is no longer a valid index, for example after
					// rows were cleared.
					if(experienceInfo instanceof ExperienceInfo
							&& mPsition >= 0 && mPsition < listData.size()){
						listData.set(mPsition, (ExperienceInfo)experienceInfo);
						ecaAdapter.notifyDataSetChanged();
					}
				}
				if(intent.hasExtra("refresh")){
					boolean refresh = intent.getBooleanExtra("refresh", false);
					if(refresh){
						// A refresh empties the list and sets page back to 1 before requesting, so
						// the first page is fetched again from scratch.
						listData.clear();
						ecaAdapter.notifyDataSetChanged();
						page =1;
						request();
					}
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sBroadcastReceiver);//销毁
	};
	
	/**
	 * @Title: addDate
	 * @Description: 添加数据列表集合
	 * @param response
	 * @return void
	 */
	private void addDate(NExperienceEntity response) {
		loadComplete();
		list_no.setVisibility(View.GONE);
		isLastRequest =false; 
		// The empty notice appears only when page 1 brings no list; a later page without a list
		// just adds nothing.
		if(page == 1 && (response == null || response.data == null|| response.data.list == null)){
			ToastUtil.show(context,"暂无经验！");
			list_no.setVisibility(View.VISIBLE);
		}
		if(response != null && response.data != null){
			NExperienceEntity.NExperience data = response.data;
			if(data.list != null){
				listData.addAll(data.list);
				ecaAdapter.notifyDataSetChanged();
				// For example, current_page 2 of total_page 3 keeps hasMore true. Page 3 of 3 sets
				// it false and, when more than 4 rows are loaded, adds the footer once; the footer
				// count check keeps a second footer from being added.
				if(data.current_page < data.total_page){
					hasMore = true;
				}else{ 
					if(swipeMenuListView.getFooterViewsCount() == 0 && listData.size()>4){
						swipeMenuListView.addFooterView(footView,null,false);
					}
					hasMore = false;
				}
			}
		}
		loadingMore.setVisibility(View.GONE);
	}
	
	private void request() {
		String url = "http://m.exp.app.example/solu/mylist";
		HashMap<String, String> mMap = new HashMap<String, String>();
		if(!falg){
			// Without falg the server is told whose entries to return; the owner's request omits
			// uid.
			mMap.put("uid", userInfo.uid);
		}
		mMap.put("page", String.valueOf(page));
		FastJsonRequest<NExperienceEntity> fastJson = new FastJsonRequest<NExperienceEntity>(
				Method.POST, url, NExperienceEntity.class, mMap,
				new Response.Listener<NExperienceEntity>() {
					@Override
					public void onResponse(NExperienceEntity response) {
						// Only errno 0 reaches addDate; any other errno just clears the in-flight
						// flag so a later scroll can request again.
						if (response.errno == 0) {
							addDate(response);
						} else {
							isLastRequest = false;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						isLastRequest = false;
					}
				});
		mQueue.add(fastJson);
	}
	
	private void deleteRequest(final int position) {
		String url = "http://m.exp.app.example/solu/del";
		HashMap<String, String> mMap = new HashMap<String, String>();
		// The item is looked up by position when the request is built, and that item is removed
		// on success.
		final ExperienceInfo item = listData.get(position);
		mMap.put("so_id", item.so_id);
		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(
				Method.POST, url, NBaseEntity.class, mMap,
				new Response.Listener<NBaseEntity>() {
					@Override
					public void onResponse(NBaseEntity response) {
						if (response.errno == 0) {
							showToast("经验删除成功！");
							// The entry captured when the request was built is removed, not
							// whatever row sits at that position when the response arrives.
							listData.remove(item);
							ecaAdapter.notifyDataSetChanged();
							// Deleting the last row also removes any footer and shows the
							// empty-list notice.
							if(listData.size() == 0){  //判断集合长度
								if(swipeMenuListView.getFooterViewsCount() != 0){
									swipeMenuListView.removeFooterView(footView);
								}
								list_no.setVisibility(View.VISIBLE);
							}
						} else {
							showToast("经验删除失败！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}
	
	 /**
	  * @Title: editOnClick 
	  * @Description: 编辑按钮 
	  * @param position
	  * @return void
	  */
	private void editOnClick(int position) { 
		ExperienceInfo experienceInfo = listData.get(position);
		Intent intent = new Intent(getApplicationContext(), ExperienceUploadActivity.class);
		intent.putExtra("experienceInfo", experienceInfo);
		// This passes the row's entry with createFlag false, whereas the upload button opens the
		// same screen with createFlag true and no entry.
		intent.putExtra("createFlag", false);
		startActivity(intent);
	}
	
	private int dp2px(int dp) {
		// applyDimension scales dp by the display density, and the int cast truncates any
		// fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
}
