/*
 * Shows a paged product list filtered by the sort, price, subcategory and keyword passed in the
 * launching Intent, and reloads it from page 1 when the user submits a new search. onCreateBody
 * reads those extras, shows the chosen conditions, picks a header layout from the "from" extra,
 * creates the Volley queue and image loader, and then requests page 1. request builds the query
 * map and posts it through FastJsonRequest. A success goes to initListData, which creates the
 * adapter or appends to the shared list, then updates the result count, the end footer or the
 * empty-result header. The isLastRequest and has_next flags, together with mPage, decide when
 * scrolling to the bottom fetches the next page.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.MallResultListAdapter;
import com.solvonex.m.entity.Cate;
import com.solvonex.m.entity.MallSearchResultEntity;
import com.solvonex.m.entity.Price;
import com.solvonex.m.entity.Sort;
import com.solvonex.m.entity.module.ProductInfo;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.MTextUtils;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.RecombinationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallGoodsSearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Null until the first response builds it; onRefresh sets it back to null so the next response
	 * replaces the list instead of appending to it.
	 */
	private MallResultListAdapter listAdapter;
	private ListView listView;
	private Context mContext = this;
	private RecombinationView rv_cate, rv_style, rv_market;
	private View view_head, search_title_layout;
	private LinearLayout lin_sort_chosed;
	/**
	 * The same list instance is given to the adapter, so later pages are added into it and shown
	 * after notifyDataSetChanged.
	 */
	protected List<ProductInfo> disList;

	/**
	 * Shared by scroll paging and onRefresh; initListData sets it back to false only when a page
	 * had results.
	 */
	protected boolean isLastRequest = false;
	/**
	 * Copied from the server's have_next on each response; paging stops once it is false.
	 */
	protected boolean has_next = false;
	/**
	 * One-based page number; it is incremented before each paging request and reset to 1 for a new
	 * search or a refresh.
	 */
	private int mPage = 1;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private Sort mSort;
	private Price mPrice;
	private Cate.Sub_cates mSubCate;
	private String keyword;
	private TextView tv_cancel, tv_sum;
	private ImageView iv_clear, iv_search;
	private EditText et_search;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Read from the "from" extra; "from_sort", "from_search" and "from_mall_good" each choose a
	 * header layout and where the result count is written.
	 */
	private String from;

	@Override
	public int contentViewID() {
		return R.layout.activity_private_list;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		search_title_layout = (View) findViewById(R.id.search_title_layout);
		view_head = (View) findViewById(R.id.view_head);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_search = (ImageView) findViewById(R.id.view_header_collection_image);
		lin_sort_chosed = (LinearLayout) findViewById(R.id.lin_sort_chosed);
		rv_cate = (RecombinationView) findViewById(R.id.rv_cate);
		rv_style = (RecombinationView) findViewById(R.id.rv_style);
		rv_market = (RecombinationView) findViewById(R.id.rv_market);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setPadding(0, DensityUtil.dip2px(mContext, 5), 0, 0);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_red_light,
				R.color.holo_green_light, R.color.holo_blue_bright,
				R.color.holo_orange_light);

		listView = (ListView) findViewById(R.id.experience_list_lv);
		// Builds the TextView tv, which initListData later attaches as the empty-result message.
		initListHead();

	}

	/**
	 * Only styles tv here; its text and its place in the list are set in initListData when a page
	 * comes back empty.
	 */
	private void initListHead() {
		int padLR = DensityUtil.dip2px(mContext, 20);
		int padTB = DensityUtil.dip2px(mContext, 10);

		tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.match_bott));
		tv.setPadding(padLR, padTB, padLR, padTB);

	}

	@Override
	public void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// isLastRequest is set to true when a page request is sent or a response
						// arrives, and cleared only when a response had results or a request
						// failed. After an empty result, neither paging nor pull-to-refresh
						// issues a new request.
						if (!isLastRequest && has_next) { // 判断时候是最后一页
														  // 防止重复加载
							// 上拉加载数据
							isLastRequest = true;
							// Incremented before the call, so the first scroll to the bottom after
							// page 1 asks for page 2.
							mPage++;
							request(mPage, mSubCate, mPrice, mSort, keyword);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action is consumed (returns true); other editor actions return
				// false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏软键盘
					String searTv = v.getText().toString().trim();
					// The term is broadcast even when empty; only the search below is skipped for
					// an empty string.
					addSearchHistory(searTv);
					v.setText("");
					if (!searTv.equals("")) {
						keyword = searTv;
						// Removes the previous footer and empty-result header and empties the
						// list, so the new results fill the same adapter from page 1.
						if (listView.getFooterViewsCount() != 0) {
							listView.removeFooterView(footView);
						}
						listView.removeHeaderView(tv);
						if (disList != null && listAdapter != null) {
							disList.clear();
							listAdapter.notifyDataSetChanged();
						}
						mPage = 1;
						request(mPage, mSubCate, mPrice, mSort, keyword);
					}
					return true;
				}
				return false;
			}
		});
		tv_cancel.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
	}

	/**
	 * Reports the term through a broadcast with action "com.solvonex.m.search" and extra
	 * "search_string" instead of storing it here.
	 */
	private void addSearchHistory(String searTv) {
		Intent broadIntent = new Intent("com.solvonex.m.search");
		broadIntent.putExtra("search_string", searTv);
		mContext.sendBroadcast(broadIntent);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateBody() {
		Intent intent = getIntent();
		// Each filter extra is optional; a present one is kept for request and shown as a chip:
		// sort in rv_market, price in rv_style, subcategory in rv_cate.
		if (intent.hasExtra("sort")) {
			mSort = (Sort) intent.getSerializableExtra("sort");
			initCondition(rv_market, mSort.name);
		}
		if (intent.hasExtra("price")) {
			mPrice = (Price) intent.getSerializableExtra("price");
			initCondition(rv_style, mPrice.name);
		}

		if (intent.hasExtra("subcate")) {
			mSubCate = (Cate.Sub_cates) intent.getSerializableExtra("subcate");
			initCondition(rv_cate, mSubCate.cate);
		}
		if (intent.hasExtra("keyword")) {
			keyword = intent.getStringExtra("keyword");
		}
		if (getIntent().hasExtra("from")) {
			from = getIntent().getStringExtra("from");
			if (from.equals("from_sort")) {
				view_head.setVisibility(View.VISIBLE);
				search_title_layout.setVisibility(View.GONE);
				lin_sort_chosed.setVisibility(View.VISIBLE);
			} else if (from.equals("from_search")) {
				view_head.setVisibility(View.GONE);
				search_title_layout.setVisibility(View.VISIBLE);
			} else if (from.equals("from_mall_good")) {
				view_head.setVisibility(View.VISIBLE);
				search_title_layout.setVisibility(View.GONE);
				lin_sort_chosed.setVisibility(View.GONE);

				titleText.setText(mSubCate.cate);
				Drawable drawableRight = mContext.getResources().getDrawable(
						R.drawable.mall_sort_icon);
				titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawableRight, null);
				iv_search.setImageResource(R.drawable.navibar_search_icon);
				iv_search.setVisibility(View.VISIBLE);
				titleText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the category picker for the parent category of the current
						// subcategory.
						Intent intent = new Intent(mContext, MallSortActivity.class);
						intent.putExtra("_id", mSubCate.parent);
						startActivity(intent);					}
				});
				iv_search.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, DiscountSearchActivity.class);
						if (mSubCate!=null) {
							intent.putExtra("category", mSubCate.parent);
						}
						intent.putExtra("from", "mall_sh");
						startActivity(intent);					}
				});
			}
		}
		// The queue must exist before request runs, because request adds to mQueue.
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		request(mPage, mSubCate, mPrice, mSort, keyword);
	}

	/**
	 * Shows a filter chip as one line of text, with the image hidden and commas removed, e.g.
	 * "100,200" becomes "100200".
	 */
	private void initCondition(RecombinationView rv, String name) {
		rv.setVisibility(View.VISIBLE);
		rv.setImageVisibility(View.GONE);
		rv.setTextLines(1);
		rv.setText(name.replaceAll(",", ""));
	}

	/** 分类时显示已选条件 */
	private void initCondition(RecombinationView rv, String name, int which) {
		lin_sort_chosed.setVisibility(View.VISIBLE);
		rv.setVisibility(View.VISIBLE);
		rv.setImageVisibility(View.GONE);
		// which selects the label (1 category, 2 price range, 3 sort); any other value leaves the
		// text unchanged before the name is appended at font size 15.
		switch (which) {
		case 1:// 分类
			rv.setText("分类" + "\n");
			break;
		case 2:// 价格
			rv.setText("价格区间" + "\n");
			break;
		case 3:// 排序
			rv.setText("排序" + "\n");
			break;
		}
		MTextUtils.addFontSpan(rv.getTextView(), name.replaceAll(",", ""), 15);
	}

	private TextView tv;

	private void initListData(MallSearchResultEntity.MallSearchResult data) {
		// Set first so paging stays blocked unless this page has results, in which case it is
		// cleared further down.
		isLastRequest = true;
		has_next = data.have_next;
		// The first response, or the first after a refresh, hands the server's list to a new
		// adapter; later responses append to disList.
		if (listAdapter == null) {
			disList = data.list;
			listAdapter = new MallResultListAdapter(mContext, disList,
					mImageLoader);
			listView.setAdapter(listAdapter);
		} else {
			this.disList.addAll(data.list);
			listAdapter.notifyDataSetChanged();
		}
		if (data.count > 0) {
			if (from.equals("from_sort")) {
				titleText.setText(data.count + "个筛选结果");
			} else if (from.equals("from_search")) {
				tv_sum.setText(data.count + "条结果");
			} else if (from.equals("from_mall_good")) {
				titleText.setText(mSubCate.cate + "/" + data.count);
			}
			// The end footer is added only when there is no next page and more than two items are
			// listed, e.g. three items with have_next false; the count check stops it from being
			// added twice.
			if (!has_next && disList.size() > 2) {
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footView, null, false);
				}
			}

			isLastRequest = false;
		} else {
			if (from.equals("from_sort")) {
				titleText.setText("0个筛选结果");
				tv.setText("抱歉，没有找到相关的筛选结果哦~");
			} else if (from.equals("from_search")) {
				tv_sum.setText("0条结果");
				tv.setText("抱歉，没有找到关于“" + keyword + "”的搜索结果哦");
			} else if (from.equals("from_mall_good")) {
			}
			// For an empty result, tv is added as a non-selectable list header holding the message
			// set above.
			if (listView.getFooterViewsCount() == 0) {
				listView.addHeaderView(tv, null, false);
			}
		}
	}

	/**
	 * Sends page, a fixed size of 10 and only the non-null filters; it also writes keyword2 back
	 * into the search box with the cursor at the end.
	 */
	private void request(int page, Cate.Sub_cates mSubCate2, Price mPrice2,
			Sort mSort2, String keyword2) {
		et_search.setText(keyword2);
		et_search.setSelection(et_search.getText().length());
		String url = "http://g.mallapp.example/brand/product/list_json";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("page", String.valueOf(page));
		headers.put("size", "10");
		if (mSubCate2 != null) {
			if (mSubCate2.parent != null) {
				headers.put("category", mSubCate2.parent);
			}
			if (mSubCate2.id != null) {
				headers.put("sub_category", mSubCate2.id);
			}
		}
		// Put after the subcategory's parent, so an Intent "category" extra replaces that value.
		if (getIntent().hasExtra("category")) {
			headers.put("category", getIntent().getStringExtra("category"));
		}
		if (mPrice2 != null) {
			if (mPrice2.max != null) {
				headers.put("max_price", mPrice2.max);
			}
			if (mPrice2.min != null) {
				headers.put("min_price", mPrice2.min);
			}
		}
		if (mSort2 != null) {
			if (mSort2.sort_field != null) {
				headers.put("sort_field", mSort2.sort_field);
			}
			if (mSort2.sort_value != null) {
				headers.put("sort_value", mSort2.sort_value);
			}
		}
		// The keyword is sent only when it is non-empty.
		if (keyword2 != null && keyword2.length() > 0) {
			headers.put("keyword", keyword2);
		}

		FastJsonRequest<MallSearchResultEntity> fastJson = new FastJsonRequest<MallSearchResultEntity>(
				Request.Method.POST, url, MallSearchResultEntity.class, headers,
				new Response.Listener<MallSearchResultEntity>() {
					@Override
					public void onResponse(
							MallSearchResultEntity arg0) {
						// On both success and error the refresh spinner is stopped, so a pull
						// never stays spinning.
						initListData(arg0.data);
						loadComplete();
						swipeLayout.setRefreshing(false);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						arg0.printStackTrace();
						// Clearing the flag after a failure lets the next scroll or pull send a
						// request again.
						isLastRequest = false;
						loadError();
						loadComplete();
						swipeLayout.setRefreshing(false);
					}
				});
		mQueue.add(fastJson);

	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A pull while isLastRequest is set only stops the spinner; otherwise it drops the adapter
		// and reloads page 1.
		if (!isLastRequest) {
			listAdapter = null;
			mPage = 1;
			request(mPage, mSubCate, mPrice, mSort, keyword);
		} else {
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:// 取消搜索
			finish();
			break;
		case R.id.iv_clear:// 清空搜索栏
			et_search.setText("");
			break;

		default:
			break;
		}
	}
}
