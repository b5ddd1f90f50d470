/*
 * Builds a filter screen from one POST request: the response's category, style and market lists
 * each become a three-column table appended to lin_main. Tapping a cell stores that group's id in
 * cate, style or market and shows its text on the matching RecombinationView chip. A market cell
 * other than the header opens a bottom dialog, and only the branch picked there sets market.
 * Tapping a chip clears it back to id "0". The sort button is enabled while any chip is visible
 * and starts DiscountResultActivity with the ids and texts of the visible chips.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.DiscountSortListEntity;
import com.solvonex.m.entity.Market;
import com.solvonex.m.entity.TidName;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.MTextUtils;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.RecombinationView;

import java.util.HashMap;
import java.util.List;

public class DiscountSortActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {
	private Context mContext = this;
	/**
	 * Set to true as soon as a request is queued. Only the error callback sets it back to false,
	 * which is what lets onRefresh retry.
	 */
	protected boolean isLastRequest = false;
	private TextView tv_sort;
	private LinearLayout lin_main;
	/**
	 * Check-mark images of the currently selected cell in each group, kept so the previous mark
	 * can be hidden when another cell is picked. Each is null until the first pick in its group.
	 */
	private ImageView tv_cate, tv_style, tv_market;
	private RecombinationView rv_cate, rv_style, rv_market;
	/**
	 * Selected id per group. "0" is the id of each group's inserted header entry and the value
	 * restored when a chip is cleared.
	 */
	private String cate = "0", style = "0", market = "0";

	private RequestQueue mQueue;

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
		// The queue must exist before request() adds to it.
		mQueue = Volley.newRequestQueue(context);
		request();

		// Nothing is selected yet, so the sort button starts disabled.
		tv_sort.setClickable(false);
	}

	private RelativeLayout initRelaTableCol() {
		RelativeLayout rela = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.discount_table_item, null);
		return rela;
	}

	/**
	 * Renders one group as a table. turn picks the group (1 category, 2 style, 3 market), its
	 * header text and colour, and which field a tap updates. The passed list is changed in place:
	 * an entry with id "0" is inserted at index 0.
	 */
	private void initTabLayout(List<TidName> list, final int turn) {
		final int padTB = DensityUtil.dip2px(context, 15);
		TableLayout.LayoutParams tableparams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tableparams.setMargins(0, 0, 0, DensityUtil.dip2px(context, 10));
		TableLayout tableLayout = (TableLayout) LayoutInflater.from(mContext).inflate(R.layout.search_table_layout, null);
		tableLayout.setBackgroundResource(R.drawable.all_common_border);

		TextView tR0_tv1 = (TextView) tableLayout.findViewById(R.id.tR0_tv1);
		TextView table_dot = (TextView) tableLayout.findViewById(R.id.table_dot);
		TidName tidName = new TidName();
		tidName.id = "0";
		if (turn == 1) {
			tidName.name = "全部,类别";
			tR0_tv1.setText("类别");
			tR0_tv1.setTextColor(getResources().getColor(R.color.discount_cate));
			table_dot.setTextColor(getResources().getColor(R.color.discount_cate));
		} else if (turn == 2) {
			tidName.name = "全部,风格";
			tR0_tv1.setText("风格");
			tR0_tv1.setTextColor(getResources().getColor(R.color.discount_style));
			table_dot.setTextColor(getResources().getColor(R.color.discount_style));
		} else if (turn == 3) {
			tidName.name = "全部,卖场";
			tR0_tv1.setText("卖场");
			tR0_tv1.setTextColor(getResources().getColor(R.color.discount_market));
			table_dot.setTextColor(getResources().getColor(R.color.discount_market));
		}
		list.add(0, tidName);

		tableLayout.setStretchAllColumns(true);
		int numRaw;
		int sumCol;
		// 判断是否能够整除
		if (list.size() % 3 == 0) {
			// Rows are the size divided by 3, rounded up. For example, 6 entries plus the inserted
			// one make 7, and 7 / 3 + 1 gives 3 rows.
			numRaw = list.size() / 3;
		} else {
			numRaw = (list.size() / 3) + 1;
		}
		for (int row = 0; row < numRaw; row++) {
			TableRow tableRow = new TableRow(this);
			tableRow.setWeightSum(3);
			TidName tn;
			int maxCol = 3;
			// Entries left from this row on. In the 7-entry example the last row gets 7 - 6 = 1,
			// so only column 0 gets content, and columns 1 and 2 stay as empty cells that keep the
			// three-column widths.
			sumCol = list.size() - (row * 3);
			TableRow.LayoutParams colparams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			colparams.setMargins(0, padTB, 0, padTB);

			for (int col = 0; col < maxCol; col++) {
				RelativeLayout relacol = initRelaTableCol();
				relacol.setLayoutParams(colparams);
				// The middle column carries left and right borders, which draw the column
				// dividers.
				if (col == 1) {
					relacol.setBackgroundResource(R.drawable.dis_left_rigth_border);
				}
				if (col < sumCol) {
					tn = list.get(row * 3 + col);
					TextView tv = (TextView) relacol.findViewById(R.id.tv_name);
					// Names hold a comma-separated pair. The cell shows only the first part, while
					// a tap puts both parts, with the comma removed, on the chip.
					tv.setText(tn.name.split(",")[0]);

					// Every market except the header gets an id "0" entry at the front of its
					// branch list, so the dialog can select the whole market.
					if (turn == 3 && (row * 3 + col) != 0) {
						Market all = new Market();
						all.id = "0";
						all.name = "全部,分店";
						all.short_name = "全部,分店";
						tn.list.add(0, all);
					}
					relacol.setTag(tn);
					relacol.setOnClickListener(new View.OnClickListener() {

						@SuppressLint("CutPasteId")
						@Override
						public void onClick(View v) {
							String text = ((TidName) v.getTag()).name.replaceAll(",", "");
							String id = ((TidName) v.getTag()).id;
							switch (turn) {
							case 1:
								// Hide this group's previous mark before marking the tapped cell,
								// so at most one mark per group shows.
								if (tv_cate != null)
									tv_cate.setVisibility(View.GONE);
								tv_cate = (ImageView) v.findViewById(R.id.iv_chose);
								tv_cate.setVisibility(View.VISIBLE);

								rv_cate.setText(text);
								rv_cate.setVisibility(View.VISIBLE);
								cate = id;
								break;
							case 2:
								if (tv_style != null)
									tv_style.setVisibility(View.GONE);
								tv_style = (ImageView) v.findViewById(R.id.iv_chose);
								tv_style.setVisibility(View.VISIBLE);

								rv_style.setText(text);
								rv_style.setVisibility(View.VISIBLE);
								style = id;
								break;
							case 3:
								if (tv_market != null)
									tv_market.setVisibility(View.GONE);
								tv_market = (ImageView) v.findViewById(R.id.iv_chose);
								tv_market.setVisibility(View.VISIBLE);

								// A specific market sets neither market nor the chip here; the
								// branch chosen in the dialog does. Only the header entry applies
								// directly.
								if (!id.equals("0")) {
									sendMessageDialog((TidName) v.getTag());
								} else {

									rv_market.setText(text);
									rv_market.setVisibility(View.VISIBLE);
									market = id;
								}
								break;
							}
							// Re-checked after every pick so the sort button follows chip
							// visibility.
							initSortClickable();
							// Records an analytics event for each filter tap.
							MobclickAgent.onEvent(context, "coupon_filter");
						}
					});

				}
				tableRow.addView(relacol);
			}
			tableRow.setBackgroundResource(R.drawable.dis_top_border);
			tableLayout.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		lin_main.addView(tableLayout, tableparams);
	}
	
	void request(){
		// Set before sending, so a pull-to-refresh during or after this load does not queue a
		// duplicate request.
		isLastRequest = true;
		String url = "http://g.shop.example/brand/ajaxcoupon/ajaxfilterList";
		Class<DiscountSortListEntity> c = DiscountSortListEntity.class;
		HashMap<String, String> headers = new HashMap<String, String>();
		FastJsonRequest<DiscountSortListEntity> fastJson = new FastJsonRequest<DiscountSortListEntity>(Request.Method.POST, url, c, headers,
				new Response.Listener<DiscountSortListEntity>() {
					@Override
					public void onResponse(DiscountSortListEntity response) {
						// The tables are appended to lin_main in this call order, so category,
						// style and market appear top to bottom.
						initTabLayout(response.data.cate, 1);
						initTabLayout(response.data.style, 2);
						initTabLayout(response.data.market, 3);
						loadComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// Clearing the flag lets the next pull-to-refresh send the request again.
						isLastRequest = false;
						loadError();
					}
				});
		mQueue.add(fastJson);
	}
	@Override
	public void onRefresh() {
		if (!isLastRequest)
			request();
	}

	@SuppressLint("NewApi")
	private void initSortClickable() {
		// The button is enabled at full opacity when at least one filter chip is visible.
		// Otherwise it is disabled and dimmed to 0.4.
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

		// Tapping a chip removes that filter: the chip hides, its cell's check mark hides, and the
		// id resets to "0".
		case R.id.rv_cate:
			rv_cate.setVisibility(View.GONE);
			tv_cate.setVisibility(View.GONE);
			cate = "0";
			break;
		case R.id.rv_style:
			rv_style.setVisibility(View.GONE);
			tv_style.setVisibility(View.GONE);
			style = "0";
			break;
		case R.id.rv_market:
			rv_market.setVisibility(View.GONE);
			tv_market.setVisibility(View.GONE);
			market = "0";
			break;
		case R.id.tv_sort:
			Intent intent = new Intent(mContext, DiscountResultActivity.class);
			intent.putExtra("from", "from_sort");
			// Only filters whose chip is visible are passed, each as an id plus the chip text. A
			// missing extra means that filter is unset.
			if (rv_market.getVisibility() == View.VISIBLE) {
				intent.putExtra("market", market);
				String tv_market = rv_market.getText();
				intent.putExtra("marketstr", tv_market);
			}
			if (rv_style.getVisibility() == View.VISIBLE) {
				intent.putExtra("style", style);
				String tv_style = rv_style.getText();
				intent.putExtra("stylestr", tv_style);
			}
			if (rv_cate.getVisibility() == View.VISIBLE) {
				intent.putExtra("cate", cate);
				String tv_cate = rv_cate.getText();
				intent.putExtra("catestr", tv_cate);
			}

			startActivity(intent);
			break;
		}
		initSortClickable();
	}

	// 弹出卖场分店选择对话框
	private void sendMessageDialog(final TidName tn) {
		// The adapter wraps tn.list itself, so check flags set in the dialog stay on those Market
		// objects and show again when the same market is reopened.
		final DialogListAdapter adapter = new DialogListAdapter(mContext, tn.list);
		final Dialog dialog = new Dialog(mContext, R.style.myDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = JApplication.displayWidth;
		dialog.setCanceledOnTouchOutside(true);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(p);
		dialog.setContentView(R.layout.dialog_discount_sort);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the width at the bottom
		// and is as tall as its content.
		dialog.getWindow().setLayout(-1, -2);

		// Cancel only closes the dialog. An item tap has already applied its choice, so closing
		// does not undo it.
		dialog.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		TextView tv_dialog_ok = (TextView) dialog.findViewById(R.id.tv_dialog_ok);

		tv_dialog_ok.setOnClickListener(new

		View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirming just refreshes the sort button state, since the list tap already
				// stored the selection.
				initSortClickable();
				dialog.cancel();
			}
		});

		TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);

		tv_dialog_title.setText(tn.name.split(",")[0]);

		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chip shows the full market name, then a newline and the branch short name in
				// a 12 font span. Picking the inserted id "0" entry sets market to "0" with the
				// chip visible.
				rv_market.setText(tn.name + "\n");
				MTextUtils.addFontSpan(rv_market.getTextView(), tn.list.get(position).short_name.replaceAll(",", ""), 12);
				rv_market.setVisibility(View.VISIBLE);
				market = tn.list.get(position).id;
				// Moves the highlight to the tapped row.
				adapter.setCurrentSeleted(position);
			}
		});
		dialog.show();

	}

	public class DialogListAdapter extends BaseAdapter {
		private Context mContext;
		private List<Market> mData;

		/**
		 * Vertical row padding in pixels, converted from 17 dp.
		 */
		int padTB = DensityUtil.dip2px(context, 17);

		public DialogListAdapter(Context context, List<Market> data) {

			mContext = context;
			mData = data;

		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Market info = mData.get(position);
			// Rows are inflated and padded once. Recycled rows reuse the holder stored in their
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sort_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setPadding(0, padTB, 0, padTB);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(info.short_name.split(",")[0]);
			// The checked branch is drawn larger (17 sp instead of 15 sp) on a highlight colour.
			// Every bind sets both cases, so a recycled row never keeps an old highlight.
			if (info.ischecked == false) {
				holder.tv_name.setBackgroundColor(getResources().getColor(R.color.white));
				holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			} else {
				holder.tv_name.setBackgroundColor(getResources().getColor(R.color.eceff5));
				holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView tv_name;
		}

		/**
		 * 设置当前选中项并刷新列表
		 */
		public void setCurrentSeleted(int position) {
			// Clears every flag first so only one branch is marked, then redraws the list.
			for (int i = 0; i < mData.size(); i++) {
				mData.get(i).ischecked = false;
			}
			mData.get(position).ischecked = true;
			notifyDataSetChanged();
		}
	}
}
