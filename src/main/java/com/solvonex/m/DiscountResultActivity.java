/*
 * Lists coupons that match filters and a keyword, with the same paging as the main coupon list.
 * cate, style, market and brand come from the launching intent. Each filter that is present is
 * shown as a label above the list. All four are sent with every page request. Typing a keyword and
 * pressing done replaces brand and reloads from page 1 with the other filters unchanged.
 * Pull-to-refresh and scrolling to the bottom go through the same request method. initListData
 * shows the result count, or a centered message header when a page is empty. When launched with
 * from equal to from_sort, the search bar is hidden and the count goes into the title.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.DiscountCouponListAdapter;
import com.solvonex.m.entity.DiscountListEntity;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.RecombinationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountResultActivity extends BaseActivity implements
        View.OnClickListener {
    private Context mContext = this;
    private ListView listView;
    /**
     * Set while a page request is pending; scroll paging and onRefresh are skipped while it is
     * true.
     */
    protected boolean isLastRequest = false;
    private TextView tv;
    private boolean has_next = false;
    private RequestQueue mQueue;
    private SwipeRefreshLayout swipeLayout;
    private TextView tv_sum;
    private LinearLayout lin_sort_chosed;
    /**
     * The four filters default to empty strings and are sent as they are, so a filter absent from
     * the intent goes out as "".
     */
    private String cate = "";
    private String style = "";
    private String market = "";
    private String brand = "";
    private int mPage = 1;
    private EditText et_search;
    private TextView tv_cancel;
    /**
     * Only the value from_sort changes behaviour: it hides the search bar and moves the count into
     * the title.
     */
    private String from;
    private String catestr;
    private String stylestr;
    private String marketstr;
    private RecombinationView rv_cate,rv_style,rv_market;

    @Override
    public int contentViewID() {
        return R.layout.activity_private_list;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.view_header_title_txt);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        lin_sort_chosed = (LinearLayout) findViewById(R.id.lin_sort_chosed);
        rv_cate = (RecombinationView) findViewById(R.id.rv_cate);
        rv_style = (RecombinationView) findViewById(R.id.rv_style);
        rv_market = (RecombinationView) findViewById(R.id.rv_market);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // Pulls are handled by onRefresh below.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.holo_red_light,
                R.color.holo_green_light, R.color.holo_blue_bright,
                R.color.holo_orange_light);
        listView = (ListView) findViewById(R.id.experience_list_lv);
        initListHead();
    }

    /**
     * Builds the empty-result message view without adding it; initListData attaches it as a header
     * only when a page comes back empty.
     */
    private void initListHead() {
        // 20 dp left and right and 10 dp top and bottom, turned into pixels for this screen.
        int padLR = DensityUtil.dip2px(mContext, 20);
        int padTB = DensityUtil.dip2px(mContext, 10);
        tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.match_bott));
        tv.setPadding(padLR, padTB, padLR, padTB);
    }

    @Override
    public void initListener() {
        //设置屏幕滑动时的监听事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当list停止滑动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //当listview滑动到最后一个item时，获取下一页数据
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Same guard as the main coupon list: one pending page at a time, and only
                        // while the server reports more pages.
                        if (!isLastRequest && has_next) {
                            isLastRequest = true;
                            mPage++;
                            request(mPage, cate,style,market,brand);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        //设置输入完成时的响应事件
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) { 
                    // 获取输入法的管理者，隐藏输入法
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // The trimmed text is broadcast to the history even when it is empty, because
                    // addSearchHistory runs before the emptiness check.
                    String searTv = v.getText().toString().trim(); 
                    addSearchHistory(searTv);
                    // 清空输入框
                    v.setText("");
                    // A non-empty keyword becomes brand while cate, style and market stay, so a
                    // search narrows the current filter set rather than replacing it.
                    if (!searTv.equals("")) {
                        brand = searTv;
                        //移除tv（显示无搜索结果的控件）
                        if (listView.getFooterViewsCount() != 0) {
                            listView.removeFooterView(footView);
                        }
                        listView.removeHeaderView(tv);
                        //清空数据源
                        if (listAdapter != null) {
                            // The adapter is kept and only its list is emptied, so the new page 1
                            // goes through the append branch of initListData.
                            disList.clear();
                            listAdapter.notifyDataSetChanged();
                        }
                        mPage = 1;
                        request(mPage, cate,style,market,brand);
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
     * Sends action com.solvonex.m.search with the text under "search_string".
     */
    private void addSearchHistory(String searStr){
        //发送广播
        Intent intent = new Intent("com.solvonex.m.search");
        intent.putExtra("search_string", searStr);
        mContext.sendBroadcast(intent);
    }

    private DiscountCouponListAdapter listAdapter;
    private ImageView iv_clear;
    
    /**
     * Shows the filter bar and the given label with its text, and hides the label's image.
     */
    private void initCondition(RecombinationView rv, String str){
        lin_sort_chosed.setVisibility(View.VISIBLE);
        rv.setVisibility(View.VISIBLE);
        rv.setImageVisibility(View.GONE);
        rv.setText(str);
    }

    @Override
    public void onCreateBody() {
        titleText.setText("搜索结果");
        Intent intent = getIntent();
        // Each label is shown only when its filter extra is present, and the visible text comes
        // from the matching str extra.
        if (intent.hasExtra("cate")) {
            cate = intent.getStringExtra("cate");
            catestr = intent.getStringExtra("catestr");
            initCondition(rv_cate, catestr);
        }
        if (intent.hasExtra("style")) {
            style = intent.getStringExtra("style");
            stylestr = intent.getStringExtra("stylestr");
            initCondition(rv_style, stylestr);
        }
        if (intent.hasExtra("market")) {
            market = intent.getStringExtra("market");
            marketstr = intent.getStringExtra("marketstr");
            initCondition(rv_market, marketstr);
        }
        if (intent.hasExtra("brand")) {
            brand = intent.getStringExtra("brand");
        } 
        from = getIntent().getStringExtra("from");
        if(from!=null&&from.equals("from_sort")){
            findViewById(R.id.search_title_layout).setVisibility(View.GONE);
        }
        // Page 1 is requested only after all filters from the intent have been read, so the first
        // request already carries them.
        mQueue = Volley.newRequestQueue(context);
        request(mPage, cate,style,market,brand);
    }

    protected List<DiscountListEntity.DiscountList.DiscountInfo> disList;

    /**
     * Unlike the main list, an empty page clears isLastRequest nowhere, so after one, scrolling
     * and pull-to-refresh do nothing until a search from the box returns rows or a request fails.
     */
    private void initListData(DiscountListEntity.DiscountList data) {
        isLastRequest = true;
        has_next = data.have_next;
        if (listAdapter == null) {
            disList = data.list;
            listAdapter = new DiscountCouponListAdapter(mContext, disList);
            listView.setAdapter(listAdapter);
        } else {
            disList.addAll(data.list);
            listAdapter.notifyDataSetChanged();
        }
        //搜索成功
        if (data.list.size() > 0) {
            if(from!=null&&from.equals("from_sort")){
                titleText.setText(data.total+"个筛选结果");
            }else{
                tv_sum.setText(data.total + "条结果");
            }
            //没有了，加尾部
            if (!has_next) {
                // The end footer needs more than 2 loaded rows, so a result of 2 rows or fewer
                // ends without one.
                if (disList.size()>2&&listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footView, null, false);
                }
            }
            isLastRequest = false;
        } else {
            // The title changes in both branches; the sort case sets the message, and the search
            // case sets the message with the brand and a zero count.
            titleText.setText("0个筛选结果");
            if(from!=null&&from.equals("from_sort")){
                tv.setText("抱歉，没有找到相关的筛选结果哦~");
            }else{
                tv.setText("抱歉，没有找到关于“" + brand + "”的搜索结果哦");
                tv_sum.setText("0条结果");
            }
            //没有尾部时，添加显示无结果的头部
            if (listView.getFooterViewsCount() == 0) {
                listView.addHeaderView(tv, null, false);
            }
        }
    }

    /**
     * Writes brand back into the search box with the cursor at its end, then posts page p with a
     * page size of 10 and all four filters.
     */
    void request(int p, String cate, String style, String market, String brand) {
        et_search.setText(brand);
        //光标始终在输入框的最后
        et_search.setSelection(et_search.getText().length());
        String url = "http://g.shop.example/brand/ajaxcoupon/screenList";
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("p", String.valueOf(p));
        headers.put("n", "10");
        headers.put("cate", cate);
        headers.put("style", style);
        headers.put("market", market);
        headers.put("brand", brand);
        FastJsonRequest<DiscountListEntity> fastJson = new FastJsonRequest<DiscountListEntity>(
                Request.Method.POST, url, DiscountListEntity.class,
                headers, new Response.Listener<DiscountListEntity>() {
                    @Override
                    public void onResponse(
                            DiscountListEntity response) {
                        initListData(response.data);
                        // The spinner is stopped after both success and failure, so a pull always
                        // ends.
                        loadComplete();
                        swipeLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLastRequest = false;
                        swipeLayout.setRefreshing(false);
                        error.printStackTrace();
                        // Failure runs loadError and then loadComplete.
                        loadError();
                        loadComplete();
                    }
                });
        // 将创建的request对象加入到请求队列中
        mQueue.add(fastJson);
    }

    /**
     * When a request is already pending, the spinner is stopped at once; otherwise the list
     * restarts from page 1 with the current filters and a fresh adapter.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (!isLastRequest) {
            listAdapter = null;
            mPage = 1;
            request(mPage, cate,style,market,brand);
        } else {
            swipeLayout.setRefreshing(false);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isConsume = super.onKeyDown(keyCode, event);
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

    /**
     * Clearing the box only empties the text and starts no new request; cancel closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_clear:
            et_search.setText("");
            break;
        case R.id.tv_cancel:
            finish();
            break;
        default:
            break;
        }
    }
}
