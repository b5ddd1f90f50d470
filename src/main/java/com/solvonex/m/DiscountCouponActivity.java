/*
 * Shows a paged list of discount coupons under a banner image and a header with the city and sort
 * and search buttons. initView finds the views that initListener and onCreateBody then use, so it
 * has to run before them. onCreateBody builds the Volley queue, adds the two list headers and asks
 * for page 1. Each response goes through initListData, which either creates the adapter or appends
 * rows. A scroll listener loads further pages and shows a floating sort and search bar. A
 * broadcast receiver patches the counts of one coupon row while the activity lives.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.adapter.DiscountCouponListAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.DiscountListEntity;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountCouponActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext = this;
    private ListView listView;
    /**
     * True while a scroll page request is pending or initListData runs, and reset on a failed request. Scroll paging and
     * onRefresh do nothing while it is set.
     */
    protected boolean isLastRequest = false;
    private ImageView headImg;
    /**
     * Copied from have_next of the last page that arrived; scroll paging only asks for another
     * page while it is true.
     */
    private boolean has_next = false;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private TextView tv_sort,tv_search;
    /**
     * Page number sent as p; starts at 1, goes up by one before each scroll request and goes back
     * to 1 on refresh.
     */
    private int mPage = 1;
    private TextView tv_city;
    
    @Override
    public int contentViewID() {
        return R.layout.activity_discount_coupon;
    }

    private TextView tv_hover_sort, tv_hover_search;

    private LinearLayout lin_hover_header;
    @SuppressLint("ResourceAsColor")
    @Override
    public void initView() {
        titleText = (TextView)findViewById(R.id.view_header_title_txt);
        listView = (ListView) findViewById(R.id.listview);
        lin_hover_header = (LinearLayout) findViewById(R.id.lin_hover_header);
        tv_hover_sort = (TextView) findViewById(R.id.tv_hover_sort);
        tv_hover_search = (TextView) findViewById(R.id.tv_hover_search);
    }

    /**
     * Builds the first list header, showing coupon_list_head until initListData loads the server
     * banner into the same view, so it must exist before any response arrives.
     */
    private void initHeadImg() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headImg = new ImageView(mContext);
        headImg.setLayoutParams(params);
        // The view's sizing is left to NetImageUtil; FIT_XY then stretches the image to whatever
        // size that gives.
        NetImageUtil.fitViewForDisplayPart(headImg, 1242, 874, 1);
        headImg.setScaleType(ImageView.ScaleType.FIT_XY);
        headImg.setImageResource(R.drawable.coupon_list_head);
        listView.addHeaderView(headImg);
    }
    
    /**
     * If there is no location, the city row keeps its layout default; if there is a location but
     * its city is null, lin1 is hidden.
     */
    private void initHeadView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.discount_head_view, null);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        if (JApplication.aMapLocation != null) {
            if (JApplication.aMapLocation.getCity() != null) {
                tv_city.setText(JApplication.aMapLocation.getCity());
            } else {
                view.findViewById(R.id.lin1).setVisibility(View.GONE);
            }
        }
        tv_sort = (TextView) view.findViewById(R.id.tv_sort);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        tv_sort.setOnClickListener(this);
        // Added after the banner, so this header sits at list position 1 and the banner at 0.
        listView.addHeaderView(view);
    }

    @Override
    public void initListener() {
        tv_hover_sort.setOnClickListener(this);
        tv_hover_search.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Each animation is loaded once, when the listener is created, and is reused on every
            // show or hide.
            Animation appear = AnimationUtils.loadAnimation(mContext,
                    R.anim.alpha_appear);
            Animation disappear = AnimationUtils.loadAnimation(mContext,
                    R.anim.alpha_disappear);

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes headers and footers, so with 2 headers and 10 coupons the
                    // count is 12 and the bottom is reached when position 11 is visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!isLastRequest && has_next) {
                            isLastRequest = true;
                            mPage++;
                            request(mPage);
                        }
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Position 0 is the banner, so from 1 onward the banner has scrolled away and the
                // floating copy of the sort and search bar appears; the visibility checks run each
                // animation only on a real change, not on every scroll callback.
                if (firstVisibleItem >= 1) {
                    if (lin_hover_header.getVisibility() == View.GONE) {
                        lin_hover_header.setVisibility(View.VISIBLE);
                        lin_hover_header.startAnimation(appear);
                    }
                } else {
                    if (lin_hover_header.getVisibility() == View.VISIBLE) {
                        lin_hover_header.setVisibility(View.GONE);
                        lin_hover_header.startAnimation(disappear);
                    }
                }
            }
        });
    }

    private DiscountCouponListAdapter listAdapter;
    @Override
    public void onCreateBody() {
        mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
        
        initHeadImg();
        initHeadView();
        // Page 1 is requested only after both headers exist, because initListData writes the
        // banner into headImg.
        request(mPage); 
        // Registered here and removed in onDestroy, so counts sent while this activity is alive
        // update its rows.
        IntentFilter intentFilter = new IntentFilter("RECEIVER_DISCOUPON_NUM");
        registerReceiver(mBroadcastReceiver, intentFilter);
        MobclickAgent.onEvent(context, "view_coupon_list");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The counts go to the row of the coupon with the _id extra, wherever the details were
            // opened from; a coupon not in the current list changes no row. A missing disnum gives 0.
            if (intent.hasExtra("_id")) {
                int disnum = intent.getIntExtra("disnum", 0);
                String downloads = intent.getStringExtra("downloads");
                // Broadcasts that arrive before the first page has loaded are dropped.
                if (disList == null || listAdapter == null) {
                    return;
                }
                for (DiscountListEntity.DiscountList.DiscountInfo info : disList) {
                    if (info.id.equals(intent.getStringExtra("_id"))) {
                        info.useful = disnum;
                        info.downloads = downloads;
                    }
                }
                // Redraws even when no row matched the id.
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    protected List<DiscountListEntity.DiscountList.DiscountInfo> disList;

    /**
     * The first page hands the response's own list to a new adapter, and disList points at that
     * same list, so later pages append into it and notify the adapter.
     */
    private void initListData(DiscountListEntity.DiscountList data) {
        isLastRequest = true;
        // def_bg covers both the loading and the failed state of the banner.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImg, R.drawable.def_bg, R.drawable.def_bg);
        mImageLoader.get(data.banner, listener);
        has_next = data.have_next;
        if (listAdapter == null) {
            disList = data.list;
            listAdapter = new DiscountCouponListAdapter(mContext, disList);
            listView.setAdapter(listAdapter);
        } else {
            disList.addAll(data.list);
            listAdapter.notifyDataSetChanged();
        }
        // Once the server reports no next page, the end footer is added, and only if there is no
        // footer yet, so repeated last pages never stack footers.
        if (!has_next && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footView, null, false);
        }
        isLastRequest = false;
    }
    
    /**
     * Sends page p with a page size of 10; success runs initListData and then loadComplete, and
     * failure runs loadError and clears isLastRequest so paging and refresh can start again.
     */
    void request(int p){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("p", String.valueOf(p));
        headers.put("n", "10");
        FastJsonRequest<DiscountListEntity> fastJson = new FastJsonRequest<DiscountListEntity>(Request.Method.POST, "http://g.shop.example/brand/ajaxcoupon/ajaxlist", DiscountListEntity.class, headers,
                new Response.Listener<DiscountListEntity>() {
            @Override
            public void onResponse(DiscountListEntity response) {
                    initListData(response.data);
                    loadComplete();
            }
        }, 
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loadError();
                isLastRequest = false;
            }
        });
        mQueue.add(fastJson);
    }
    /**
     * Clearing listAdapter makes the next initListData take the first-page branch and install a
     * fresh adapter, so after pages 1 to 3 a refresh shows only the 10 rows of the new page 1.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if(!isLastRequest){
            listAdapter=null;
            mPage = 1;
            request(mPage);
        }
    };
    @Override
    void loadComplete(){
        super.loadComplete();
    };
    /**
     * The header buttons and their floating copies share ids in pairs, so both copies open the
     * same screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.tv_sort:
        case R.id.tv_hover_sort:
            intent = new Intent(mContext, DiscountSortActivity.class);
            startActivity(intent);
            break;
        case R.id.tv_search:
        case R.id.tv_hover_search:
            intent = new Intent(mContext, DiscountSearchActivity.class);
            // The search screen receives discount_sh as its origin.
            intent.putExtra("from", "discount_sh");
            startActivity(intent);
            MobclickAgent.onEvent(context, "coupon_search");
            break;
        default:
            break;
        }
        
    }
    
    /**
     * Back is consumed and goes to ExitUtil.ExitApp instead of just closing this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitUtil.ExitApp(context);
            isConsume = true;
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }
}
