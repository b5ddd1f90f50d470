/*
 * Shows the user terms page in a WebView under a fixed title, reporting a finished load through
 * loadComplete() and a failure through loadError(). On a load error the view is replaced by an
 * inline offline page whose retry button navigates back to the URL that failed. Pull-to-refresh
 * reloads the current page.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class DiscountUseRulesActivity extends BaseActivity {
	private WebView mWebView;
	private WebSettings mWebSettings;
	
	@Override
	public int contentViewID() {
		return R.layout.activity_use_rules;
	}

	@Override
	public void initView() {
		titleText = (TextView)findViewById(R.id.view_header_title_txt);
		titleText.setText("用户使用条款");
		
		mWebView = (WebView)findViewById(R.id.webview);
		
	}

	@Override
	public void initListener() {
	}
	

	@Override
	public void onCreateBody() {
		String url = "http://m.shop.example/user_rule";
		initWebView(url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		mWebSettings = mWebView.getSettings();
		// Script is needed both by the remote page and by the retry handler in the offline page.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebView.setHapticFeedbackEnabled(false);

		// 载入页面自适应手机屏幕
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);

		DisplayMetrics dm = new DisplayMetrics() ;  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Only extra-extra-high density displays get the CLOSE default zoom; other densities keep
		// the WebView default.
		if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {  
			mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);  
		}  

		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadComplete();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failure shows a short toast, then reports the error to the base activity
				// before swapping in the offline page.
				Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
				loadError();
				// failingUrl is spliced into the retry script, so tapping the retry link navigates
				// straight back to the page that failed.
				String html = "<!DOCTYPE HTML>"+
						"<html xmlns=\"http://www.w3.org/1999/xhtml\">"+
						"<head>"+
						"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1,maximum-scale=1\" />"+
						"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"+
						"<title>筛选</title>"+
						"<style type=\"text/css\">"+
							".body{background-color:#f9f6f1;}"+
							".zq_disconnected{text-align:center;margin-top:40%;}"+
							"zq_disconnected img{width:8%;margin-bottom:20px;}"+
							".zq_disconnected p{margin-bottom:20px;}"+
							".zq_disconnected .retry{"+
								"display:inline-block;"+
									"height:30px;"+
									"line-height:30px;"+
									"text-align:center;"+
									"color:black;"+
									"text-decoration:none;"+
									"background:-webkit-gradient(linear,0 0,0 100%,from(#ff868F),to(#fe4e5b));"+
									"box-shadow: 0px 1px 1px #888888,"+
									"0px 1px 0px #e2e4ea inset;"+
									"border-radius:2px;"+
									"color:white;"+
									"width:30%;"+
							"}"+
						"</style>"+
						"</head>"+
						"<body>"+
						"<section class=\"zq_disconnected\" id=\"jobs_disconnected\">"+
							"<img src=\"file:///android_asset/disconnected.png\"/>"+
							"<p class=\"text\">网络不可用，请连接网络后重试</p>"+ 
							"<a class=\"retry\" href=\"javascript:void(0);\" id=\"retry\">重试</a>"+ 
						"</section>"+
						"<script>var btn=document.getElementById('retry');btn.onclick=function(){window.location.href=\""+failingUrl+"\";}</script>"+
						"</body>"+ 
						"</html>";
				// failingUrl is passed as the history URL, so the offline page is recorded in
				// place of the page that failed to load.
				view.loadDataWithBaseURL(null, html, "text/html", "utf-8", failingUrl);
			}
		});
	}
	@Override
	public void onRefresh() {
		// The base refresh handling runs first, then the WebView reloads whatever it currently
		// shows.
		super.onRefresh();
		mWebView.reload();
	}
	
}
