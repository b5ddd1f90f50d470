/*
 * Runs a brand search against a paged endpoint and lists the results, loading the next page when
 * the list is scrolled to its end. onCreateBody reads name, category and keyword from the intent
 * and requests page one. request writes the keyword back into the search box and posts page, size,
 * keyword and cate as headers. initListData then builds or extends the adapter and updates the
 * title and counts. A new search from the keyboard's done action empties the list and restarts at
 * page 1, and isLastRequest together with has_next gates scroll loading.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.MallBrandSearchResultAdapter;
import com.solvonex.m.entity.MallSearchResultEntity;
import com.solvonex.m.entity.module.ProductInfo;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Brand search results, paged by page number. When the intent carries "category", the search bar
 * is hidden and a search icon opens DiscountSearchActivity for that category.
 */
public class MallBrandSearchResultActivity extends BaseActivity implements View.OnClickListener{

	/** 上下文 */
	private Context mContext = this;

	/** EditText */
	private EditText et_search;
	/** ImageView */
	private ImageView iv_clear;
	/** ImageView */
	private ImageView iv_search;

	/** listview */
	protected List<ProductInfo> disList;
	/**
	 * Built from the first reply's list; later replies append to disList. onRefresh nulls it so
	 * the next reply replaces the list.
	 */
	private MallBrandSearchResultAdapter listAdapter;
	private ListView listView;

	/** 网络请求 */
	private RequestQueue mQueue;
	private String keyword;
	private ImageLoader mImageLoader;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Category from the intent. When it is set, the title shows name/total instead of a result
	 * count, and the empty message text is not set.
	 */
	private String cate;

	/**
	 * Header row shown when a page comes back empty; initListHead only styles it, and initListData
	 * attaches it.
	 */
	private TextView tv;
	private TextView tv_sum;
	private TextView tv_cancel;

	/** 是否有请求正在进行 */
	protected boolean isLastRequest = false;
	/**
	 * Copied from each reply's have_next; scroll loading runs only while it is true.
	 */
	private boolean has_next = false;
	
	
	@Override
	public int contentViewID() {
		return R.layout.activity_gridview_layout;
	}
	
	/**
	 * 初始化View
	 */
	@SuppressLint("ResourceAsColor") 
	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_clear= (ImageView) findViewById(R.id.iv_clear);
		iv_search = (ImageView) findViewById(R.id.view_header_collection_image);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light, R.color.holo_blue_bright,
				R.color.holo_orange_light);

		listView = (ListView) findViewById(R.id.listview);
		
		initListHead();
	}

	/**
	 * 初始化无结果提示
	 */
	private void initListHead() {
		int padLR = DensityUtil.dip2px(mContext, 20);
		int padTB = DensityUtil.dip2px(mContext, 10);
		tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.match_bott));
		tv.setPadding(padLR, padTB, padLR, padTB);
	}

	/**
	 * 初始化事件监听
	 */
	@Override
	public void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The flag is set and mPage advanced before requesting, so a second idle event on
				// the last row cannot request the same page again. getCount includes header and
				// footer rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLastRequest && has_next) {
					isLastRequest = true;
					mPage++;
					request(mPage,keyword,cate);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the done action, which consumes it; other actions are left
				// to default handling.
				boolean isSearchAction = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String searTv = v.getText().toString().trim() ;
					// The trimmed text is broadcast and the box cleared before the empty check, so
					// an empty query is still broadcast but starts no search.
					addSearchHistory(searTv) ;
					isSearchAction = true;
					v.setText("") ;
					if (searTv.equals("")) {
						return isSearchAction ;
					}
					// 去搜索或者其它事件
					keyword = searTv ;
					// Removes the end footer and the empty-result header left by the previous
					// search, and empties the shared list so the next reply appends to it through
					// the same adapter.
					if(listView.getFooterViewsCount() != 0) {
						listView.removeFooterView(footView);
					}
					listView.removeHeaderView(tv);
					if (listAdapter != null) {
						disList.clear();
						listAdapter.notifyDataSetChanged();
					}
					mPage = 1 ;
					request(mPage,keyword,cate) ;
				}
				return isSearchAction;
			}
		});
		tv_cancel.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
	}

	private void addSearchHistory(String searTv) {
		// Broadcasts the query for a search history; this activity registers no receiver for it.
		Intent intent=new Intent("com.solvonex.m.search");
		intent.putExtra("search_string", searTv);
		mContext.sendBroadcast(intent);
	}
	
	/** 当前请求页数 */
	private int mPage = 1;
	@Override
	public void onCreateBody() {
		titleText.setText("搜索结果");
		Intent intent = getIntent();
		if (intent.hasExtra("name")) {
			// The title keeps this name until initListData replaces it on a non-empty page.
			titleText.setText(intent.getStringExtra("name") + " ");
		}
		if(intent.hasExtra("category")) {
			cate = intent.getStringExtra("category") ;
			// In category mode the search bar is hidden, and the header icon opens the category
			// search screen instead.
			findViewById(R.id.search_title_layout).setVisibility(View.GONE);
			iv_search.setImageResource(R.drawable.navibar_search_icon);
			iv_search.setVisibility(View.VISIBLE);
			iv_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DiscountSearchActivity.class);
					if (cate !=null) {
						intent.putExtra("category", cate);
					}
					intent.putExtra("from", "brand_sh");
					startActivity(intent);
				}
			});
		}
		if (intent.hasExtra("keyword")) {
			keyword =intent.getStringExtra("keyword") ;
		}
		mQueue = Volley.newRequestQueue(context);
		// The image loader shares this queue and is handed to the adapter created in initListData.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		request(mPage,keyword,cate);
	}
	

	/**
	 * 初始化列表数据
	 * @param data
	 */
	private void initListData(MallSearchResultEntity.MallSearchResult data) {
		// The flag is set on entry and cleared only when the page has items. After an empty page,
		// scroll loading stays blocked and onRefresh only stops the spinner.
		isLastRequest = true ;
		has_next = data.have_next ;
		if (listAdapter == null) {
			disList = data.list;
			listAdapter = new MallBrandSearchResultAdapter(mContext, disList, mImageLoader);
			listView.setAdapter(listAdapter);
		} else {
			disList.addAll(data.list);
			listAdapter.notifyDataSetChanged() ;
		}
		if( data.list.size() > 0 ) {
			if(cate == null) {
				titleText.setText(data.total +"个筛选结果");
			} else {
				// With a category, the title becomes name/total only when the intent carried a
				// name.
				if (getIntent().hasExtra("name")) {
					titleText.setText(getIntent().getStringExtra("name") + "/" + data.total);
				}
			}
			tv_sum.setText(data.total+"条结果") ;
			// The end footer is added only on the last page, only when more than six items are
			// loaded, and only once, since the footer count is checked first.
			if(!has_next && disList.size() > 6){
				if(listView.getFooterViewsCount() == 0){
					listView.addFooterView(footView,null,false);
				}
			}
			isLastRequest = false ;
		}else {
			if(cate == null) {
				titleText.setText("0个筛选结果");
				tv.setText("抱歉，没有找到关于“" +keyword +"”的搜索结果哦");
			}
			// The empty-result header is attached only when no footer is present.
			if(listView.getFooterViewsCount() == 0){
				listView.addHeaderView(tv,null,false);
			}
		}
	}

	/**
	 * 请求品牌搜索接口
	 * @param page 
	 */
	private void request(int page,String keyword,String cate) {
		// Every request, including page loads from scrolling, writes the keyword back into the
		// search box with the cursor at its end.
		et_search.setText(keyword);
		et_search.setSelection(et_search.getText().length()); 
		
		// Parameters travel as headers: page, a fixed size of 10, and keyword and cate only when
		// they are non-empty.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("page", String.valueOf(page));  //当前页面
		headers.put("size", "10");
		if (keyword != null && keyword.length() > 0) {
			headers.put("keyword", keyword);
		}
		if(cate != null && cate.length() > 0) {
			headers.put("cate", cate);
		}
		FastJsonRequest<MallSearchResultEntity> fastJson = new FastJsonRequest<MallSearchResultEntity>(Method.POST, 
				"http://g.app.example/brand/index/list_json", MallSearchResultEntity.class, headers,
				new Response.Listener<MallSearchResultEntity>() {
					@Override
					public void onResponse(MallSearchResultEntity response) {
						// Success leaves isLastRequest to initListData; the error path below
						// clears it directly.
						initListData(response.data) ;
						loadComplete() ;
						swipeLayout.setRefreshing(false);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						isLastRequest = false;
						loadError() ;
						loadComplete() ;
						swipeLayout.setRefreshing(false);
					}
				});
		mQueue.add(fastJson);
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// While a request is pending only the spinner is stopped. Otherwise nulling the adapter
		// makes the reply replace disList with page one.
		if (!isLastRequest) {
			listAdapter = null ;
			mPage = 1 ;
			request(mPage,keyword,cate) ;
		} else {
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// iv_clear empties the box without starting a search; tv_cancel closes the screen.
		switch (v.getId()) {
		case R.id.iv_clear:
			et_search.setText("");
			break;
		case R.id.tv_cancel:
			this.finish();
			break;
		}
	}
}
