/*
 * Builds the recommendation home feed. It loads a header payload (a banner picture list and a shop
 * list) first and places it above the list. It then fetches the article list page by page, and a
 * scroll listener asks for the next page when scrolling stops at the bottom. The isLastRequest and
 * hasNext flags, shared by the listener and the response callbacks, keep to one page request at a
 * time. They also stop paging after the server reports no more pages.
 */
package com.solvonex.m;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.ad.ADInstants;
import com.solvonex.m.adapter.ArticleListAdapter;
import com.solvonex.m.adapter.RecomStoreAdapter;
import com.solvonex.m.entity.ArticleListInfo;
import com.solvonex.m.entity.NArticleBannerEntity;
import com.solvonex.m.entity.NArticleListEntity;
import com.solvonex.m.entity.PicUrlInfo;
import com.solvonex.m.utils.BrowsingImageUtils;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecomHomeActivity extends BaseActivity implements View.OnClickListener {

	private ListView mainListView;

	/**
	 * Created fresh when page 1 arrives and appended to on later pages; the adapter holds this
	 * same list, so notifyDataSetChanged is enough to show appended articles.
	 */
	private List<ArticleListInfo> articleList;
	ArticleListAdapter listAdapter;

	/**
	 * Set by the scroll listener before a next-page request and cleared on both success and error,
	 * so a second idle-at-bottom event cannot start a duplicate page load.
	 */
	protected boolean isLastRequest;
	/**
	 * Taken from the last response's have_next; it starts false, so no paging happens before the
	 * first page has arrived.
	 */
	protected boolean hasNext;

	/**
	 * One-based page number, incremented before each next-page request; page 1 is the branch that
	 * builds the adapter.
	 */
	private int page = 1;
	private String size = "10";
	
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;

	@Override
	public int contentViewID() {
		return R.layout.activity_recom_home;
	}

	@Override
	public void initView() {
		mainListView = (ListView) findViewById(R.id.recommend_home_lv);
	}

	@Override
	public void initListener() {
		mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is the idle state, so the check runs once when a fling or drag ends.
				// getCount includes the header and footer, so with 1 header, 10 articles and 1
				// footer the count is 12, and position 11 (the footer) must be visible.
				if (scrollState == 0) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!isLastRequest) {
							if (hasNext) {
								isLastRequest = true;
								page++;
								requestList();
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	public void onCreateBody() {
		// One queue and image loader serve this screen's requests and are handed to both adapters.
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		
		initAD();
		addActivity(this);
		// Only the header request is started here; the list is requested from its success
		// callback, so a failed header load leaves the list empty and shows loadError.
		requestHead();
	}
	
	void initAD() {
		ADInstants adutil = new ADInstants(this);
		adutil.request("city");
	}

	/**
	 * Runs before the first list response sets the adapter, so the header and loadingMore footer
	 * are in place when the adapter is attached.
	 */
	private void addHeaderView(final NArticleBannerEntity.ArticleHeader articleDetail) {
		LayoutInflater mInflater = getLayoutInflater();
		View headerView = mInflater.inflate(
				R.layout.activity_recom_home_header, mainListView, false);
		headerView.findViewById(R.id.lin_more_shop).setOnClickListener(this);

		ImageView iv_topNews = (ImageView) headerView
				.findViewById(R.id.recom_big_pic_iv);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				iv_topNews, R.drawable.def_bg, R.drawable.def_bg);

		// Shows only the first picture and expects pic_list to have at least one entry.
		String url = articleDetail.pic_list[0].pic_url;
		mImageLoader.get(url, listener);
		
		//点击大图浏览图片
		iv_topNews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> urlList = new ArrayList<String>();
				for (PicUrlInfo pu : articleDetail.pic_list) {
					urlList.add(pu.pic_url);
				}
				// urlList is built just above, so only the empty case can return here; it keeps
				// the browser from opening with no pictures.
				if (urlList == null || urlList.size() == 0) {
					return;
				}
				BrowsingImageUtils.showImage(RecomHomeActivity.this, 0, urlList);
			}
		});

		NoScrollGridView nsgv = (NoScrollGridView) headerView
				.findViewById(R.id.recom_home_storelist_gv);
		RecomStoreAdapter recomSotreAdapter = new RecomStoreAdapter(context,
				articleDetail.shop_list,mImageLoader);
		nsgv.setAdapter(recomSotreAdapter);

		mainListView.addHeaderView(headerView);
		mainListView.addFooterView(loadingMore);
	}

	void requestHead() {
		String url = "http://api.city.homeapp.example/article/index";
		FastJsonRequest<NArticleBannerEntity> request = new FastJsonRequest<NArticleBannerEntity>(
				url, NArticleBannerEntity.class,
				new Response.Listener<NArticleBannerEntity>() {

					@Override
					public void onResponse(NArticleBannerEntity response) {
						//request head request sucess
						final NArticleBannerEntity.ArticleHeader articleDetail = response.data;
						addHeaderView(articleDetail);
						requestList();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadError();
						error.printStackTrace();
					}
				});
		mQueue.add(request);
	}

	void requestList() {
		String url = "http://api.city.homeapp.example/article/list";
		Map<String, String> header = new HashMap<String, String>();

		// Page and size travel in the map passed to FastJsonRequest; the page value comes from the
		// field at send time.
		header.put("page", String.valueOf(page));
		header.put("size", size);

		FastJsonRequest<NArticleListEntity> request = new FastJsonRequest<NArticleListEntity>(Request.Method.POST,
				url, NArticleListEntity.class, header,
				new Response.Listener<NArticleListEntity>() {

					@Override
					public void onResponse(NArticleListEntity response) {
						loadComplete();
						NArticleListEntity.ArticleList articleListDate = response.data;

						// Page 1 replaces any earlier list and adapter; later pages only append.
						if (page == 1) {
							// 第一次请求
							articleList = new ArrayList<ArticleListInfo>();
							articleList.addAll(articleListDate.article_list);
							listAdapter = new ArticleListAdapter(context,
									articleList,mImageLoader);
							mainListView.setAdapter(listAdapter);
							loadComplete();
						} else {
							isLastRequest = true;
							articleList.addAll(articleListDate.article_list);
							listAdapter.notifyDataSetChanged();
						}
						// Runs after both branches, so the in-flight flag always ends false once a
						// response is handled.
						isLastRequest = false;

						hasNext = articleListDate.have_next;
						// The footer is removed and re-added on every page so loadingMore stays
						// last. After the final page it is swapped for footView, which the scroll
						// check then sees as the last row.
						if (!hasNext) {
							mainListView.removeFooterView(loadingMore);
							Toast.makeText(context, "全部加载完毕",
									Toast.LENGTH_SHORT).show();
							mainListView.addFooterView(footView);
						}else{
							mainListView.removeFooterView(loadingMore);
							mainListView.addFooterView(loadingMore);
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						isLastRequest = false;
						loadError();
						error.printStackTrace();
					}
				});
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		// Only the header's lin_more_shop view is registered with this listener, so any click here
		// opens the shop list.
		startActivity(new Intent(context, NShopListActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to ExitUtil.ExitApp, rather than only finishing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitUtil.ExitApp(context);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
