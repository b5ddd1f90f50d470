/*
 * Shows a grid of gallery pictures that can be filtered by four tag dimensions and loads more
 * pages as needed. Startup asks the server for the filter tag data, sending the cached version, or
 * falls back to the cached copy; initBaseData then builds the four dropdown lists and requests
 * page 1. initMapData either replaces the grid (page 1) or appends to it. The next page is
 * requested on scroll-to-end, on any mHandler message or on the LOAD_NEXT_PAGE_RECEIVER broadcast,
 * and isLastRequest keeps these from overlapping. Picking a filter or pulling to refresh restarts
 * at page 1.
 */
package com.solvonex.m.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.BaseActivity;
import com.solvonex.m.BrowseImageActivity;
import com.solvonex.m.R;
import com.solvonex.m.adapter.FilterBaseDataAdapter;
import com.solvonex.m.adapter.MapDepotAdapter;
import com.solvonex.m.entity.FilterAllDataEntity;
import com.solvonex.m.entity.FilterAllMapEntity;
import com.solvonex.m.entity.FilterBaseInfo;
import com.solvonex.m.entity.FilterDataEntity;
import com.solvonex.m.entity.FilterMapEntity;
import com.solvonex.m.entity.FilterMapInfo;
import com.solvonex.m.entity.TagInfo;
import com.solvonex.m.entity.VersionEntity;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GalleryTab extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static so that onItemClick can pass it to BaseActivity.pic_list; replaced on page 1 and
	 * appended on later pages, always in step with urls so index i of both is the same picture.
	 */
	public static List<FilterMapInfo> pic_list;
	/**
	 * Relative image paths built as first two md5 chars, a slash, md5, a dot and ext; for md5
	 * "ab12" and ext "jpg" the entry is "ab/ab12.jpg". The adapter holds this same list, so
	 * appends show after notifyDataSetChanged.
	 */
	ArrayList<String> urls;
	private MapDepotAdapter maodepotAdapter;
	private PopupWindow pop;
	private String URL_MAPDEPOT_TUKUDATA;
	/**
	 * Filled in initBaseData just before the first map request and reused by every later page URL.
	 */
	private String uid;
	private TextView loadingMore;
	//基础数据
	private VersionEntity dimdatas;
	//地图数据
	private FilterMapEntity mapdatas;
	private SwipeRefreshLayout swipeLayout;
	private IntentFilter mFilter;
	private LoadNextPageBroadcastReceiver receiver;
	/**
	 * Action of the broadcast that LoadNextPageBroadcastReceiver turns into a next-page request.
	 */
	public static final String LOAD_NEXT_PAGE_RECEIVER = "com.solvonex.m.loadNextPageMapDepot";
	/**
	 * Sent after each status-0 map response that arrives while the fragment still has an activity.
	 */
	public static final String LOAD_NEXT_PAGE_DONE_RECEIVER = "com.solvonex.m.loadNextPageMapDepot.done";
	
	/**
	 * 图库对应类型
	 */
	private RelativeLayout spin_zone
						  ,spin_pattern
						  ,spin_style
						  ,spin_color;
	
	/**
	 * Arrow icons that switch to "up" while a header's popup is open; onDismissListener resets all
	 * four.
	 */
	private ImageView spin_zone_iv
					  ,spin_pattern_iv
					  ,spin_style_iv
					  ,spin_color_iv;
	

	/**
	 * GridView对象
	 */
	private GridView gridView; 
	/** 空间的值*/
	private String zone = null;
	/** 格调的值*/
	private String pattern = null;
	/** 风格的值*/
	private String style = null;
	/** 颜色的值*/
	private String color = null;
	/** 空间列表**/
	private ArrayList<String> zoneList = new ArrayList<String>();
	/** 格调列表**/
	private ArrayList<String> patternList = new ArrayList<String>();
	/** 风格列表**/
	private ArrayList<String> styleList = new ArrayList<String>();
	/** 颜色列表**/
	private ArrayList<String> colorList = new ArrayList<String>();
	/**临时列表**/
	private ArrayList<String> clickList = new ArrayList<String>();
	/** Intent传递过来的风格类型**/
	private TagInfo tagInfo;
	/**
	 * One-based page number; raised before each next-page request, lowered again by
	 * onMapRequestFailed, and reset to 1 by a filter change or refresh.
	 */
	int page = 1;
	/** 是否有请求正在进行*/
	protected boolean isLastRequest = false;

	protected boolean isLast = false;

	/**
	 * Total count string from the page-1 response; the scroll listener stops paging once pic_list
	 * reaches it, and "0" shows no_content.
	 */
	private String totalCount;
	/** 找不到酷图的提醒**/
	private TextView no_content;
	
	
	/**
	 * SharedPreferences key for the filter tag data JSON, whose version is sent on the next start.
	 */
	private final String MAPBASEDATA="map_base_data";
	/**
	 * SharedPreferences key for the page-1 map response JSON; later pages are not stored.
	 */
	private final String MAPDATA="map_data";
	
	private GridView popGridView;
	/**
	 * Header last pressed; the popup item listener reads its id to decide which filter to change
	 * and writes the label into its spin_tv.
	 */
	private View popAnchor;
	
	private ImageLoader mImageLoader;
	/**
	 * Created in onCreateBody and stopped in onDestroy; both the JSON requests and the image
	 * loader use it.
	 */
	private RequestQueue mQueue;
	
	/**
	 * Static so other code can post to it; the message content is ignored, and any message loads
	 * the next page unless a request is running.
	 */
	public static Handler mHandler;//加载下一页
	
	@Override
	public int contentViewID() {
		return R.layout.new_mapdepot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// BaseFragment runs initView, initListener and onCreateBody.
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			// Optional tag from the hosting activity; initBaseData uses it to preselect the style
			// filter.
			tagInfo = (TagInfo) intent.getSerializableExtra("tagInfo");
		}
		receiver = new LoadNextPageBroadcastReceiver();//注册广播
		mFilter = new IntentFilter(LOAD_NEXT_PAGE_RECEIVER);
		getActivity().getApplicationContext().registerReceiver(receiver, mFilter);
	}

	@Override
	public void initView() {
		getView().findViewById(R.id.lin_sort).setVisibility(View.VISIBLE);
		no_content = (TextView) getView().findViewById(R.id.new_mapdepot_no_content);
		spin_zone = (RelativeLayout) getView().findViewById(R.id.spin_zone);
		spin_pattern = (RelativeLayout) getView().findViewById(R.id.spin_pattern);
		spin_style = (RelativeLayout) getView().findViewById(R.id.spin_style);
		spin_color = (RelativeLayout) getView().findViewById(R.id.spin_color);
		
		spin_zone_iv = (ImageView) getView().findViewById(R.id.spin_zone_iv);
		spin_pattern_iv = (ImageView) getView().findViewById(R.id.spin_pattern_iv);
		spin_style_iv = (ImageView) getView().findViewById(R.id.spin_style_iv);
		spin_color_iv = (ImageView) getView().findViewById(R.id.spin_color_iv);
		
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
        // The fragment itself is the refresh listener, so a pull calls onRefresh below.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.holo_red_light, 
                R.color.holo_green_light, 
                R.color.holo_blue_bright, 
                R.color.holo_orange_light);
		gridView = (GridView) getView().findViewById(R.id.m_gv);
		 loadingMore = (TextView) getView().findViewById(R.id.lodingMore);
		 
		
	}

	@Override
	public void initListener() {
		spin_zone.setOnClickListener(this);
		spin_pattern.setOnClickListener(this);
		spin_style.setOnClickListener(this);
		spin_color.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // All four checks must hold: scrolling stopped, last cell visible, no request
                // running, and fewer pictures than the total. With 40 loaded and totalCount "45" a
                // page is requested; at 45 it is not.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !isLastRequest
                        && pic_list.size() < Integer.valueOf(totalCount)
                        ) {

                	// Raised before the URL is built; if the request fails onMapRequestFailed
                	// rolls it back so the same page is asked for again.
                	page++;
                	String firstUrl = NetImageUtil.createMapDepotFilterUrl(zone, pattern, style, color, page, uid);
                	requestForMapData(firstUrl);
                	loadingMore.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreateBody() {
		loading();
		mQueue = Volley.newRequestQueue(mContext);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// If nothing is cached, or the cached base data has no version, an empty version is sent.
		VersionEntity dataVersionEntity = JSON.parseObject(SharedPrefenceUtil.getString(mContext, MAPBASEDATA), VersionEntity.class);
		if (dataVersionEntity!=null) {
			if (dataVersionEntity.version != null) {//本地数据的version不为空，按该版本请求基础数据
				requestForBaseData(dataVersionEntity.version);
			} else {
				requestForBaseData("");
			}
		}else {
			requestForBaseData("");
		}
		
		// Same gating and URL as the scroll listener, plus a toast.
		mHandler = new Handler(){//加载下一页
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(!isLastRequest){
					page++;
                	String firstUrl = NetImageUtil.createMapDepotFilterUrl(zone, pattern, style, color, page, uid);
                	requestForMapData(firstUrl);
					Toast.makeText(mContext, "加载更多数据…", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
	}

	/**
	 * 请求基础数据
	 * 1、请求数据成功且有数据，更新数据到本地，再读取数据
	 * 2、请求数据失败或无数据，从本地获取数据
	 * @param version
	 */
	private void requestForBaseData(String version) {
		FastJsonRequest<FilterAllDataEntity> fastJson = new FastJsonRequest<FilterAllDataEntity>("http://api.m.homedecor.example/api/base/idea_filter_data?version=" + version, 
																				FilterAllDataEntity.class, 
																				new Response.Listener<FilterAllDataEntity>() {
																					@Override
																					public void onResponse(FilterAllDataEntity filterAllDataEntity) {
																						if (filterAllDataEntity.status==0) {
																							// The inner data list holds the tag dimensions; the
																							// whole entity is stored so its version can be sent
																							// next time.
																							if (filterAllDataEntity.data.data!=null) {
																								dimdatas = filterAllDataEntity.data;
																								SharedPrefenceUtil.insertString(mContext, MAPBASEDATA, JSON.toJSONString(dimdatas));
																								//初始化基础数据
																								initBaseData(dimdatas);
																							}else {
																								getBaseDataFromSP();
																							}													
																						}else {
																							getBaseDataFromSP();
																						}
																					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Falls back to the cached copy as well; with nothing cached, no filter lists are
				// built and no map request is sent.
				loadError();
				error.printStackTrace();
				getBaseDataFromSP();
			}
		});
		// Lets Volley keep this response in its cache.
		fastJson.setShouldCache(true);
		mQueue.add(fastJson);
	}
	
	/**
	 * Clears the running flag so paging can try again and steps page back, never below 1; if page
	 * 3 fails, page becomes 2 and the next trigger asks for 3 again.
	 */
	private void onMapRequestFailed() {
		isLastRequest = false;
		if (page > 1) {
			page--;
		}
		loadingMore.setVisibility(View.GONE);
		swipeLayout.setRefreshing(false);
	}
	
	/**
	 * 请求图库数据
	 */
	private synchronized void requestForMapData(String url) {
		// This flag blocks duplicate page loads from the scroll listener, mHandler and the
		// receiver. It is cleared in initMapData once a response has been applied, or when the
		// request fails.
		isLastRequest = true;
		FastJsonRequest<FilterAllMapEntity> fastJson = new FastJsonRequest<FilterAllMapEntity>(url,
	    		 FilterAllMapEntity.class, new Response.Listener<FilterAllMapEntity>() {
						
			 		@Override
					public void onResponse(FilterAllMapEntity filterAllMapEntity) {
			 			// The data is applied only while the fragment has an activity; otherwise
			 			// the response is dropped.
			 			if (filterAllMapEntity.status==0) {
			 				Intent intent=new Intent();
							intent.setAction(LOAD_NEXT_PAGE_DONE_RECEIVER);
							if (getActivity()!=null) {
									getActivity().getApplicationContext().sendBroadcast(intent);
									initMapData(filterAllMapEntity);										
							}
						}		
						// A non-zero status is handled like a network error.
						if (filterAllMapEntity.status!=0) {
							onMapRequestFailed();
						}
						loadComplete();
					}
				}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					loadError();
					onMapRequestFailed();
				}
	    });
	    mQueue.add(fastJson);
	}
	
	/**
	 * Page 1 stores the response, takes the total and builds a new adapter; later pages append to
	 * pic_list and urls in the same order and refresh the existing adapter.
	 */
	private void initMapData(FilterAllMapEntity filterAllMapEntity) {		
		if (page==1) {
			SharedPrefenceUtil.insertString(mContext, MAPDATA, JSON.toJSONString(filterAllMapEntity));
			mapdatas = filterAllMapEntity.data;
			totalCount = mapdatas.total;
			pic_list = mapdatas.pic_list;
			//拼接url地址
			urls = new ArrayList<String>();
			for (int i = 0; i < mapdatas.pic_list.size(); i++) {					
				FilterMapInfo filterMapInfo = mapdatas.pic_list.get(i);
				urls.add(filterMapInfo.md5.substring(0, 2)+"/"+filterMapInfo.md5+"."+filterMapInfo.ext);
			}
			maodepotAdapter = new MapDepotAdapter(mContext, urls, mImageLoader);
			gridView.setAdapter(maodepotAdapter);
			swipeLayout.setRefreshing(false);	
		}else {
			// Held true while the append runs and cleared just below once both lists are updated.
			isLastRequest = true;			
			for (int i = 0; i < filterAllMapEntity.data.pic_list.size(); i++) {					
				FilterMapInfo filterMapInfo = filterAllMapEntity.data.pic_list.get(i);
					pic_list.add(filterMapInfo);
					urls.add(filterMapInfo.md5.substring(0, 2)+"/"+filterMapInfo.md5+"."+filterMapInfo.ext);
			}
			maodepotAdapter.notifyDataSetChanged();
		}
		isLastRequest = false;
		//找不到提示框的显示与隐藏
		if (Integer.valueOf(totalCount)==0) {
			no_content.setVisibility(View.VISIBLE);
		}else {
			no_content.setVisibility(View.GONE);
		}
		loadComplete();
		// loadingMore is shown only by the scroll listener, so this runs only for scroll-triggered
		// pages: it hides the notice and nudges the grid 50 pixels so the new rows start to show.
		if (loadingMore.getVisibility()!=View.GONE) {
			loadingMore.setVisibility(View.GONE);
			gridView.smoothScrollBy(50, 0);
			maodepotAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		
		// clickList is pointed at the pressed header's list so the popup listener can turn a
		// position back into its label.
		popAnchor=v;
		switch (v.getId()) {
		case R.id.spin_zone://空间筛选
			clickList=zoneList;
			creatPullDownMenu(zoneList, v);
			spin_zone_iv.setImageResource(R.drawable.azq_up_arrows);
			
			break;
		case R.id.spin_pattern://格调筛选
			clickList=patternList;
			creatPullDownMenu(patternList, v);
			spin_pattern_iv.setImageResource(R.drawable.azq_up_arrows);
			break;
		case R.id.spin_style:
			clickList=styleList;
			creatPullDownMenu(styleList, v);
			spin_style_iv.setImageResource(R.drawable.azq_up_arrows);
			break;
		case R.id.spin_color:
			clickList=colorList;
			creatPullDownMenu(colorList, v);
			spin_color_iv.setImageResource(R.drawable.azq_up_arrows);
		}
	}	
	
	 /**
	  * Each header passes its last chosen position to the adapter; the final else covers the
	  * colour header. The background drawable together with outside touch lets a tap outside the
	  * popup close it.
	  */
	 void creatPullDownMenu(ArrayList<String> tagnames,View v){
		 popGridView = (GridView)LayoutInflater.from(mContext).inflate(R.layout.filter_pull_down_view, null);
		 if (v.getId()==R.id.spin_zone) {
			 popGridView.setAdapter(new FilterBaseDataAdapter(mContext, tagnames,onePosi));	
		}else if (v.getId()==R.id.spin_pattern) {
			 popGridView.setAdapter(new FilterBaseDataAdapter(mContext, tagnames,twoPosi));
		}else if (v.getId()==R.id.spin_style) {
			 popGridView.setAdapter(new FilterBaseDataAdapter(mContext, tagnames,threePosi));
		}else {
			 popGridView.setAdapter(new FilterBaseDataAdapter(mContext, tagnames,fourPosi));
		}
		 popGridView.setOnItemClickListener(filterBaseDataListnter);
		 pop = new PopupWindow(popGridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		 pop.setBackgroundDrawable(new BitmapDrawable());    
		 pop.setOutsideTouchable(true);
		 pop.setFocusable(true);
		 pop.setOnDismissListener(onDismissListener);
		 pop.showAsDropDown(v);
	}
	 
	 PopupWindow.OnDismissListener onDismissListener=new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			// All four arrows are reset, whichever popup was open.
			spin_zone_iv.setImageResource(R.drawable.azq_down_arrows);
			spin_pattern_iv.setImageResource(R.drawable.azq_down_arrows);
			spin_style_iv.setImageResource(R.drawable.azq_down_arrows);
			spin_color_iv.setImageResource(R.drawable.azq_down_arrows);
		}
	};
	 /**
	  * Last chosen position for each header; 0 is the prepended "all" entry.
	  */
	 private int onePosi = 0;
	 private int twoPosi = 0;
	 private int threePosi = 0;
	 private int fourPosi = 0;
	 
	 
	 AdapterView.OnItemClickListener filterBaseDataListnter= new AdapterView.OnItemClickListener() {   
		@Override  
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
			pop.dismiss();
			TextView tv=(TextView) (popAnchor.findViewById(R.id.spin_tv));
			// Position 0 is the "all" entry, so it clears that filter to "" and shows the plain
			// header name. Any other position maps to tag position-1 of that dimension; position 3
			// under zone picks tag 2 of dimension 0.
			tv.setText(clickList.get(position));
			int parentId=popAnchor.getId();
			if (parentId==R.id.spin_zone) {
				if (position==0) {
					zone ="";
					tv.setText("空间");
				}else {
					zone = dimdatas.data.get(0).tags.get(position-1).tid;
				}
				onePosi=position;
			}else if (parentId==R.id.spin_pattern) {
				if (position==0) {
					pattern ="";
					tv.setText("格调");
				}else {
					pattern = dimdatas.data.get(1).tags.get(position-1).tid;
				}
				twoPosi=position;
			}else if (parentId==R.id.spin_style) {
				if (position==0) {
					style ="";
					tv.setText("风格");
				}else {
					style = dimdatas.data.get(2).tags.get(position-1).tid;
				}
				threePosi=position;
			}else if (parentId==R.id.spin_color) {
				if (position==0) {
					color ="";
					tv.setText("颜色");
				}else {
					color = dimdatas.data.get(3).tags.get(position-1).tid;
				}
				fourPosi=position;
			}
			// Any filter choice restarts at page 1, so initMapData replaces the grid.
			page = 1;
        	URL_MAPDEPOT_TUKUDATA = NetImageUtil.createMapDepotFilterUrl(zone, pattern, style, color, page, uid);
			requestForMapData(URL_MAPDEPOT_TUKUDATA);
		}  
    };
    
	/**
	 * The list goes through the static BaseActivity.pic_list, and position and total go as extras.
	 * With no pictures it asks for the filter data again, which leads on to a new map request.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext,BrowseImageActivity.class);
		BaseActivity.pic_list = pic_list;
		intent.putExtra("comeFrom", "MapDepotActivity");
		intent.putExtra("position", position);
		intent.putExtra("totalCount", totalCount);
		if (pic_list!=null&&pic_list.size()!=0) {
			startActivity(intent);
		}else {
			requestForBaseData("");//没有图库数据，重新请求基础数据
		}
		
	}
	
	/**
	 * 初始化基础数据，有可能从服务器请求，也有可能从本地读取，接着进行地图数据请求
	 * @param dataVersionEntity
	 */
	private void initBaseData(VersionEntity dataVersionEntity) {
		// Dimension order is fixed: 0 zone, 1 pattern, 2 style, 3 color; any further dimensions
		// are ignored. Each list gets an "all" entry at index 0, so list positions are one more
		// than tag indexes.
		List<FilterDataEntity> datalis=dataVersionEntity.data;
		for (int i = 0; i < datalis.size(); i++) {
			ArrayList<String> tagnames = new ArrayList<String>();
			FilterDataEntity filterDataEntity = datalis.get(i);
			List<FilterBaseInfo> dim_datas = filterDataEntity.tags;
			for (int j = 0; j < dim_datas.size(); j++) {
				FilterBaseInfo filterBaseInfo = dim_datas.get(j);
				tagnames.add(filterBaseInfo.tagname);
			}
			
			if (i==0) {
				tagnames.add(0, "全部空间");				
				zoneList=tagnames;
			}else if (i==1) {
				tagnames.add(0, "全部格调");								
				patternList=tagnames;
			}else if (i==2) {
				tagnames.add(0, "全部风格");								
				styleList=tagnames;
			}else if (i==3) {
				tagnames.add(0, "全部颜色");								
				colorList=tagnames;
			}
		}
		// Sets the style filter to the passed tag and finds its list position by counting tags
		// from 1 in the dimension whose dim_tid matches; a tag in third place gives threePosi 3.
		// If no tag matches, threePosi keeps its old value.
		if (tagInfo!=null) {
			style = tagInfo.tid;
			int tid = 1;
			for (FilterDataEntity fde : dataVersionEntity.data) {
				if (fde.dim_tid.equals(String.valueOf(tagInfo.dim_tid))) {
					for (FilterBaseInfo fbi : fde.tags) {
						if (fbi.tid.equals(style)) {
							threePosi = tid;
							break;
						}
						tid++;
					}
					break;
				}
			}
			TextView style_tv = (TextView) spin_style.findViewById(R.id.spin_tv);
			style_tv.setText(tagInfo.tagname);
		}
        // Fetched here so that every map URL, including later pages, carries it.
        uid = LocalizationUtils.getUid(mContext);
    	URL_MAPDEPOT_TUKUDATA = NetImageUtil.createMapDepotFilterUrl(zone, pattern, style, color, page, uid);
		requestForMapData(URL_MAPDEPOT_TUKUDATA);
	}
	
	/**
	 * 从本地SP获取基础数据,有可能获取到，有可能获取不到
	 */
	private void getBaseDataFromSP() {
		// When the stored string yields no entity, nothing happens: no filters and no map request.
		dimdatas=JSON.parseObject(SharedPrefenceUtil.getString(mContext, MAPBASEDATA), VersionEntity.class);
		if (dimdatas!=null) {
			initBaseData(dimdatas);
		}
	}
	
	/**
	 * 广播接收者
	 *
	 */
	public class LoadNextPageBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!isLastRequest){
				page++;
	        	String firstUrl = NetImageUtil.createMapDepotFilterUrl(zone, pattern, style, color, page, uid);
	        	requestForMapData(firstUrl);
			}
		}
	 }
	
	 /**
	  * Memory cache for the image loader, keyed by URL and capped at 10 MB counted in bytes as row
	  * bytes times height. A 400×300 ARGB_8888 bitmap counts 1600 × 300 = 480,000 bytes, so about
	  * 21 fit before the least recently used one is evicted.
	  */
	 public class BitmapCache implements ImageLoader.ImageCache {

		 	private LruCache<String, Bitmap> mCache;

			public BitmapCache() {
				//缓存上限10MB
				int maxSize = 10 * 1024 * 1024;
				mCache = new LruCache<String, Bitmap>(maxSize) {
					
					//重写LruCache的sizeOf()方法，用来返回图片的大小
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getRowBytes() * value.getHeight();
					}
				};
			}

			@Override
			public Bitmap getBitmap(String url) {
				return mCache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				mCache.put(url, bitmap);
			}

		}
	 
		@Override
		public void onDestroy() {
			if (receiver!=null) {
				// Must match the application-context registration in onActivityCreated.
				getActivity().getApplicationContext().unregisterReceiver(receiver);
			}
			if (mQueue!=null) {
				// Stops the queue's dispatchers so no further requests from this fragment are
				// processed.
				mQueue.stop();
			}
			super.onDestroy();
		}
		
		/**
		 * 友盟分析API
		 */
		@Override
		public void onResume() {
			super.onResume();
			// Paired with MobclickAgent.onPause below so that analytics sessions open and close
			// with the fragment.
			MobclickAgent.onResume(getActivity());
		}

		/**
		 * 友盟分析API
		 */
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(getActivity());
		}
		
		@Override
	    public void onRefresh() {
			super.onRefresh();
			page = 1;
        	requestForMapData(NetImageUtil.createMapDepotFilterUrl(zone, pattern, style, color, page, uid));
	    }
		
}
