/*
 * Shows a mall product page in a WebView and lets the user collect, share or comment on it. The
 * product comes either serialized in the intent, or by id, in which case request fetches it first
 * and loads its wap URL, with the device location appended when known. Both paths call
 * initWebView, which resets cookies and loads the page, and requestAction with the iscoll
 * endpoint, which sets isColl and the collect icon. The collect button toggles the state through
 * the same requestAction, whose response handler picks its branch from the endpoint name. When the
 * user leaves a product opened from a list that is no longer collected, a broadcast sends back its
 * list position.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.CollectEntity;
import com.solvonex.m.entity.MallSearchResultEntity;
import com.solvonex.m.entity.module.ProductInfo;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.NativeInterface;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.utils.WebViewUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class MallGoodDetailsActivity extends BaseActivity implements View.OnClickListener{
	private WebView mWebView;
	private WebSettings mWebSettings;
	private RequestQueue mQueue;
	/**
	 * Null until the product is known; onClick ignores every button while it is null, and the
	 * WebViewClient compares link hosts against its wap_url.
	 */
	private ProductInfo mallSearchInfo;
	private TextView tv_collect;
	private TextView tv_comm;
	private TextView tv_share;
	/**
	 * Current collected state, shown by the collect icon; it chooses uncoll or doColl on click and
	 * decides whether clickBack broadcasts.
	 */
	private boolean isColl;

	/**
	 * Same object as the activity, used for analytics, logging and resources, while other calls
	 * use the base class's context.
	 */
	private Context mContext = MallGoodDetailsActivity.this;

	@Override
	public int contentViewID() {
		return R.layout.mall_details_webview;
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.base_layout);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_comm = (TextView) findViewById(R.id.tv_comm);
		tv_share = (TextView) findViewById(R.id.tv_share);
	}

	@Override
	public void initListener() {
		tv_collect.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_comm.setOnClickListener(this);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				return false;
			}
		});
	}

	@Override
	public void onCreateBody() {
		// One queue per activity, stopped in onDestroy.
		mQueue = Volley.newRequestQueue(context);
		Intent intent = getIntent();
		// A product opened from the collected list is collected until the server says otherwise.
		isColl = intent.hasExtra("mall_good_posi");
		if (intent.hasExtra("mallsearchinfo")) {
			mallSearchInfo = (ProductInfo) intent
					.getSerializableExtra("mallsearchinfo");
			initWebView(mallSearchInfo.wap_url);
			requestAction("http://g.mall.example/brand/coll/iscoll", mallSearchInfo.id);
		}
		// On this path the page loads only after detail_json answers; the id is also logged as a
		// product_click analytics event.
		if(intent.hasExtra("product_id")){
			request("http://g.mall.example/brand/product/detail_json", intent.getStringExtra("product_id"));
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("product_id", intent.getStringExtra("product_id"));
			MobclickAgent.onEvent(mContext, "product_click", map);
		}
	}

	

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void initWebView(String url) {
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebView.setHapticFeedbackEnabled(false);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mDensity = dm.densityDpi;
		// The zoom default is changed only for 480 dpi screens; other densities keep the WebView
		// default.
		if (mDensity == 480) {
			mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}

		android.webkit.CookieManager cookieManager = CookieManager.getInstance();

		// Lets page scripts call NativeInterface as AppNativeInterface, which needs the JavaScript
		// setting above.
		mWebView.addJavascriptInterface(new NativeInterface(this),
				"AppNativeInterface");
		String cookie;

		try {
			/**
			 * 清除cookies
			 */
			cookieManager.removeAllCookie();
			
			// z_key and z_ticket are set only when a login key exists, each URL-encoded, so a key
			// "a b" becomes "z_key=a+b;"; mode=2 is set either way.
			if(null != JApplication.Z_KEY) {
				cookie = "z_key="
						+ URLEncoder.encode(JApplication.Z_KEY, "UTF-8") + ";";
				cookieManager.setCookie(url, cookie);

				cookie = "z_ticket="
						+ URLEncoder.encode(JApplication.Z_TICKET, "UTF-8") + ";";
				cookieManager.setCookie(url, cookie);
			}

			cookie = "mode=" + 2 + ";";
			cookieManager.setCookie(url, cookie);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself.
				boolean value = false;
				if (url.startsWith("tel:")) {
					Logger.e(mContext, "call " + url);
					WebViewUtil.startTel(context, url);
					/* 返回true，不加载此URL页 */
					value = true;
				} else if (url.startsWith("sms")) {
					WebViewUtil.startSms(context, url);
					value = true;
				} else if (url.startsWith("http") && !Uri.parse(url).getHost().equals(Uri.parse(mallSearchInfo.wap_url).getHost())) {
					// A page of another site opens in the browser, away from the app's bridge.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					value = true;
				}
				return value;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The WebView is made visible, and loadComplete is called, 200 ms after each
				// finished page.
				new Handler().postDelayed(new Runnable(){
					public void run() {
						mWebView.setVisibility(View.VISIBLE);
						loadComplete();
					}
				}, 200);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// After loadError, a local error page replaces the content; its retry link sets
				// window.location back to failingUrl, which is also given as the history URL.
				loadError();
				view.loadDataWithBaseURL(null,"<!DOCTYPE HTML><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1,maximum-scale=1\" /><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>筛选</title><style type=\"text/css\">"
								+ ".body{background-color:#f9f6f1;}"
								+ ".zq_disconnected{text-align:center;margin-top:40%;}"
								+ "zq_disconnected img{width:8%;margin-bottom:20px;}"
								+ ".zq_disconnected p{margin-bottom:20px;}"
								+ ".zq_disconnected .retry{"
								+ "display:inline-block;"
								+ "height:30px;"
								+ "line-height:30px;"
								+ "text-align:center;"
								+ "color:black;"
								+ "text-decoration:none;"
								+ "background:-webkit-gradient(linear,0 0,0 100%,from(#ff868F),to(#fe4e5b));"
								+ "box-shadow: 0px 1px 1px #888888,0px 1px 0px #e2e4ea inset;"
								+ "border-radius:2px;" + "color:white;" + "width:30%;"
								+ "}" + "</style></head>"
								+ "<body><section class=\"zq_disconnected\" id=\"jobs_disconnected\">"
								+ "<img src=\"file:///android_asset/disconnected.png\"/><p class=\"text\">网络不可用，请连接网络后重试</p>"
								+ "<a class=\"retry\" href=\"javascript:void(0);\" id=\"retry\">重试</a></section>"
								+ "<script>var btn=document.getElementById('retry');"
								+ "btn.onclick=function(){window.location.href=\""
								+ failingUrl
								+ "\";}</script></body></html>","text/html", "utf-8", failingUrl);
			}

		});
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh or retry from the base class lands here.
		super.onRefresh();
		// Before the product has arrived there is no page to reload: the product is asked again.
		if (mallSearchInfo == null) {
			request("http://g.mall.example/brand/product/detail_json", getIntent().getStringExtra("product_id"));
		} else {
			mWebView.reload();
		}
	}
	
	/**
	 * 分享
	 * @param v
	 */
	public void onClickShare(View v) {
		// The share text joins the brand name, product name and wap_url; the same URL and the
		// thumbnail go to the share sheet as link and image.
		String description = "我在#乐居家居#发现了[" + mallSearchInfo.brand_info.name + "]" + mallSearchInfo.name + "，五大卖场精美家具信息海量放送，快来乐居挑选吧~~" + mallSearchInfo.wap_url;
		ShareUtil.showShare(context, description, mallSearchInfo.wap_url, mallSearchInfo.thumb_url);
	}

	@Override
	public void onClick(View v) {
		// All three buttons need the product, so clicks before it arrives do nothing.
		if (mallSearchInfo == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_collect:
			// A guest is sent to the login dialog with request code 1; onActivityResult then
			// re-reads the collected state.
			if(JApplication.userDataInfo == null){
				Intent intents = new Intent(context, LoginDialogActivity.class);
				startActivityForResult(intents, 1);
				return;
			}
			String url = "";
			// The choice toggles: a collected product is uncollected and the reverse.
			if(isColl){
				url = "http://g.mall.example/brand/coll/uncoll";
			}else{
				url = "http://g.mall.example/brand/coll/doColl";				
			}
			requestAction(url, mallSearchInfo.id);
			break;
		case R.id.tv_share:
			onClickShare(v);
			break;
		case R.id.tv_comm:
			Intent intent = new Intent(context, DMatchCommListActivity.class);
			intent.putExtra("_id", mallSearchInfo.id);
			intent.putExtra("mainstr", "brand");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so a result code of 1 from any activity started for
		// result re-reads the collected state.
		if (1 == resultCode) {
			requestAction("http://g.mall.example/brand/coll/iscoll", mallSearchInfo.id);
		}
	}
	
	private void initCollect(boolean iscoll){
		Drawable drawableLeft;
		if(iscoll){
			drawableLeft = mContext.getResources().getDrawable(R.drawable.collect_click);
		}else{
			drawableLeft = mContext.getResources().getDrawable(R.drawable.collect_default);
		}
		// The icon sits left of the text at its own size.
		tv_collect.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);    
	}
	
	/**
	 * Sends the product id as the oid header. The reply is told apart by a substring of the URL:
	 * "iscoll" takes the server's value, "doColl" sets true, "uncoll" sets false.
	 */
	private void requestAction(final String url, final String oid){
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("oid", oid);
		FastJsonRequest<CollectEntity> fastJson = new FastJsonRequest<CollectEntity>(
				Request.Method.POST, url, CollectEntity.class, 
				headers, new Response.Listener<CollectEntity>() {
					@Override
					public void onResponse(CollectEntity response) {
						// Any errno other than 0, or a network error, only shows the failure toast
						// and leaves isColl and the icon unchanged.
						if(response.errno==0) {
							if(url.contains("iscoll")){
								isColl = response.data.iscoll;
							}else if (url.contains("doColl")) {
								isColl =true;
								ToastUtil.show(context, "收藏成功！");
							}else if(url.contains("uncoll")){
								isColl =false;
								ToastUtil.show(context, "取消收藏！");
							}
							
							// The icon is refreshed after every successful reply, including the
							// plain iscoll query.
							initCollect(isColl);
						}else{
							ToastUtil.show(context, "操作失败！");
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(context, "操作失败！");
				error.printStackTrace();
			}
		});
		
		mQueue.add(fastJson);
	}
	
	/**
	 * Fetches the product by id, sent as a product_id header; on success it sets mallSearchInfo
	 * and starts the page and the collect query.
	 */
	private void request(String url, String product_id) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("product_id", product_id);
		FastJsonRequest<MallSearchResultEntity> fastJson = new FastJsonRequest<MallSearchResultEntity>(Request.Method.POST,
				url,
				MallSearchResultEntity.class, headers, new Response.Listener<MallSearchResultEntity>() {

					@Override
					public void onResponse(MallSearchResultEntity response) {
						if(response.errno==0) {
							mallSearchInfo = response.data.product;
							String war_url = mallSearchInfo.wap_url;
							// Location is appended with '&', so a wap_url ending in ?id=7 becomes
							// ?id=7&lat=31.2&lon=121.4.
							if (JApplication.aMapLocation != null) {
								war_url += "&lat="
										+ JApplication.aMapLocation.getLatitude()
										+ "&lon="
										+ JApplication.aMapLocation.getLongitude();
							}
							initWebView(war_url);
							requestAction("http://g.mall.example/brand/coll/iscoll", mallSearchInfo.id);
							// loadComplete runs here at once and again from onPageFinished.
							loadComplete();
						} else {
							loadError();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error both loadError and loadComplete run; a nonzero errno
						// calls only loadError.
						error.printStackTrace();
						loadError();
						loadComplete();
					}
				});
		mQueue.add(fastJson);
	}
	
	@Override
	public void onBack(View view) {
		super.onBack(view);
		clickBack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// clickBack runs before the default handling, so the broadcast is sent before the key
			// closes the activity.
			clickBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void clickBack(){
		// Broadcasts only for a product opened with a list position that ends up not collected; an
		// existing comment in onCreateBody explains why isColl starts true there.
		if(getIntent().hasExtra("mall_good_posi")&& !isColl){
			Intent intent = new Intent("RECEIVER_MALL_GOOD");
			intent.putExtra("mall_good_posi", getIntent().getIntExtra("mall_good_posi", -1));
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers, so queued requests are not sent after the
		// activity is gone.
		mQueue.stop();
		super.onDestroy();
	}
}
