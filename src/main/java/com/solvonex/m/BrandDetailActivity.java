/*
 * Shows one brand's modules as a paged list, using the "brand_id" intent extra. onCreateBody
 * builds the Volley queue, logs a "brand_click" analytics event and loads page 1. After that,
 * scrolling idle to the last row loads the next page, as long as the last response said more exist
 * and no request is pending. Page 1 builds a new adapter, and later pages append modules to the
 * page-1 entity. The has_next and requesting fields are shared between the scroll listener and the
 * network callbacks. initListener uses listView, so initView must run first. A handler rewrites a
 * text view every 500 ms until onDestroy.
 */
package com.solvonex.m;

import android.os.Handler;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.adapter.HomeModuleAdapter;
import com.solvonex.m.entity.module.HomeEntity;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 品牌详情
 * 
 */
public class BrandDetailActivity extends BaseActivity {
    protected HomeModuleAdapter homeAdapter;
    /**
     * Copied from the last response's have_next, and false when that response had no data; further
     * pages load only while it is true.
     */
    protected boolean has_next = false;
    private ListView listView;
    protected HomeEntity mHomeEntity;
    /**
     * One-based page number sent with each request; load-more raises it, a failed load-more lowers
     * it again, and refresh resets it to 1.
     */
    protected int mPage = 1;
    private RequestQueue mQueue;
    private String brand_id;
    private TextView lunText;
    
    @Override
    public int contentViewID() {
        return R.layout.activity_module_detail;
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.module_list_lv);
        lunText = (TextView) findViewById(R.id.lun_text);
    }

    @Override
    public void initListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 20 rows, an idle stop showing row 19, has_next true and nothing in
                // flight, mPage goes from 1 to 2 and page 2 is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1) && has_next && !requesting) {
                    mPage++;
                    request();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        
        // Starts the 500 ms ticker, which stops only when onDestroy removes it.
        handler.postDelayed(run, 500);
    }
    
    /**
     * Set at the start of request() and cleared by either callback, so overlapping scroll events
     * cannot fire a second page load.
     */
    boolean requesting = false;
    Handler handler = new Handler();
    Runnable run = new Runnable() {
        
        @Override
        public void run() {
            // Reposts itself before updating the text, so it keeps repeating until its callbacks
            // are removed.
            handler.postDelayed(this, 500);
            lunText.setText(System.currentTimeMillis()+"");
        }
    };

    @Override
    public void onCreateBody() {
        mQueue = Volley.newRequestQueue(context);
        brand_id = getIntent().getStringExtra("brand_id");
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("brand_id", brand_id);
        MobclickAgent.onEvent(context, "brand_click",map);
        request();
    }

    private void request() {
        requesting = true;
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("brand_id", brand_id);
        mParams.put("page", String.valueOf(mPage));
        FastJsonRequest<HomeEntity> fastJson = new FastJsonRequest<HomeEntity>(Request.Method.POST,
                "http://g.homedecor.example/brand/index/detail_json",
                HomeEntity.class, mParams, new Response.Listener<HomeEntity>() {
                    @Override
                    public void onResponse(HomeEntity response) {
                        // Status 0 with data counts as success; any other reply leaves the list
                        // unchanged, but has_next below is still updated.
                        if (response.status == 0 && response.data != null) {
                            if (mPage == 1) {
                                mHomeEntity = response;
                                homeAdapter = new HomeModuleAdapter(context, mHomeEntity);
                                listView.setAdapter(homeAdapter);
                            } else {
                                // Later pages merge into mHomeEntity, which only a successful
                                // page-1 reply sets.
                                mHomeEntity.data.have_next = response.data.have_next;
                                mHomeEntity.data.modules.addAll(response.data.modules);
                                homeAdapter.notifyDataSetChanged();
                            }
                        }
                        has_next = response.data != null && response.data.have_next;
                        // The footer is added once, when there is no next page; the count check
                        // keeps repeated end-of-list replies from stacking footers.
                        if (!has_next && listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footView, null, false);
                        }
                        loadComplete();
                        requesting = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Undoes the increment from the scroll listener so the next scroll retries
                        // the same page; page 1 never drops below 1.
                        if (mPage > 1) {
                            mPage--;
                        }
                        requesting = false;
                        loadError();
                    }
                });
        mQueue.add(fastJson);
    }
    
    @Override
    public void onRefresh() {
        super.onRefresh();
        // Restarting at page 1 replaces the entity and adapter on success instead of appending.
        mPage = 1;
        request();
    }

    @Override
    protected void onDestroy() {
        // Removes the ticker so it stops posting to the destroyed activity, then stops the request
        // queue.
        handler.removeCallbacks(run);
        mQueue.stop();
        super.onDestroy();
    }

}
