/*
 * Configures a WebView by attaching a WebViewClient that sends tel: and sms: links to startTel and
 * startSms, reveals the page and the screen body when loading finishes, and swaps failed loads for
 * an offline page. startTel and startSms can also be called directly. Both accept a bare number
 * and add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because starting an activity
 * from such a context requires it.
 */
package com.solvonex.m.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvonex.m.R;
import com.solvonex.m.widget.TitanicTextView;

/**
 * Common set-up of the app's web pages, and the dial/SMS links they contain.
 */
public class WebViewUtil {

	/**
	 * Enables JavaScript and fits the page to the screen width. The loading view is hidden and the
	 * screen body shown once a page has finished; a page that fails is replaced by the offline page
	 * with its retry button. tel: and sms: links open the dialer or the messaging app.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static WebView initVebView(final Context context, final WebView webView, final TitanicTextView loadingView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Wide viewport plus overview mode lets a page that sets its own viewport width render
		// zoomed out to the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setHapticFeedbackEnabled(false);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					startTel(context, url);
					// Returning true stops the WebView from trying to load the scheme itself.
					// Every other link returns false and loads in place.
					return true;
				} else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
					startSms(context, url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				// BaseActivity hides its body while loading
				if (context instanceof Activity) {
					View body = ((Activity) context).findViewById(R.id.base_layout);
					if (body != null) {
						body.setVisibility(View.VISIBLE);
					}
				}
				// The WebView itself is made visible too, so a caller may start it hidden.
				view.setVisibility(View.VISIBLE);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The failing URL is placed between the two HTML fragments, so the offline page's
				// content includes the address to load again.
				view.loadDataWithBaseURL(null, Constant.DISCONNECTED_HEAD1 + failingUrl + Constant.DISCONNECTED_HEAD2,
						"text/html", "utf-8", failingUrl);
			}
		});
		return webView;
	}

	/**
	 * Opens the dialer with the number filled in ("tel:123" or a bare number). It places no call.
	 */
	public static void startTel(Context context, String tel) {
		String uri = tel.startsWith("tel:") ? tel : "tel:" + tel;
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Opens the messaging app on a "sms:123?body=..." link (or a bare number).
	 */
	public static void startSms(Context context, String sms) {
		// For example, "123" becomes "smsto:123", while "sms:123?body=hi" is passed through
		// untouched.
		String uri = sms.startsWith("sms:") || sms.startsWith("smsto:") ? sms : "smsto:" + sms;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
