/*
 * Loads the mall filter conditions (sub-categories, price ranges and sort orders) and renders each
 * list as a three-column table of tappable cells inside lin_main. onCreateBody parses the JSON
 * cached in shared preferences and sends its version with a POST request. A good response is
 * cached and rendered; a nonzero errno, missing data or a network error renders from the cache
 * instead. Tapping a cell stores the item in mSubCate, mPrice or mSort, moves the check icon to
 * that cell and shows the matching chip, while tapping a chip clears that choice. tv_sort is
 * enabled only while some chip is visible, and it opens the search result screen with the chosen
 * items.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.entity.Cate;
import com.solvonex.m.entity.MallSortConditionEntity;
import com.solvonex.m.entity.Price;
import com.solvonex.m.entity.Sort;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.RecombinationView;

import java.util.HashMap;
import java.util.List;

public class MallSortActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private LinearLayout lin_main;
	private MallSortConditionEntity mallSortCondition;

	private RequestQueue mQueue;
	private RecombinationView rv_cate;
	private RecombinationView rv_style;
	private RecombinationView rv_market;
	private TextView tv_sort;
	/**
	 * Shared-preference key under which the last good filter response is stored as JSON, read at
	 * startup and on every fallback.
	 */
	private static final String MALLBASEDATA = "mall_base_data";
	private Context mContext = this;

	/**
	 * Check icons of the currently selected cell in each table, kept so the previous one can be
	 * hidden when another cell is tapped; each stays null until its table is first tapped.
	 */
	private ImageView iv_cate, iv_price, iv_sort;
	private Price mPrice;
	private Sort mSort;
	private Cate.Sub_cates mSubCate;
	/**
	 * Category id taken from the launching intent; only the category whose id equals it gets a
	 * sub-category table.
	 */
	private String mIdCate;
	/**
	 * Set when a request starts and cleared only by the error callback, so after a successful load
	 * onRefresh sends nothing.
	 */
	protected boolean isLastRequest = false;

	@Override
	public int contentViewID() {
		return R.layout.activity_discount_sort;
	}

	@Override
	public void initView() {
		lin_main = (LinearLayout) findViewById(R.id.lin_main);
		rv_cate = (RecombinationView) findViewById(R.id.rv_cate);
		rv_style = (RecombinationView) findViewById(R.id.rv_style);
		rv_market = (RecombinationView) findViewById(R.id.rv_market);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
	}

	@Override
	public void initListener() {
		rv_cate.setOnClickListener(this);
		rv_style.setOnClickListener(this);
		rv_market.setOnClickListener(this);
		tv_sort.setOnClickListener(this);
	}

	@Override
	public void onCreateBody() {
		titleText.setText("分类");
		// Volley only queues the request, and its callbacks run later on the main thread, so
		// mIdCate below is already read when initBaseData runs.
		mQueue = Volley.newRequestQueue(context);
		mallSortCondition = JSON.parseObject(SharedPrefenceUtil.getString(mContext, MALLBASEDATA),
				MallSortConditionEntity.class);
		if (mallSortCondition != null) {
			// The cached version goes out as the "version" header; with no cache an empty version
			// is sent.
			requestForBaseData(mallSortCondition.data.version);
		} else {
			requestForBaseData("");
		}
		Intent intent = getIntent();
		if (intent.hasExtra("_id")) {
			mIdCate = intent.getStringExtra("_id");
		}
		// Starts disabled because no chip is visible yet.
		tv_sort.setClickable(false);
	}

	private RelativeLayout initRelaTableCol() {
		// Inflated with a null parent; each cell gets its layout params from the caller.
		RelativeLayout rela = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.discount_table_item, null);
		return rela;
	}

	/**
	 * Mutates the passed list by putting an "all" entry at index 0, so the cell count is the list
	 * size plus one.
	 */
	private void initCateTabLayout(List<Cate.Sub_cates> list) {

		int padTB = DensityUtil.dip2px(context, 15);
		int numRaw;
		TableLayout.LayoutParams tableparams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tableparams.setMargins(0, 0, 0, DensityUtil.dip2px(context, 10));

		TableLayout tableLayout = (TableLayout) LayoutInflater.from(mContext).inflate(R.layout.search_table_layout, null);
		tableLayout.setBackgroundResource(R.drawable.all_common_border);

		TextView tR0_tv1 = (TextView) tableLayout.findViewById(R.id.tR0_tv1);
		TextView table_dot = (TextView) tableLayout.findViewById(R.id.table_dot);
		// Sub_cates is an inner class, so it needs an enclosing Cate instance.
		Cate.Sub_cates sub_cate = new Cate().new Sub_cates();
		// Cells show the text before the first comma ("全部"), while the chip shows the whole string
		// with commas removed ("全部分类").
		sub_cate.cate = "全部,分类";
		tR0_tv1.setText("分类");
		tR0_tv1.setTextColor(getResources().getColor(R.color.discount_style));
		table_dot.setTextColor(getResources().getColor(R.color.discount_style));
		list.add(0, sub_cate);

		tableLayout.setStretchAllColumns(true);

		// Rounds up to whole rows of three, e.g. 6 items with the "all" entry give 7 cells, 7 % 3
		// = 1, so 7 / 3 + 1 = 3 rows.
		if (list.size() % 3 == 0) {
			numRaw = list.size() / 3;
		} else {
			numRaw = list.size() / 3 + 1;
		}
		for (int row = 0; row < numRaw; row++) {
			// 添加行
			TableRow tableRow = new TableRow(this);
			// With weight sum 3 and each cell at width 0 and weight 1, every cell takes a third of
			// the row even when the row is short.
			tableRow.setWeightSum(3);
			int maxCol = 3;
			// Cells left in the list from this row on; on the last row of the 7-cell example this
			// is 7 - 6 = 1, so columns 1 and 2 stay empty.
			int sumCol = list.size() - row * 3;

			// 设置列参数
			TableRow.LayoutParams colparams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			// One params object is shared by the three cells of a row, giving each the same
			// vertical padding.
			colparams.setMargins(0, padTB, 0, padTB);

			for (int col = 0; col < maxCol; col++) {
				RelativeLayout relacol = initRelaTableCol();
				relacol.setLayoutParams(colparams);
				if (col == 1) {
					// Only the middle cell gets side borders, which draws the two dividers between
					// the three columns.
					relacol.setBackgroundResource(R.drawable.dis_left_rigth_border);
				}

				// 添加内容
				if (col < sumCol) {
					Cate.Sub_cates sub_cate1 = list.get(row * 3 + col);
					TextView tv = (TextView) relacol.findViewById(R.id.tv_name);
					tv.setText(sub_cate1.cate.split(",")[0]);
					relacol.setTag(sub_cate1);
					relacol.setOnClickListener(new View.OnClickListener() {
						@Override
						@SuppressLint("CutPasteId")
						public void onClick(View v) {
							// The tag set below is the item of this cell, so the handler reads the
							// selection from the clicked view rather than from the loop variable.
							mSubCate = (Cate.Sub_cates) v.getTag();
							String text = mSubCate.cate.replaceAll(",", "");
							// Hides the check on the previously chosen cell so only one cell per
							// table is marked.
							if (iv_cate != null) {
								iv_cate.setVisibility(View.GONE);
							}
							iv_cate = (ImageView) v.findViewById(R.id.iv_chose);
							iv_cate.setVisibility(View.VISIBLE);

							rv_cate.setText(text);
							rv_cate.setVisibility(View.VISIBLE);
							// A chip has just become visible, so this enables tv_sort.
							initSortClickable();
							MobclickAgent.onEvent(context, "coupon_filter");
						}

					});

				}

				tableRow.addView(relacol);
			} // end for col

			// 添加分隔线
			tableRow.setBackgroundResource(R.drawable.dis_top_border);

			// 新建的TableRow添加到TableLayout
			tableLayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		}
		// end for raw

		lin_main.addView(tableLayout, tableparams);
	}

	/**
	 * Same grid build as the category table, but for price ranges; it also puts an "all" entry at
	 * index 0 of the given list.
	 */
	private void initPriceTabLayout(List<Price> list) {

		int padTB = DensityUtil.dip2px(context, 15);
		int numRaw;
		TableLayout.LayoutParams tableparams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tableparams.setMargins(0, 0, 0, DensityUtil.dip2px(context, 10));

		TableLayout tableLayout = (TableLayout) LayoutInflater.from(mContext).inflate(R.layout.search_table_layout, null);
		tableLayout.setBackgroundResource(R.drawable.all_common_border);

		TextView tR0_tv1 = (TextView) tableLayout.findViewById(R.id.tR0_tv1);
		TextView table_dot = (TextView) tableLayout.findViewById(R.id.table_dot);
		Price price = new Price();
		price.name = "全部,价格";
		tR0_tv1.setText("价格");
		tR0_tv1.setTextColor(getResources().getColor(R.color.discount_style));
		table_dot.setTextColor(getResources().getColor(R.color.discount_style));
		list.add(0, price);

		tableLayout.setStretchAllColumns(true);

		if (list.size() % 3 == 0) {
			numRaw = list.size() / 3;
		} else {
			numRaw = list.size() / 3 + 1;
		}
		for (int row = 0; row < numRaw; row++) {
			// 添加行
			TableRow tableRow = new TableRow(this);
			tableRow.setWeightSum(3);
			int maxCol = 3;
			int sumCol = list.size() - row * 3;

			// 设置列参数
			TableRow.LayoutParams colparams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			colparams.setMargins(0, padTB, 0, padTB);

			for (int col = 0; col < maxCol; col++) {
				RelativeLayout relacol = initRelaTableCol();
				relacol.setLayoutParams(colparams);
				if (col == 1) {
					relacol.setBackgroundResource(R.drawable.dis_left_rigth_border);
				}

				// 添加内容
				if (col < sumCol) {
					Price p = list.get(row * 3 + col);
					TextView tv = (TextView) relacol.findViewById(R.id.tv_name);
					String text = p.name.split(",")[0];
					// Labels longer than 7 characters drop to size 10 so they fit a third of the
					// row; shorter ones use 14.
					if (text.length() > 7) {
						tv.setTextSize(10);
					} else {
						tv.setTextSize(14);
					}
					tv.setText(text);
					relacol.setTag(p);
					relacol.setOnClickListener(new View.OnClickListener() {
						@Override
						@SuppressLint("CutPasteId")
						public void onClick(View v) {
							mPrice = (Price) v.getTag();
							String text = mPrice.name.replaceAll(",", "");
							if (iv_price != null) {
								iv_price.setVisibility(View.GONE);
							}
							iv_price = (ImageView) v.findViewById(R.id.iv_chose);
							iv_price.setVisibility(View.VISIBLE);

							// The price selection is shown on rv_style and the sort selection on
							// rv_market.
							rv_style.setText(text);
							rv_style.setVisibility(View.VISIBLE);
							initSortClickable();
							MobclickAgent.onEvent(context, "coupon_filter");
						}

					});
				}
				tableRow.addView(relacol);
			} // end for col

			// 添加分隔线
			tableRow.setBackgroundResource(R.drawable.dis_top_border);

			// 新建的TableRow添加到TableLayout
			tableLayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		}
		// end for raw

		lin_main.addView(tableLayout, tableparams);
	}

	/**
	 * Same grid build for sort orders; the inserted "默认排序" entry has no comma, so its cell and
	 * chip show the same text.
	 */
	private void initSortTabLayout(List<Sort> list) {

		int padTB = DensityUtil.dip2px(context, 15);
		int numRaw;
		TableLayout.LayoutParams tableparams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tableparams.setMargins(0, 0, 0, DensityUtil.dip2px(context, 10));

		TableLayout tableLayout = (TableLayout) LayoutInflater.from(mContext).inflate(R.layout.search_table_layout, null);
		tableLayout.setBackgroundResource(R.drawable.all_common_border);
		TextView tR0_tv1 = (TextView) tableLayout.findViewById(R.id.tR0_tv1);
		TextView table_dot = (TextView) tableLayout.findViewById(R.id.table_dot);
		Sort sort = new Sort();
		sort.name = "默认排序";
		tR0_tv1.setText("排序");
		// Uses a different title color from the category and price tables.
		tR0_tv1.setTextColor(getResources().getColor(R.color.discount_market));
		table_dot.setTextColor(getResources().getColor(R.color.discount_market));
		list.add(0, sort);

		tableLayout.setStretchAllColumns(true);

		if (list.size() % 3 == 0) {
			numRaw = list.size() / 3;
		} else {
			numRaw = list.size() / 3 + 1;
		}
		for (int row = 0; row < numRaw; row++) {
			// 添加行
			TableRow tableRow = new TableRow(this);
			tableRow.setWeightSum(3);
			int maxCol = 3;
			int sumCol = list.size() - row * 3;

			// 设置列参数
			TableRow.LayoutParams colparams = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			colparams.setMargins(0, padTB, 0, padTB);

			for (int col = 0; col < maxCol; col++) {
				RelativeLayout relacol = initRelaTableCol();
				relacol.setLayoutParams(colparams);
				if (col == 1) {
					relacol.setBackgroundResource(R.drawable.dis_left_rigth_border);
				}

				// 添加内容
				if (col < sumCol) {
					Sort sort1 = list.get(row * 3 + col);
					TextView tv = (TextView) relacol.findViewById(R.id.tv_name);
					tv.setText(sort1.name.split(",")[0]);
					relacol.setTag(sort1);
					relacol.setOnClickListener(new View.OnClickListener() {
						@Override
						@SuppressLint("CutPasteId")
						public void onClick(View v) {
							mSort = (Sort) v.getTag();
							String text = mSort.name.replaceAll(",", "");
							if (iv_sort != null) {
								iv_sort.setVisibility(View.GONE);
							}
							iv_sort = (ImageView) v.findViewById(R.id.iv_chose);
							iv_sort.setVisibility(View.VISIBLE);

							rv_market.setText(text);
							rv_market.setVisibility(View.VISIBLE);
							initSortClickable();
							MobclickAgent.onEvent(context, "coupon_filter");
						}

					});

				}

				tableRow.addView(relacol);
			} // end for col

			// 添加分隔线
			tableRow.setBackgroundResource(R.drawable.dis_top_border);

			// 新建的TableRow添加到TableLayout
			tableLayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		}
		// end for raw

		lin_main.addView(tableLayout, tableparams);
	}

	/**
	 * 
	 *            ClassDescription:从本地获取数据
	 * 
	 */
	private void getBaseDataFromSP() {
		// Re-parses the stored JSON, so it gets lists without the "all" entries that rendering
		// puts into in-memory lists.
		mallSortCondition = JSON.parseObject(SharedPrefenceUtil.getString(mContext, MALLBASEDATA),
				MallSortConditionEntity.class);
		if (mallSortCondition != null) {
			initBaseData(mallSortCondition.data.data);
		}
	}

	/**
	 * 
	 *            ClassDescription:初始化数据
	 * 
	 */
	private void initBaseData(MallSortConditionEntity.MallSortCondition.MallSortConditionInfo mall) {
		// Stops at the first category with a matching id; with mIdCate null no id matches and no
		// category table is added.
		int size = mall.cate.size();
		for (int i = 0; i < size; i++) {
			if (mall.cate.get(i).id.equals(mIdCate)) {
				Logger.e(mContext, "id " + mall.cate.get(i).id);
				initCateTabLayout(mall.cate.get(i).sub_cates);
				break;
			}
		}

		// Price and sort tables are added whenever this runs, in this order after the category
		// table.
		initPriceTabLayout(mall.price);
		initSortTabLayout(mall.sort);
	}

	private void requestForBaseData(String version) {
		isLastRequest = true;
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("version", version);
		FastJsonRequest<MallSortConditionEntity> fastJson = new FastJsonRequest<MallSortConditionEntity>(Method.POST,
				"http://g.mall.example/brand/product/filter", MallSortConditionEntity.class, headers,
				new Response.Listener<MallSortConditionEntity>() {
					@Override
					public void onResponse(MallSortConditionEntity response) {
						// errno 0 with data present counts as success; anything else falls back to
						// the cached copy.
						if (response.errno == 0 && response.data != null) {
							mallSortCondition = response;
							// Stored before rendering, which puts the "all" entries in the lists.
							SharedPrefenceUtil.insertString(mContext, MALLBASEDATA, JSON.toJSONString(mallSortCondition));
							initBaseData(mallSortCondition.data.data);
						} else {
							getBaseDataFromSP();
						}
						loadComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors render from the cache as well. If nothing was ever
						// cached, no tables are added and the reload view shows.
						isLastRequest = false;
						getBaseDataFromSP();
						// mallSortCondition is non-null here only if the cache parsed, so this
						// picks between complete and error.
						if (mallSortCondition != null) {
							loadComplete();
						} else {
							loadError();
						}
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	@Override
	public void onRefresh() {
		// Skips while the flag is set, so a refresh sends a new request with an empty version only
		// after a failed one.
		if (!isLastRequest) {
			requestForBaseData("");
		}
	}

	@SuppressLint("NewApi")
	private void initSortClickable() {
		// tv_sort is enabled at full opacity if any of the three chips is visible, otherwise
		// disabled and dimmed to 0.4.
		if (rv_cate.getVisible() || rv_style.getVisible() || rv_market.getVisible()) {
			tv_sort.setClickable(true);
			tv_sort.setAlpha(1);
		} else {
			tv_sort.setClickable(false);
			tv_sort.setAlpha(0.4f);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A chip can be tapped only after one of its cells was chosen, so its check icon is
		// non-null here.
		case R.id.rv_cate:
			rv_cate.setVisibility(View.GONE);
			iv_cate.setVisibility(View.GONE);
			mSubCate = null;
			break;

		case R.id.rv_style:
			rv_style.setVisibility(View.GONE);
			iv_price.setVisibility(View.GONE);
			mPrice = null;
			break;

		case R.id.rv_market:
			rv_market.setVisibility(View.GONE);
			iv_sort.setVisibility(View.GONE);
			mSort = null;
			break;

		case R.id.tv_sort:
			Intent intent = new Intent(mContext, MallGoodsSearchResultActivity.class);
			intent.putExtra("from", "from_sort");
			// Only choices whose chips are still visible go in the intent; cleared choices are
			// left out even if a field still holds an older value.
			if (rv_market.getVisibility() == View.VISIBLE) {
				// putExtra accepts these objects only because their types are Serializable or
				// Parcelable, so those types must stay that way.
				intent.putExtra("sort", mSort);
			}

			if (rv_style.getVisibility() == View.VISIBLE) {
				intent.putExtra("price", mPrice);
			}

			if (rv_cate.getVisibility() == View.VISIBLE) {
				intent.putExtra("subcate", mSubCate);
			}

			if (mIdCate != null) {
				// The category id is sent whenever it came in the launching intent, whether or not
				// a sub-category is chosen.
				intent.putExtra("category", mIdCate);
				Logger.e(mContext, "---------------------");
			}

			startActivity(intent);
			break;
		}
		// Runs after every branch so that clearing a chip can disable tv_sort again.
		initSortClickable();
	}
}
