/*
 * Shows recommended shops in a grid, ten per page, fetched by POST from the shop list endpoint
 * with Volley caching enabled for the request. request() sends the current page. initMapData()
 * builds the adapter on the first reply, then either appends later pages or replaces the data when
 * page is back at 1 after a pull-to-refresh. Scrolling to the last cell loads the next page while
 * have_next is true and no load is pending, which isLastRequest tracks. The loading-more label
 * stays visible until that page arrives.
 */
package com.solvonex.m;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.RecomStoreAdapter;
import com.solvonex.m.entity.NArticleBannerEntity;
import com.solvonex.m.entity.NewStoreInfoEntity;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐好店
 * 
 */
public class NShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ImageLoader mImageLoader;
    private RequestQueue mQueue;
    private GridView gridView;
    private RecomStoreAdapter adapter;
    private ArrayList<NewStoreInfoEntity> urls;
    protected boolean isLast = false;
    protected boolean isLastRequest = false;
    int page = 1;
    private final int size = 10; // default size
    private String shop_id;
    /**
     * Copied from each successful response; once false, scroll loading stops and a bottom scroll
     * shows the no-more toast instead.
     */
    private boolean have_next;
    private SwipeRefreshLayout swipeLayout;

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
        // The activity's own onRefresh() handles the pull and restarts from page 1.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light, R.color.holo_blue_bright, R.color.holo_orange_light);
        gridView = (GridView) findViewById(R.id.m_gv);
        loadingMore = (TextView) findViewById(R.id.lodingMore);
    }


    @Override
    public void initListener() {
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Only an idle scroll with the last cell visible counts as reaching the end.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 滚动到底部时加载下一页
                        if (!isLastRequest && have_next) {
                            // Set before requesting so repeated idle events start only one load;
                            // initMapData() and both failure paths clear it.
                            isLastRequest = true;
                            page++;
                            request();
                            loadingMore.setVisibility(View.VISIBLE);
                        } else if (!have_next) {
                            // Reached only when there are no further pages; a pending load with
                            // more pages shows nothing.
                            ToastUtil.show(context, R.string.no_more);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onCreateBody() {
        titleText.setText("热门好店");
        urls = new ArrayList<NewStoreInfoEntity>();
        mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());

        request();
        addActivity(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void initMapData(NArticleBannerEntity.ArticleHeader data ) {
        have_next = data.have_next;
        // The first successful reply creates the adapter over urls; every later reply reuses it.
        if (adapter == null) {
            Logger.e(context, "page : " + page);
            urls.addAll(data.shop_list);
            adapter = new RecomStoreAdapter(context, urls, mImageLoader);
            gridView.setAdapter(adapter);
        } else {
            // Page 1 with an existing adapter means a refresh, so the old shops are dropped rather
            // than listed twice.
            if (page == 1) {
                urls.clear();
            }
            urls.addAll(data.shop_list);
            adapter.notifyDataSetChanged();
            isLastRequest = true;
            Logger.e(context, "page : " + page);
        }
        // Cleared on every success so the next bottom scroll can load again.
        isLastRequest = false;
        swipeLayout.setRefreshing(false);
        loadComplete();
        // The label is visible only during scroll loads; hiding it and nudging the grid by 50px
        // brings the newly added cells into view.
        if (loadingMore.getVisibility() != View.GONE) {
            loadingMore.setVisibility(View.GONE);
            gridView.smoothScrollBy(50, 0);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Resetting to page 1 makes initMapData() replace the list instead of appending to it.
        page = 1;
        request();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        finish();

    }

    private void request() {
        String url = "http://api.city.solvonex.com/shop/list";
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", String.valueOf(page));
        map.put("size", String.valueOf(size));
        FastJsonRequest<NArticleBannerEntity> fjr = new FastJsonRequest<NArticleBannerEntity>(Method.POST, url, NArticleBannerEntity.class, map, new Response.Listener<NArticleBannerEntity>() {

            @Override
            public void onResponse(NArticleBannerEntity arg0) {
                if (arg0.errno == 0) {
                    initMapData(arg0.data);
                } else {
                    isLastRequest = false;
                    loadError();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                isLastRequest = false;
                loadError();
                arg0.printStackTrace();
                // Stops the refresh spinner on failure too; on success initMapData() does this.
                swipeLayout.setRefreshing(false);
            }
        });
        // Marks this request as cacheable in Volley's cache.
        fjr.setShouldCache(true);
        mQueue.add(fjr);
    }

}
