/*
 * Hosts a web page in a WebView and connects it to native login, authorization and sharing
 * results. onCreateBody builds the WebView: it enables JavaScript, exposes a NativeInterface
 * bridge, seeds cookies from JApplication's static session, location and version fields, then
 * loads either the page_url extra or a default address. The WebViewClient keeps same-host links
 * inside the WebView, hands other http links to an ACTION_VIEW intent, and replaces a failed load
 * with an inline retry page. mReceiver listens for three broadcast actions and answers each by
 * calling a JavaScript function in the page. It is unregistered in onDestroy.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.AuthInfo;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.NativeInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewActivity extends BaseActivity {

	private WebView mWebView;
	private WebSettings mWebSettings;
	/**
	 * Start address of the page, and the host that shouldOverrideUrlLoading compares links
	 * against; it is set once in initWebView.
	 */
	private String url;

	@Override
	public int contentViewID() {
		return R.layout.cut_price_webview;
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.cut_price_main_wv);

	}

	@Override
	public void initListener() {
		// Returning false leaves every touch to the WebView's own handling; the listener only
		// observes the event.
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
		initWebView();
		// The same receiver serves all three actions and is unregistered once, in onDestroy.
		registerReceiver(mReceiver, new IntentFilter("com.solvonex.m.CutPriceWebView.login"));
		registerReceiver(mReceiver, new IntentFilter("com.solvonex.m.CutPriceWebView.wechatAuth"));
		registerReceiver(mReceiver, new IntentFilter("com.solvonex.m.CutPriceWebView.shareWebDone"));
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebView.setHapticFeedbackEnabled(false);// 关闭触摸震动
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);// 适应屏幕
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// This changes the zoom only when the density is exactly 480, which is
		// DisplayMetrics.DENSITY_XXHIGH; every other density keeps the default zoom.
		if (dm.densityDpi == 480) {
			mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		url = "http://g.shop.example/discount/demo/index";
		String page_url = getIntent().getStringExtra("page_url");
		// An empty or absent page_url extra keeps the default address.
		if (page_url != null && !page_url.isEmpty()) {
			url = page_url;
		}
		// Added before loadUrl so the first page can reach the bridge as
		// window.AppNativeInterface.
		mWebView.addJavascriptInterface(new NativeInterface(this), "AppNativeInterface");

		try {
			// Old cookies are cleared first, so values from an earlier session are not left
			// behind. Each value is URL-encoded, so a key "a b" is stored as "z_key=a+b;".
			cookieManager.removeAllCookie();
			String oldcookie = "";
			if (JApplication.Z_KEY != null) {
				oldcookie = "z_key=" + URLEncoder.encode(JApplication.Z_KEY, "UTF-8") + ";";
				cookieManager.setCookie(url, oldcookie);
				oldcookie = "z_ticket=" + URLEncoder.encode(JApplication.Z_TICKET, "UTF-8") + ";";
				cookieManager.setCookie(url, oldcookie);
			}
			if (JApplication.aMapLocation != null) {
				oldcookie = "lat=" + URLEncoder.encode(String.valueOf(JApplication.aMapLocation.getLatitude()), "UTF-8")
						+ ";";
				cookieManager.setCookie(url, oldcookie);
				oldcookie = "lon=" + URLEncoder.encode(String.valueOf(JApplication.aMapLocation.getLongitude()), "UTF-8")
						+ ";";
				cookieManager.setCookie(url, oldcookie);
			}
			if (JApplication.version != null) {
				oldcookie = "version=" + URLEncoder.encode(JApplication.version, "UTF-8") + ";";
				cookieManager.setCookie(url, oldcookie);
			}
			// Set on every load, whatever the session state.
			oldcookie = "mode=2;"; // 当前打开的webview的类型
			cookieManager.setCookie(url, oldcookie);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mWebView.loadUrl(url);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// A page of another site opens in the browser, away from the app's bridge.
				if (link.startsWith("http") && !Uri.parse(link).getHost().equals(Uri.parse(url).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Waits 200 ms after the page finishes before it shows the WebView and calls
				// loadComplete.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mWebView.setVisibility(View.VISIBLE);
						loadComplete();
					}
				}, 200);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadError();
				String data = "<!DOCTYPE HTML><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1,maximum-scale=1\" /><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>筛选</title><style type=\"text/css\">";
				data += ".body{background-color:#f9f6f1;}";
				data += ".zq_disconnected{text-align:center;margin-top:40%;}zq_disconnected img{width:8%;margin-bottom:20px;}";
				data += ".zq_disconnected p{margin-bottom:20px;}.zq_disconnected .retry{display:inline-block;height:30px;line-height:30px;text-align:center;color:black;text-decoration:none;background:-webkit-gradient(linear,0 0,0 100%,from(#ff868F),to(#fe4e5b));box-shadow: 0px 1px 1px #888888,0px 1px 0px #e2e4ea inset;border-radius:2px;color:white;width:30%;}";
				data += "</style></head><body><section class=\"zq_disconnected\" id=\"jobs_disconnected\">";
				data += "<img src=\"file:///android_asset/disconnected.png\"/><p class=\"text\">网络不可用，请连接网络后重试</p><a class=\"retry\" href=\"javascript:void(0);\" id=\"retry\">重试</a></section>";
				// The retry button sets location.href to failingUrl, so a tap loads the failed
				// address again.
				data += "<script>var btn=document.getElementById('retry');btn.onclick=function(){window.location.href=\""
						+ failingUrl + "\";}</script></body></html>";
				// A null base URL is given, with failingUrl as the history entry for the error
				// page.
				view.loadDataWithBaseURL(null, data, "text/html", "utf-8", failingUrl);

			}

		});
	}

	/* 广播接收者 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, final Intent intent) {
			if (intent.getAction().equals("com.solvonex.m.CutPriceWebView.wechatAuth")) {
				// Posting defers the work to a later pass of the main thread's message loop. The
				// four auth fields become quoted arguments, for example
				// client_auth_callback('u1','2','tok','uid').
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						AuthInfo ai = LocalizationUtils.getAuthInfo(context);
						Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
						String javascript = "'" + ai.account + "'" + "," + "'" + ai.type + "'" + "," + "'" + ai.token
								+ "'" + "," + "'" + ai.unionid + "'";
						mWebView.loadUrl("javascript:client_auth_callback(" + javascript + ")");

					}
				});

			} else if (intent.getAction().equals("com.solvonex.m.CutPriceWebView.login")) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						try {
							// Key and ticket are URL-encoded, in the same way as the cookies set
							// in initWebView.
							mWebView.loadUrl("javascript:client_login_callback('"
									+ URLEncoder.encode(JApplication.Z_KEY, "UTF-8") + "','"
									+ URLEncoder.encode(JApplication.Z_TICKET, "UTF-8") + "')");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});

			} else if (intent.getAction().equals("com.solvonex.m.CutPriceWebView.shareWebDone")) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						// When the sender attached no share_state extra, the page receives -1.
						int shareState = intent.getIntExtra("share_state", -1);
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
						mWebView.loadUrl("javascript:client_share_callback(" + shareState + ")");

					}
				});
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registrations made in onCreateBody.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Reloads the page the WebView is currently showing, which may differ from the starting
		// url.
		mWebView.reload();
	}

}
