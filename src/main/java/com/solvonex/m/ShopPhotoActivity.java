/*
 * Shows a shop's photos in a pull-to-refresh grid, using the photo array carried by the serialized
 * ShopInfo in the intent extra named shop. onCreateBody builds a Volley queue and an ImageLoader
 * backed by BaseActivity.BitmapCache, then hands the array to initMapData, which creates or
 * refreshes the ShopPhotoAdapter. Tapping a cell passes all photo URLs and the tapped position to
 * BrowsingImageUtils.showImage. Refreshing only re-runs initMapData on the same array.
 */
package com.solvonex.m;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.adapter.ShopPhotoAdapter;
import com.solvonex.m.entity.PhotoData;
import com.solvonex.m.entity.ShopInfo;
import com.solvonex.m.utils.BrowsingImageUtils;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;

public class ShopPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeLayout;
    private GridView gridView;
    private ShopPhotoAdapter adapter;
    /**
     * Set only from the shop extra; without that extra it stays null and the grid never gets an
     * adapter.
     */
    private PhotoData[] urls;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private TextView loadingMore;
    protected boolean isLast = false;
    protected boolean isLastRequest = false;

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
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.holo_red_light, R.color.holo_green_light, R.color.holo_blue_bright, R.color.holo_orange_light);
        gridView = (GridView) findViewById(R.id.m_gv);
        loadingMore = (TextView) findViewById(R.id.lodingMore);
        titleText = (TextView) findViewById(R.id.view_header_title_txt);
    }

    @Override
    public void initListener() {
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onCreateBody() {
        titleText.setText("我的图册");
        mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BaseActivity.BitmapCache());
        Intent in = getIntent();
        if (in.hasExtra("shop")){
            ShopInfo shopInfo = (ShopInfo) in.getSerializableExtra("shop");
            urls = shopInfo.photo_data;
            initMapData(urls);
        }
        addActivity(this);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is built in array order, so the grid position still indexes the same photo in
        // the viewer.
        ArrayList<String> urlList = new ArrayList<>();
        for (PhotoData pd : urls){
            urlList.add(pd.url);
        }
        BrowsingImageUtils.showImage(this, position, urlList);
    }

    /**
     * Reads the urls field rather than its parameter; the first call creates and attaches the
     * adapter, later calls from onRefresh only notify it, and both paths stop the refresh spinner.
     */
    private void initMapData(PhotoData[] mUrls) {
        if (adapter == null) {
            adapter = new ShopPhotoAdapter(context, urls, mImageLoader);
            gridView.setAdapter(adapter);
            swipeLayout.setRefreshing(false);
        } else {
            isLastRequest = true;
            adapter.notifyDataSetChanged();
            swipeLayout.setRefreshing(false);
        }
        isLastRequest = false;
        loadComplete();
        // While the load-more label is showing it is hidden, the grid is scrolled by 50 pixels
        // with zero duration, and the adapter is notified again so the cells redraw.
        if (loadingMore.getVisibility() != View.GONE) {

            loadingMore.setVisibility(View.GONE);
            gridView.smoothScrollBy(50, 0);
            adapter.notifyDataSetChanged();
        }

    }
    @Override
    public void onRefresh() {

        // Refresh reuses the array already in memory, so pulling down redraws the grid but never
        // loads new photos.
        initMapData(urls);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClick(View v) {
        finish();
    }
}
