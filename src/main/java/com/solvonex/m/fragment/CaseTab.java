/*
 * Shows a paged list of cases from the case_list endpoint, with three drop-down filters (house
 * type, area, style) built from a dictionary that comes from the case_dict endpoint and is cached
 * in SharedPreferences. Setup runs in onActivityCreated: views first, then listeners, then
 * onCreateBody, which sends the first page request and the dictionary request on one Volley queue.
 * Three paths lead back into request(): scrolling to the bottom with more cases left bumps page,
 * picking a filter rebuilds tids and resets page to 1, and pull-to-refresh or the reload button
 * also resets page to 1. Every list response goes through initListData, which uses page, total,
 * caseList and isLastRequest to decide whether to replace or append and whether to keep the
 * footer.
 */
package com.solvonex.m.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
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
import com.solvonex.m.adapter.CaseBaseDataAdapter;
import com.solvonex.m.adapter.CaseListAdapter;
import com.solvonex.m.entity.BaseInfo;
import com.solvonex.m.entity.CaseBaseData;
import com.solvonex.m.entity.CaseBaseDataEntity;
import com.solvonex.m.entity.CaseInfo;
import com.solvonex.m.entity.CaseListEntity;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.TitanicTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CaseTab extends Fragment
		implements
			View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	private View layout;
	private TitanicTextView loadingTv;
	
	private ListView expListView;
	private SwipeRefreshLayout swipeLayout;
	
	private CaseListAdapter caseListAdapter;
	private Context mContext;
	/**
	 * Page 1 replaces the list and its adapter in initListData; any higher page appends to the
	 * existing caseList.
	 */
	int page = 1;// 页码从1开始
	int PAGE_SIZE = 20;
	private List<CaseInfo> caseList;
	private TextView loadingMore;

	protected CaseBaseData.CaseBaseDataInfo dimdatas;
	/**
	 * Set when a list request is sent and cleared after its response or error; while true, the
	 * scroll listener will not ask for another page.
	 */
	protected boolean isLastRequest = false;
	/**
	 * Server-reported count of all matching cases; compared with caseList.size() to tell whether
	 * more pages remain.
	 */
	protected int total;

	private RequestQueue mQueue;
	
	private RelativeLayout spin_area, spin_zone;
	
	private ImageView spin_pattern_iv,spin_zone_iv;
	private GridView popGridView;
	private PopupWindow pop;
	private View popAnchor;
	/**
	 * Query suffix appended after "?p=<page>" in request(); stays null until a filter item is
	 * first picked.
	 */
	protected String tids;
	private TextView no_content;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching; lookups through getView() happen later in
		// onActivityCreated, once this view exists.
		return inflater.inflate(R.layout.activity_case_list, container, false);
	}

	@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mContext = getActivity();
			initView();
			initListener();
			// The order matters: initListener needs the views found by initView, and
			// onCreateBody's responses write into those views.
			onCreateBody();
		}

	public void initView() {
		no_content  = (TextView) getView().findViewById(R.id.case_list_no_content);
		spin_zone = (RelativeLayout) getView().findViewById(R.id.spin_house_type);
		spin_area = (RelativeLayout) getView().findViewById(R.id.spin_area);
		spin_style = (RelativeLayout) getView().findViewById(R.id.spin_style);
		spin_zone_iv = (ImageView) getView().findViewById(R.id.spin_house_type_iv);
		spin_pattern_iv = (ImageView) getView().findViewById(R.id.spin_area_iv);
		spin_style_iv = (ImageView) getView().findViewById(R.id.spin_style_iv);
		
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light, 
				R.color.holo_blue_bright, R.color.holo_orange_light);

		
		layout = getView().findViewById(R.id.base_layout);
		loadingTv = (TitanicTextView) getView().findViewById(R.id.loading_tv);

		
		expListView = (ListView) getView().findViewById(R.id.experience_list_lv);
		loadingMore = new TextView(mContext);
		// The footer height of 50 is in pixels, since AbsListView.LayoutParams takes raw sizes.
		loadingMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
		loadingMore.setText("加载更多数据...");
		loadingMore.setGravity(Gravity.CENTER);
		loadingMore.setBackgroundColor(this.getResources().getColor(R.color.white));
		loadingMore.setMaxLines(1);
		expListView.addFooterView(loadingMore);
	}

	public void initListener() {
		spin_zone.setOnClickListener(this);
		spin_area.setOnClickListener(this);
		spin_style.setOnClickListener(this);

		expListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible (getCount includes the
				// footer) and no request is in flight. Example: total 45 and 40 loaded gives page
				// 3 and a new request; total 40 and 40 loaded sends nothing and leaves page
				// unchanged.
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLastRequest) {
					if (total > caseList.size()) {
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
		mQueue = Volley.newRequestQueue(mContext);

		// The list and dictionary requests run independently; the filters stay inert until
		// dimdatas is set from the cache here or from the server later.
		request();

		// A cached dictionary serves the filters until the server answers. One with a version asks
		// the server against that version. One without a version, or an empty cache, asks with an
		// empty version.
		CaseBaseData cbd = JSON.parseObject(
				SharedPrefenceUtil.getString(mContext, "case_base_data"),
				CaseBaseData.class);

		if (cbd != null) {
			dimdatas = cbd.data;
			if (cbd.version != null) {
				requestForBaseData(cbd.version);
			} else {
				requestForBaseData("");
			}
		} else {
			requestForBaseData("");
		}
		// Hides the content behind the loading text until loadComplete or loadError runs.
		loading();
	}

	private void initListData(CaseListEntity.CaseListInfo cli) {
			total = cli.total;
			// total 0 shows the empty-state text, but the list is still rebuilt below.
			if (total == 0) {
				no_content.setVisibility(View.VISIBLE);
			} else {
				no_content.setVisibility(View.GONE);
			}
			if (page != 1) {
				isLastRequest = true;
				// A response with a null list is treated as empty, so nothing is appended.
				for (CaseInfo ci : cli.list != null ? cli.list : new ArrayList<CaseInfo>()) {
					caseList.add(ci);
					isLastRequest = false;
				}
				caseListAdapter.notifyDataSetChanged();
			} else {
				caseList = cli.list;
				// An empty list replaces null so the size() checks here and in the scroll listener
				// can run.
				if (caseList == null) {
					caseList = new ArrayList<CaseInfo>();
				}
				caseListAdapter = new CaseListAdapter(mContext, caseList,
						((BaseActivity) mContext).mMemoryCache);
				expListView.setAdapter(caseListAdapter);
				swipeLayout.setRefreshing(false);
				// Only first-page responses are cached, under "case_list_data".
				SharedPrefenceUtil.insertString(mContext, "case_list_data",
						JSON.toJSONString(cli));
			}
			isLastRequest = false;
			loadComplete();
		// Example: total 20 with 20 loaded removes the footer and shows "all loaded". Otherwise
		// the footer is removed and added again, so it appears exactly once.
		if(caseList!=null&& total <= caseList.size()){
			expListView.removeFooterView(loadingMore);
			Toast.makeText(mContext, "全部加载完毕", Toast.LENGTH_SHORT).show();
		} else {
			expListView.removeFooterView(loadingMore);
			expListView.addFooterView(loadingMore);
		}
	}

	void request() {
		isLastRequest = true;
		String baseUrl = "http://api.m.homedeco.example/api/case_list";
		// Example: page 3 with a filter chosen gives ".../case_list?p=3" followed by tids.
		baseUrl += "?p=" + page;
		if (tids != null) {
			baseUrl += tids;
		}
		FastJsonRequest<CaseListEntity> fastJson = new FastJsonRequest<CaseListEntity>(baseUrl, CaseListEntity.class,
				new Response.Listener<CaseListEntity>() {
					@Override
					public void onResponse(CaseListEntity response) {
						CaseListEntity.CaseListInfo cli = response.data;
						initListData(cli);
						loadComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// Clearing the flag lets a later scroll try again; page keeps whatever
						// value it had.
						isLastRequest = false;
						loadError();
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * Falls back to the cached dictionary; if the cache is empty or unparsable, dimdatas is left
	 * as it was.
	 */
	private void getBaseDataFromSP() {
		CaseBaseData cbd = JSON.parseObject(
				SharedPrefenceUtil.getString(mContext, "case_base_data"),
				CaseBaseData.class);
		if (cbd != null) {
			dimdatas = cbd.data;
		}
	}

	private void requestForBaseData(String version) {
		String base_url = "http://api.m.homedeco.example/api/case_dict"
				+ "?version=" + version;
		FastJsonRequest<CaseBaseDataEntity> fastJson = new FastJsonRequest<CaseBaseDataEntity>(base_url,
				CaseBaseDataEntity.class,
				new Response.Listener<CaseBaseDataEntity>() {
					@Override
					public void onResponse(
							CaseBaseDataEntity filterAllDataEntity) {
						// A server dictionary is used only when status is 0 and its inner data is
						// present; otherwise the cached one is reloaded.
						if (filterAllDataEntity.status == 0) {
							if (filterAllDataEntity.data.data != null) {
								dimdatas = filterAllDataEntity.data.data;
								// Each of the four lists gets an "all" entry with id "0" at index
								// 0, so menu position 0 always means no filter. The item listener
								// relies on this. The cache stores the lists with these entries
								// already added.
								BaseInfo bi1 = new BaseInfo();
								bi1.id = "0";
								bi1.name = "全部户型";
								dimdatas.house_type.add(0, bi1);
								BaseInfo bi2 = new BaseInfo();
								bi2.id = "0";
								bi2.name = "全部面积";
								dimdatas.area.add(0, bi2);
								BaseInfo bi3 = new BaseInfo();
								bi3.id = "0";
								bi3.name = "全部风格";
								dimdatas.style.add(0, bi3);
								BaseInfo bi4 = new BaseInfo();
								bi4.id = "0";
								bi4.name = "全部价格";
								dimdatas.price.add(0, bi4);
								SharedPrefenceUtil.insertString(mContext,"case_base_data",JSON.toJSONString(filterAllDataEntity.data));
							} else {
								getBaseDataFromSP();
							}
						} else {
							getBaseDataFromSP();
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
	 * Holds the list behind the menu that is open now; the item listener reads the chosen name
	 * from it by position.
	 */
	private List<BaseInfo> clickList = new ArrayList<BaseInfo>();
	/**
	 * The current filter ids: null until chosen, and "" after picking the "all" entry. All three
	 * go into tids together.
	 */
	private String house_type = null;
	private String area = null;
	private String style = null;
	
	/**
	 * Builds a new grid and popup on every click. The adapter receives the stored selected
	 * position for the clicked filter, so it can mark the current choice.
	 */
	void creatPullDownMenu(List<BaseInfo> tagnames, View v) {
		popGridView = (GridView) LayoutInflater.from(
				mContext).inflate(R.layout.filter_pull_down_view, null);
		if(v.getId()==R.id.spin_house_type){
			popGridView.setAdapter(new CaseBaseDataAdapter(
					mContext, tagnames,onePosi));
		} else if (v.getId() == R.id.spin_area) {
			popGridView.setAdapter(new CaseBaseDataAdapter(
					mContext, tagnames,twoPosi));
		} else if (v.getId() == R.id.spin_style) {
			popGridView.setAdapter(new CaseBaseDataAdapter(
					mContext, tagnames,threePosi));
		}
		popGridView
				.setOnItemClickListener(filterBaseDataListnter);
		pop = new PopupWindow(popGridView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);

		// A background drawable is set so that outside touches can dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setOnDismissListener(onDismissListener);
		pop.showAsDropDown(v);
	}

	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			// Every arrow is reset whichever menu closed, since only one menu is open at a time.
			spin_zone_iv.setImageResource(R.drawable.azq_down_arrows);
			spin_pattern_iv.setImageResource(R.drawable.azq_down_arrows);
			spin_style_iv.setImageResource(R.drawable.azq_down_arrows);
		}
	};
	private ImageView spin_style_iv;
	private RelativeLayout spin_style;
	
	/**
	 * Selected position for each filter, where 0 is the "all" entry; it persists so reopening a
	 * menu shows the last choice.
	 */
	private int onePosi = 0;
	private int twoPosi = 0;
	private int threePosi = 0;

	@Override
	public void onClick(View v) {
		// Saved so the item listener knows which filter was used and which label to update.
		popAnchor = v;
		// Without a dictionary, from the server or cached, there is no menu to open.
		if (dimdatas == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.spin_house_type :
				clickList = dimdatas.house_type;
				creatPullDownMenu(dimdatas.house_type, v);
				spin_zone_iv.setImageResource(R.drawable.azq_up_arrows);
				break;
			case R.id.spin_area :
				clickList = dimdatas.area;
				creatPullDownMenu(dimdatas.area, v);
				spin_pattern_iv.setImageResource(R.drawable.azq_up_arrows);
				break;
			case R.id.spin_style :
				clickList = dimdatas.style;
				creatPullDownMenu(dimdatas.style, v);
				spin_style_iv.setImageResource(R.drawable.azq_up_arrows);
				break;
		}
	}

	AdapterView.OnItemClickListener filterBaseDataListnter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			pop.dismiss();
			TextView tv = (TextView) popAnchor.findViewById(R.id.spin_tv);
			// The label first takes the chosen name; a position-0 pick then puts back the plain
			// filter title.
			tv.setText(clickList.get(position).name);

			String tid = null;
			int parentId = popAnchor.getId();
			if (parentId == R.id.spin_house_type) {
				if (position == 0) {
					tid = "";
					tv.setText("户型");
				} else {
					tid = dimdatas.house_type
							.get(position).id;
				}
				house_type = tid;
				onePosi = position;
			} else if (parentId == R.id.spin_area) {
				if (position == 0) {
					tid = "";
					tv.setText("面积");
				} else {
					tid = dimdatas.area.get(position).id;
				}
				area = tid;
				twoPosi = position;
			} else if (parentId == R.id.spin_style) {
				if (position == 0) {
					tid = "";
					tv.setText("风格");
				} else {
					tid = dimdatas.style
							.get(position).id;
				}
				style = tid;
				threePosi = position;
			}
			// The query is rebuilt from all three current ids, and page goes back to 1 so the
			// response replaces the list.
			tids = NetImageUtil.appendCaseParameter(
					house_type, area, style);
			page = 1;
			request();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with onPause below.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	
	/**
	 * fragment已经加载完成
	 */
	void loadComplete() {
		if (loadingTv != null) {
			loadingTv.setVisibility(View.GONE);
		}
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * fragment正在加载
	 */
	private void loading() {
		if (layout != null) {
			layout.setVisibility(View.INVISIBLE);
		}
		if (loadingTv != null) {
			loadingTv.setVisibility(View.VISIBLE);
			loadingTv.showLoading();
			// After 5000 ms the slow-network toast appears only if the loading text and its
			// loading_main child are still visible, meaning no response has finished loading by
			// then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (loadingTv.getVisibility() == View.VISIBLE
							&& loadingTv.findViewById(R.id.loading_main).getVisibility() == View.VISIBLE) {
						Toast.makeText(mContext, "网络不太给力，努力加载中...",
								Toast.LENGTH_LONG).show();
					}
				}
			}, 5000);
		}
	}

	/**
	 * fragment加载失败
	 */
	void loadError() {
		if (loadingTv != null) {
			loadingTv.showReloading();
			Toast.makeText(mContext, "网络连接不可用，请稍候重试", Toast.LENGTH_LONG)
					.show();
			// Tapping reload calls onRefresh, which restarts from page 1.
			loadingTv.findViewById(R.id.reloading_main).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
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
		// Shows the loading state, then asks for page 1; its response replaces the list and stops
		// the refresh spinner.
		loading();
		page = 1;
		request();
	}
}
