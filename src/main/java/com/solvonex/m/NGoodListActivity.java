/*
 * Shows a shop's items in a grid, fetched by page number at ten items per page. onCreateBody reads
 * shop_id and fetches page 1. Scrolling to the last cell advances page and fetches again while
 * page is below total_page. initMapData installs a new adapter for page 1 and appends later pages,
 * and failures go to requestFailed, which steps page back. page, total_page and isLastRequest are
 * shared by the scroll listener, refresh and both result paths.
 */
package com.solvonex.m;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.NGoodListAdapter;
import com.solvonex.m.entity.NGoodListEntity;
import com.solvonex.m.entity.NewStoreDetaiItemList;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class NGoodListActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeLayout;
    private GridView gridView;
    private ArrayList<NewStoreDetaiItemList> urls;
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;
    /**
     * Stays 0 until the first response arrives, so page < total_page blocks scroll paging until
     * then.
     */
    protected int total_page;
    private NGoodListAdapter adapter;
    private String shop_id;
    private TextView loadingMore;
    protected boolean isLast = false;
    protected boolean isLastRequest = false;
    int page = 1;
    private final int size = 10;

    @Override
    public int contentViewID() {
        return R.layout.activity_shop_photo;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.view_header_title_txt);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light,
                R.color.holo_blue_bright, R.color.holo_orange_light);
        gridView = (GridView) findViewById(R.id.m_gv);
        loadingMore = (TextView) findViewById(R.id.lodingMore);
    }

    @Override
    public void initListener() {
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The flag is set and page is advanced before the request is built, because
                // request reads page directly. Example: with page 2 of total_page 5, an idle
                // scroll to the last cell fetches page 3 and shows the loading label.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLastRequest && page < total_page) {
                    isLastRequest = true;
                    page++;
                    request();
                    loadingMore.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void onCreateBody() {
        titleText.setText("店铺商品");
        Intent in = getIntent();
        if (in.hasExtra("shop_id")) {
            shop_id = in.getStringExtra("shop_id");
        }
        urls = new ArrayList<NewStoreDetaiItemList>();
        mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BaseActivity.BitmapCache());
        request();
        addActivity(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void initMapData(NGoodListEntity.StoreDetai mUrls) {
        // Refreshed on every response, so a change in the server's page count takes effect right
        // away.
        total_page = mUrls.total_page;
        if (page!=1){
            isLastRequest =true;
            for (int i = 0; i < mUrls.item_list.size(); i++) {
                NewStoreDetaiItemList sdil = mUrls.item_list.get(i);
                urls.add(sdil);
            }
            adapter.notifyDataSetChanged();
            swipeLayout.setRefreshing(false);
        }else{
            // Page 1 installs a new adapter over this response's items, replacing whatever was
            // shown; later pages are appended to them.
            urls = new ArrayList<NewStoreDetaiItemList>(mUrls.item_list);
            adapter = new NGoodListAdapter(context,urls,mImageLoader);
            gridView.setAdapter(adapter);
            swipeLayout.setRefreshing(false);
        }
        // Clearing the flag here lets the next idle scroll fetch another page.
        isLastRequest=false;
        loadComplete();
        // When a paging load just finished, the label is hidden and the grid scrolls 50 px with no
        // animation, bringing the appended cells into view.
        if (loadingMore.getVisibility() != View.GONE){
            loadingMore.setVisibility(View.GONE);
            gridView.smoothScrollBy(50, 0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 1, and initMapData's page-1 branch then replaces the grid
        // contents.
        page = 1;
        request();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Any click routed to this listener closes the screen.
        this.finish();
    }

    private void requestFailed() {
        isLastRequest = false;
        swipeLayout.setRefreshing(false);
        loadingMore.setVisibility(View.GONE);
        // A failed page fetch is undone so the same page is requested again. Example: page 3
        // fails, page returns to 2, and the next idle scroll asks for 3 again. A failed page 1
        // stays at 1.
        if (page > 1) {
            page--;
        }
    }


    private void request() {
        final String url = "http://api.city.shop.example/item/list";
        HashMap<String, String> headers = new HashMap<String, String>();
        // shop_id, the current page and the size go in the map handed to FastJsonRequest. shop_id
        // is null if the intent had no extra.
        headers.put("shop_id", shop_id);
        headers.put("page", String.valueOf(page));
        headers.put("size", String.valueOf(size));
        FastJsonRequest<NGoodListEntity> fastJson = new FastJsonRequest<NGoodListEntity>
                (Request.Method.POST, url, NGoodListEntity.class, headers,
                        new Response.Listener<NGoodListEntity>() {
                            @Override
                            public void onResponse(NGoodListEntity response) {
                                if (response.errno == 0) {
                                    initMapData(response.data);
                                } else {
                                    requestFailed();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinner and label are cleared and the page counter is stepped back.
                        error.printStackTrace();
                        requestFailed();
                    }
                }
                );
        // Lets Volley's cache store and reuse this response.
        fastJson.setShouldCache(true);
        mQueue.add(fastJson);
    }

}
