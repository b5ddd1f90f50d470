/*
 * Shows a paged list of collected items from a remote collect_list endpoint, filtered by up to
 * four tag bars that open drop-down grids. onActivityCreated binds the views, then requests the
 * filter base data; that response fills the four option lists and dimension ids, caches the data,
 * applies any tagInfo passed in the intent, and only then fires the first list request. A choice
 * in a popup or a tag tapped in a row rebuilds tids and reloads page 1, while scrolling to the
 * bottom appends the next page. page, tids, total, isLastRequest and collectList are shared by the
 * network callbacks, the listeners and the broadcast receiver, which patches one row at the last
 * reported clickPosition.
 */
package com.solvonex.m.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.solvonex.m.R;
import com.solvonex.m.adapter.ExpListAdapter;
import com.solvonex.m.adapter.FilterBaseDataAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.CollectListEntity;
import com.solvonex.m.entity.CollectListInfo;
import com.solvonex.m.entity.FilterAllDataEntity;
import com.solvonex.m.entity.FilterBaseInfo;
import com.solvonex.m.entity.FilterDataEntity;
import com.solvonex.m.entity.TagInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.entity.VersionEntity;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.Titanic;
import com.solvonex.m.widget.TitanicTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollectTab extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * One-based page sent to the server; every filter change or refresh resets it to 1 so the
	 * response replaces the list, and the scroll listener increments it to append.
	 */
	int page = 1;
	int PAGE_SIZE = 20;
	/**
	 * Set true when request() starts and cleared on every response or error; the scroll listener
	 * skips paging while it is true so two pages are not fetched at once.
	 */
	protected boolean isLastRequest = false;
	
	private TextView no_content;

	/**
	 * Item count the server reported in the last response; more pages exist only while it exceeds
	 * collectList.size().
	 */
	protected int total;
	/**
	 * Joined filter string from NetImageUtil.appendParameter; request() adds it to the URL only
	 * when it is non-null and non-empty.
	 */
	protected String tids;
	private RequestQueue mQueue;

	private ListView expListView;
	private ExpListAdapter expListAdapter;
	private List<CollectInfo> collectList;
	private TextView loadingMore;
	private Context mContext;
	private TagInfo tagInfo;
	private GridView popGridView;// 顶栏最上层pop
	private ArrayList<String> zoneList = new ArrayList<String>();
	private ArrayList<String> patternList = new ArrayList<String>();
	private ArrayList<String> styleList = new ArrayList<String>();
	private ArrayList<String> colorList = new ArrayList<String>();
	private ArrayList<String> clickList = new ArrayList<String>();
	private PopupWindow pop;// 顶栏最上层
	private RelativeLayout spin_zone;// 顶栏第一个搜索位置
	private RelativeLayout spin_pattern;// 顶栏第二个搜索位置
	private RelativeLayout spin_style;// 顶栏第三个搜索位置
	private RelativeLayout spin_color;// 顶栏第四个搜索位置
	private ImageView spin_zone_iv;// 顶栏第一个搜索图标
	private ImageView spin_pattern_iv;// 顶栏第二个搜索图标
	private ImageView spin_style_iv;// 顶栏第三个搜索图标
	private ImageView spin_color_iv;// 顶栏第四个搜索图标
	private View popAnchor;// 顶栏锚点--每个都是一个View
	/**
	 * Selected tid per bar; the empty string stands for the "all" entry, and null means nothing
	 * was chosen yet.
	 */
	private String zone = null;// 顶栏第一个搜索位置id
	private String pattern = null;// 顶栏第二个搜索位置id
	private String style = null;// 顶栏第三个搜索位置id
	private String color = null;// 顶栏第四个搜索位置id
	private final String COLLECTBASEDATA = "collect_base_data";// 向SP中插入值的唯一键
	private Titanic mTitanic;
	private TitanicTextView loadingTv;
	private View layout;
	/**
	 * Popup positions per bar, where 0 is the "all" entry prepended in initBaseData;
	 * creatPullDownMenu passes them to FilterBaseDataAdapter as the highlighted item.
	 */
	private int onePosi = 0;// 第一栏筛选项
	private int twoPosi = 0;// 第二栏筛选项
	private int threePosi = 0;// 第三栏筛选项
	private int fourPosi = 0;// 第四栏筛选项
	private VersionEntity dataVersionEntity = null;
	private SwipeRefreshLayout swipeLayout;
	
	/**
	 * Numeric dim_tid of each bar, parsed in initBaseData; click_tag matches a tapped tag's
	 * dim_tid against these to find its bar.
	 */
	protected int zoneDimId;
	protected int patternDimId;
	protected int styleDimId;
	protected int colorDimId;
	/**
	 * Base data whose data list is indexed 0 to 3 in bar order: zone, pattern, style, color.
	 */
	protected VersionEntity dimdatas;
	
	/**
	 * Resets all four arrows because only one popup is open at a time, and its bar is not recorded
	 * here.
	 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			spin_zone_iv.setImageResource(R.drawable.azq_down_arrows);
			spin_pattern_iv.setImageResource(R.drawable.azq_down_arrows);
			spin_style_iv.setImageResource(R.drawable.azq_down_arrows);
			spin_color_iv.setImageResource(R.drawable.azq_down_arrows);
		}
	};

	/**
	 * Position 0 is the synthetic "all" entry, so real tags sit one lower in dimdatas; for
	 * example, position 3 in the zone bar reads dimdatas.data.get(0).tags.get(2).tid.
	 */
	AdapterView.OnItemClickListener filterBaseDataListnter = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			pop.dismiss();
			// clickList and popAnchor were both set in onClick before this popup opened, so they
			// refer to the same bar.
			String selectedStr = clickList.get(position);
			TextView tv = (TextView) popAnchor.findViewById(R.id.spin_tv);
			//当用户选择的是第一个时，相当于是全文，tid为空
			String tid;
			tv.setText(selectedStr);

			int parentId = popAnchor.getId();// 获取当前操作锚点单位
			if (parentId == R.id.spin_zone) {
				if (position == 0) {
					tid = "";
					// Choosing "all" restores the bar's own title rather than showing the "all"
					// label.
					tv.setText("空间");
				} else {
					tid = dimdatas.data.get(0).tags.get(position - 1).tid;
				}
				zone = tid;
				onePosi = position;
			} else if (parentId == R.id.spin_pattern) {
				if (position == 0) {
					tid = "";
					tv.setText("局部");
				} else {
					tid = dimdatas.data.get(1).tags.get(position - 1).tid;
				}
				pattern = tid;
				twoPosi = position;
			} else if (parentId == R.id.spin_style) {
				if (position == 0) {
					tid = "";
					tv.setText("风格");
				} else {
					tid = dimdatas.data.get(2).tags.get(position - 1).tid;
				}
				style = tid;
				threePosi = position;
			} else if (parentId == R.id.spin_color) {
				if (position == 0) {
					tid = "";
					tv.setText("颜色");
				} else {
					tid = dimdatas.data.get(3).tags.get(position - 1).tid;
				}
				color = tid;
				fourPosi = position;
			}
		
			//用户选择之后，获取拼接好的筛选条件，重新请求数据
			tids = NetImageUtil.appendParameter(zone, pattern, style, color);
			// Back to page 1 so the response branch builds a new adapter instead of appending.
			page = 1;
			request();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only inflates the layout; views are looked up in initView, which needs getView() and
		// therefore runs from onActivityCreated.
		return inflater
				.inflate(R.layout.activity_experience_list, container, false);
	}

	/*
	 * 初始化view
	 */
	public void initView() {
		// Needs mContext to be set already, because the footer TextView is built with it.
		no_content = (TextView) getView().findViewById(R.id.experience_list_no_content);
		spin_zone = (RelativeLayout) getView().findViewById(R.id.spin_zone);
		spin_pattern = (RelativeLayout) getView().findViewById(
				R.id.spin_pattern);
		spin_style = (RelativeLayout) getView().findViewById(R.id.spin_style);
		spin_color = (RelativeLayout) getView().findViewById(R.id.spin_color);
		spin_zone_iv = (ImageView) getView().findViewById(R.id.spin_zone_iv);
		spin_pattern_iv = (ImageView) getView().findViewById(
				R.id.spin_pattern_iv);
		spin_style_iv = (ImageView) getView().findViewById(R.id.spin_style_iv);
		spin_color_iv = (ImageView) getView().findViewById(R.id.spin_color_iv);

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(
				R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_red_light,
				R.color.holo_green_light, R.color.holo_blue_bright,
				R.color.holo_orange_light);
		
		expListView = (ListView) getView().findViewById(
				R.id.experience_list_lv);
		layout = getView().findViewById(R.id.base_layout);

		loadingTv = (TitanicTextView) getView().findViewById(R.id.loading_tv);

		// Footer row, 50 pixels high; request() removes and re-adds it depending on whether more
		// pages remain.
		loadingMore = new TextView(mContext);
		loadingMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				50));
		loadingMore.setText("加载更多数据...");
		loadingMore.setGravity(Gravity.CENTER);
		loadingMore.setBackgroundColor(getResources().getColor(R.color.white));
		loadingMore.setMaxLines(1);
		// Added before any adapter is set, which older ListView versions require for footers.
		expListView.addFooterView(loadingMore);
	}

	/*
	 * listview监听事件
	 */
	public void initListener() {
		spin_zone.setOnClickListener(this);
		spin_pattern.setOnClickListener(this);
		spin_style.setOnClickListener(this);
		spin_color.setOnClickListener(this);
		expListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pages only when scrolling stops, the last row (the footer) is visible, no
				// request is running, and items remain; for example, with total 45 and 40 loaded,
				// page goes from 2 to 3.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 数据已经滑动到底部，获取更多数据
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !isLastRequest && total > collectList.size()) {
						page++;
						request();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void onCreateBody() {

		// The queue must exist before either request method runs, since both add to mQueue.
		mQueue = Volley.newRequestQueue(mContext);

		// Sends the cached base-data version, or an empty string when nothing is cached or the
		// cached data has no version.
		VersionEntity dataVersionEntity = JSON.parseObject(SharedPrefenceUtil
				.getString(mContext, COLLECTBASEDATA), VersionEntity.class);

		if (dataVersionEntity != null) {
			if (dataVersionEntity.version != null)
				requestForBaseData(dataVersionEntity.version);
			else
				requestForBaseData("");
		} else {
			requestForBaseData("");
		}
		loading();//显示加载画面

		// Lets other screens push row updates; the matching unregister is in onDestroy.
		IntentFilter intentFilter = new IntentFilter("com.solvonex.m.CollectTab");
		this.getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the context, then views, then listeners, then network, because each step
		// uses fields set by the one before it.
		mContext = this.getActivity();
		Intent intent = this.getActivity().getIntent();
		if (intent.hasExtra("tagInfo")) {
			tagInfo = (TagInfo) intent.getSerializableExtra("tagInfo");
		}
		initView();
		initListener();
		onCreateBody();
	}

	/**
	 * Returns an empty string when no stored user info parses; otherwise ue.data is dereferenced
	 * directly.
	 */
	private String getUid() {
		String uid = "";
		UserInfoEntity ue = JSON.parseObject(
				LocalizationUtils.getUserInfo(mContext), UserInfoEntity.class);
		if (ue != null) {
			uid = ue.data.cuid;
		}
		return uid;
	}

	void request() {
		isLastRequest = true;

		// Example URL: page 2 with tids "a" gives ?page=2&size=20&tids=a&cuid=<uid>.
		String url = "http://api.decor.example/api/collect_list";
		url = url + "?page=" + page;
		url = url + "&size=" + PAGE_SIZE;
		if (tids != null && tids.length() != 0) {
			url = url + "&tids=" + tids;
		}
		url = url + "&cuid=" + getUid();

		FastJsonRequest<CollectListEntity> fastJson = new FastJsonRequest<CollectListEntity>(
				url, CollectListEntity.class,
				new Response.Listener<CollectListEntity>() {

					@Override
					public void onResponse(CollectListEntity response) {
						CollectListInfo cli = response.data;
						total = cli.total;
						if(total == 0){
							no_content.setVisibility(View.VISIBLE);
						}else{
							no_content.setVisibility(View.GONE);
						}
						// Later pages append to the existing list and adapter; page 1 replaces
						// both and also stops the swipe spinner.
						if (page != 1) {
							isLastRequest = true;
							for (CollectInfo ci : cli.folder_list != null ? cli.folder_list : new ArrayList<CollectInfo>()) {
								collectList.add(ci);
								isLastRequest = false;
							}
							expListAdapter.setTags(tids);
							expListAdapter.notifyDataSetChanged();
						} else {
							// A null folder_list becomes an empty list, so size checks and the
							// receiver's index checks stay valid.
							collectList = cli.folder_list;
							if(null == collectList) {
								collectList = new ArrayList<CollectInfo>();
							}
							expListAdapter = new ExpListAdapter(mContext,
									collectList,
									((BaseActivity) mContext).mMemoryCache);
							expListAdapter.setTags(tids);
							expListAdapter
									.setOnClickTagListener(click_tag);
							expListView.setAdapter(expListAdapter);
							swipeLayout.setRefreshing(false);
						}
						isLastRequest = false;
						loadComplete();// 设置加载动画消失
						// When every item is loaded, the footer is dropped and a toast is shown;
						// otherwise it is removed and re-added so it appears exactly once.
						if (collectList != null && total <= collectList.size()) {
							expListView.removeFooterView(loadingMore);
							Toast.makeText(mContext, "全部加载完毕",
									Toast.LENGTH_SHORT).show();
						} else {
							expListView.removeFooterView(loadingMore);
							expListView.addFooterView(loadingMore);
						}
						
						// A one-shot application flag: jumps to row 10 once, then clears the flag
						// so later loads do not jump.
						if(JApplication.isShowEleven){
							expListView.setSelection(10);
							JApplication.isShowEleven = false;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Clearing the flag lets the scroll listener try again; loadError shows
						// the reload view.
						isLastRequest = false;
						loadError();
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * Applies a tag tapped inside a row as a filter on the bar whose dimension id matches, updates
	 * that bar's label, and reloads page 1.
	 */
	ExpListAdapter.OnClickTagListener click_tag = new ExpListAdapter.OnClickTagListener() {
		
		@Override
		public void onClick(TagInfo ti) {
			String selectedStr = ti.tagname;
			String tid = ti.tid;
			
			if (ti.dim_tid == zoneDimId) {
				popAnchor = ((View) getView().findViewById(R.id.spin_zone));
				zone = tid;
			} else if (ti.dim_tid == patternDimId) {
				popAnchor = ((View) getView().findViewById(R.id.spin_pattern));
				pattern = tid;
			} else if (ti.dim_tid == styleDimId) {
				popAnchor = ((View) getView().findViewById(R.id.spin_style));
				style = tid;
			} else if (ti.dim_tid == colorDimId) {
				popAnchor = ((View) getView().findViewById(R.id.spin_color));
				color = tid;
			}
			
			// If no dimension id matches, popAnchor keeps whatever bar it last pointed to.
			TextView tv = (TextView) popAnchor.findViewById(R.id.spin_tv);
			tv.setText(selectedStr);
			
			tids = NetImageUtil.appendParameter(zone, pattern, style, color);
			page = 1;
			request();
		}
	};

	/**
	 * Fills the four option lists in data-list order, records each dimension id, caches the data,
	 * applies the preselected tagInfo if any, and starts the first list request.
	 */
	private void initBaseData(VersionEntity dataVersionEntity) {
		if (dataVersionEntity == null)
			return;
		dimdatas = dataVersionEntity;
		List<FilterDataEntity> datalis = dataVersionEntity.data;

		// Only indices 0 to 3 are used; dim_tid must parse as an integer, or Integer.parseInt
		// throws.
		for (int i = 0; i < datalis.size(); i++) {
			ArrayList<String> tagnames = new ArrayList<String>();
			FilterDataEntity filterDataEntity = datalis.get(i);
			List<FilterBaseInfo> dim_datas = filterDataEntity.tags;
			for (int j = 0; j < dim_datas.size(); j++) {
				FilterBaseInfo filterBaseInfo = dim_datas.get(j);
				tagnames.add(filterBaseInfo.tagname);
			}
			if (i == 0) {
				zoneDimId = Integer.parseInt(filterDataEntity.dim_tid);
				tagnames.add(0, "全部空间");
				zoneList = tagnames;
			} else if (i == 1) {
				patternDimId = Integer.parseInt(filterDataEntity.dim_tid);
				tagnames.add(0, "全部局部");
				patternList = tagnames;
			} else if (i == 2) {
				styleDimId = Integer.parseInt(filterDataEntity.dim_tid);
				tagnames.add(0, "全部物品");
				styleList = tagnames;
			} else if (i == 3) {
				colorDimId = Integer.parseInt(filterDataEntity.dim_tid);
				tagnames.add(0, "全部颜色");
				colorList = tagnames;
			}
		}
		// Caches the data so getBaseDataFromSP can fall back to it after a failed or empty
		// response.
		SharedPrefenceUtil.insertString(mContext, COLLECTBASEDATA, JSON.toJSONString(dimdatas));
		
		//修改筛选项
		if(tagInfo != null){
			// Both counters are one-based: dim_tid counts dimensions up to the match, and tid
			// counts tags up to the match, so tid equals the popup position. For example, the
			// second tag of the third dimension gives style with threePosi 2. With no matching
			// dimension, dim_tid goes past 4 and no bar is set.
			int dim_tid = 1;
			int tid = 1;
			for (FilterDataEntity fde: dataVersionEntity.data) {
				if(fde.dim_tid.equals(String.valueOf(tagInfo.dim_tid))){
					for(FilterBaseInfo fbi: fde.tags){
						if(fbi.tid.equals(tagInfo.tid)){
							break;
						}
						tid++;
					}
					break;
				}
				dim_tid++;
			}
			
			TextView tv = null;
			if(dim_tid==1){
				zone = String.valueOf(tagInfo.tid);
				onePosi = tid;
				tv = (TextView) spin_zone.findViewById(R.id.spin_tv);
			}else if(dim_tid==2){
				pattern = String.valueOf(tagInfo.tid);
				twoPosi = tid;
				tv = (TextView) spin_pattern.findViewById(R.id.spin_tv);
			}else if(dim_tid==3){
				style = String.valueOf(tagInfo.tid);
				threePosi = tid;
				tv = (TextView) spin_style.findViewById(R.id.spin_tv);
			}else if(dim_tid==4){
				color = String.valueOf(tagInfo.tid);
				fourPosi = tid;
				tv = (TextView) spin_color.findViewById(R.id.spin_tv);
			}
			
			if(tv!=null){
				tv.setText(tagInfo.tagname);
			}
			
			tids = NetImageUtil.appendParameter(zone, pattern, style, color);
		}
		
		// Reached on every non-null base data, so the list request always waits for the filters.
		request();
	}

	/**
	 * Fallback path; when the cached string yields null, initBaseData returns before request(), so
	 * no list load starts.
	 */
	private void getBaseDataFromSP() {
		dataVersionEntity = JSON.parseObject(SharedPrefenceUtil.getString(
				mContext, COLLECTBASEDATA), VersionEntity.class);
		this.initBaseData(dataVersionEntity);
	}

	/**
	 * Uses the server data only when status is 0 and the nested data list is present; otherwise it
	 * falls back to the cache.
	 */
	private void requestForBaseData(String version) {
		FastJsonRequest<FilterAllDataEntity> fastJson = new FastJsonRequest<FilterAllDataEntity>(
				"http://api.decor.example/api/base/collect_filter_data?version=" + version,
				FilterAllDataEntity.class,
				new Response.Listener<FilterAllDataEntity>() {

					@Override
					public void onResponse(FilterAllDataEntity filterAllDataEntity) {
						if (filterAllDataEntity.status == 0) {
							if (filterAllDataEntity.data.data != null) {
								dataVersionEntity = filterAllDataEntity.data;
								initBaseData(dataVersionEntity);
							} else {// data为空时，获取之前存储的base数据
								getBaseDataFromSP();
							}
						} else {
							getBaseDataFromSP();
						}
						loadComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						getBaseDataFromSP();
						loadError();
					}
				});
		mQueue.add(fastJson);
	}

	/*
	 * 创建顶栏下拉列表 @param tagnames 下拉列表选项
	 * 
	 * @param v 将要显示的下拉控件
	 */
	void creatPullDownMenu(ArrayList<String> tagnames, View v) {
		// 设置下拉内容
		popGridView = (GridView) LayoutInflater.from(mContext).inflate(
				R.layout.filter_pull_down_view, null);
		if (v.getId() == R.id.spin_zone) {
			popGridView.setAdapter(new FilterBaseDataAdapter(mContext,
					tagnames, onePosi));
		} else if (v.getId() == R.id.spin_pattern) {
			popGridView.setAdapter(new FilterBaseDataAdapter(mContext,
					tagnames, twoPosi));
		} else if (v.getId() == R.id.spin_style) {

			popGridView.setAdapter(new FilterBaseDataAdapter(mContext,
					tagnames, threePosi));
		} else {
			popGridView.setAdapter(new FilterBaseDataAdapter(mContext,
					tagnames, fourPosi));
		}

		popGridView.setOnItemClickListener(filterBaseDataListnter);

		pop = new PopupWindow(popGridView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);// 创建顶层pop
		// A background drawable is what lets outside touches dismiss the popup, which in turn
		// triggers onDismissListener.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);// 设置外部可触摸
		pop.setFocusable(true);// 设置pop内容区域可以获取焦点
		pop.setOnDismissListener(onDismissListener);// 设置关闭pop监听
		pop.showAsDropDown(v);// 在锚点下方显示弹出层
	}

	@Override
	public void onClick(View v) {
		// popAnchor and clickList must be set before the popup is shown, because the item listener
		// reads both.
		popAnchor = v;
		switch (v.getId()) {

		// 点击风格
		case R.id.spin_style:
			clickList = styleList;
			creatPullDownMenu(styleList, v);
			spin_style_iv.setImageResource(R.drawable.azq_up_arrows);
			break;

		// 点击颜色
		case R.id.spin_color:
			clickList = colorList;
			creatPullDownMenu(colorList, v);
			spin_color_iv.setImageResource(R.drawable.azq_up_arrows);
			break;

		case R.id.spin_zone:
			clickList = zoneList;
			creatPullDownMenu(zoneList, v);
			spin_zone_iv.setImageResource(R.drawable.azq_up_arrows);
			break;

		case R.id.spin_pattern:
			clickList = patternList;
			creatPullDownMenu(patternList, v);
			spin_pattern_iv.setImageResource(R.drawable.azq_up_arrows);
			break;
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// clickPosition is a field, so a position sent in one broadcast is used by a later
			// broadcast that carries only the data.
			if (intent.hasExtra("clickPosition")) {
				clickPosition = intent.getIntExtra("clickPosition", -1);
			}

			if (intent.hasExtra("CollectInfo")) {
				Object collectInfo = intent.getSerializableExtra("CollectInfo");
				// Replaces the whole row only when the position is in range and the extra really
				// is a CollectInfo.
				if (isValidPosition(clickPosition) && collectInfo instanceof CollectInfo) {
					collectList.set(clickPosition, (CollectInfo) collectInfo);
					expListAdapter.notifyDataSetChanged();
				}
			}else if(intent.hasExtra("cmt_num")){
				if(isValidPosition(clickPosition)){
					String cmt_num = intent.getStringExtra("cmt_num");
					collectList.get(clickPosition).cmt_num = cmt_num;
					expListAdapter.notifyDataSetChanged();
				}	
			}else if(JApplication.isShowEleven){
				expListView.setSelection(10);
				JApplication.isShowEleven = false;
			}
		}
	};
	private int clickPosition;

	/**
	 * False until the first list response has created both the list and the adapter.
	 */
	private boolean isValidPosition(int position) {
		return collectList != null && expListAdapter != null
				&& position >= 0 && position < collectList.size();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 用于发出页面来源信息
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// 用于发出页面走向信息
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy while getActivity() still returns the host.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}


	/*
	 *  加载动画后面的接口方法	
	 */
	
	//用户操作，加载已经完成，全部隐藏 
	void loadComplete()
	{
		// Null checks cover calls that arrive before initView has bound the views.
		if (loadingTv!=null) 
			loadingTv.setVisibility(View.GONE);
	    if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}
	}
	
	//用户操作缓冲,显示动画调用
			private void loading() {
				if (layout != null) {
					layout.setVisibility(View.INVISIBLE);
				}

				if (loadingTv != null) {
					loadingTv.setVisibility(View.VISIBLE);
					loadingTv.showLoading();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (loadingTv.getVisibility() == View.VISIBLE) {
								if (loadingTv.findViewById(R.id.loading_main).getVisibility() == View.VISIBLE) {
									Toast.makeText(mContext, "网络不太给力，努力加载中...", Toast.LENGTH_LONG).show();
								}
							}
						}
					}, 5000);
				}
			}
			
			//加载失败，调用此方法
			void loadError()
			{
				if(loadingTv!=null)
				{
				   loadingTv.showReloading();
				   Toast.makeText(mContext,
							"网络连接不可用，请稍候重试", Toast.LENGTH_LONG).show();
				   loadingTv.findViewById(R.id.reloading_main).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onRefresh();	
						}
					});
				}
				if (layout != null) {
					layout.setVisibility(View.INVISIBLE);
				}
			}

	@Override
	public void onRefresh() {
		loading();
		page = 1;
		request();
	}
}
