/*
 * Loads a discount list from the screenList endpoint with a POST whose cate entry is empty, once
 * on create and again on each swipe-to-refresh. isLastRequest is set when a request starts and
 * cleared by either callback, so refreshes that arrive in the meantime are ignored. A response
 * hands its data to initListData. An error hides loadingTv and shows layout, both inherited views,
 * when they exist. Either outcome stops the refresh indicator.
 */
package com.solvonex.m;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.entity.DiscountListEntity;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class CopyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private Context mContext = this;
    private SwipeRefreshLayout swipeLayout;

    private RequestQueue mQueue;
    private ImageLoader mImageLoader;

    /**
     * True from the start of request until its response or error arrives.
     */
    protected boolean isLastRequest = false;
    protected List<DiscountListEntity.DiscountList.DiscountInfo> disList;

    @Override
    public int contentViewID() {
        return R.layout.activity_discount_details;
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.view_header_title_txt);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        // The refresh indicator cycles through these four colours.
        swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light, R.color.holo_blue_bright,
                R.color.holo_orange_light);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onCreateBody() {
        getIntent().hasExtra("cate");

        mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
        request("");
    }

    private void initListData(DiscountListEntity.DiscountList data) {
    }

    void request(String cate) {
        // Set before the request is queued, so a pull during the call does not start a second one.
        isLastRequest = true;
        String url = "http://g.app.example/brand/ajaxcoupon/screenList";
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("cate", cate);
        FastJsonRequest<DiscountListEntity> fastJson = new FastJsonRequest<DiscountListEntity>( // url的post请求
                Method.POST, url, DiscountListEntity.class, headers, new Response.Listener<DiscountListEntity>() {
            @Override
            public void onResponse(DiscountListEntity response) {
                isLastRequest = false;
                initListData(response.data);
                swipeLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLastRequest = false;
                swipeLayout.setRefreshing(false);
                error.printStackTrace();
                if (loadingTv != null) {
                    loadingTv.setVisibility(View.GONE);
                }
                // The layout is made visible only when it is not already, after the loading text
                // has been hidden.
                if (layout != null && layout.getVisibility() != View.VISIBLE) {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        });
        mQueue.add(fastJson);
    }

    @Override
    public void onRefresh() {
        // A pull ignored here still ends visually, because the callback of the call already in
        // flight stops the spinner.
        if (!isLastRequest) {
            request("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }
}
