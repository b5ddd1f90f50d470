/*
 * Shows one feature topic the same way SingleItemDetails shows a product, reusing its layout. A
 * WebView loads the feature page for the _id extra, a POST to the feature detail API fills
 * specialEntity, and that entity's is_like flag drives the heart icon and the like or unlike
 * toggle. The page can also call back into Java through an object registered as stub, whose
 * toSingleItemDetails opens SingleItemDetails for a product id. Toggling and sharing do nothing
 * until the first detail response has set specialEntity.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.entity.NPrivateSpecialDetailsEntity;
import com.solvonex.m.entity.SpecialEntity;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.utils.WebViewUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;

@SuppressLint("JavascriptInterface")
public class SpecialDetails extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;
	private RequestQueue mQueue;
	private String url;
	private String _id;
	/**
	 * Taken from response.data.feature; null until that request succeeds.
	 */
	private SpecialEntity specialEntity;
	private ImageView iv_love;
	private TextView titleTextView;

	@Override
	public int contentViewID() {
		return R.layout.activity_single_item;
	}

	@Override
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.view_header_title_txt);
		findViewById(R.id.view_header_share_image).setVisibility(View.VISIBLE);
		iv_love = (ImageView) findViewById(R.id.view_header_collection_image);
		iv_love.setVisibility(View.VISIBLE);
		mWebView = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void initListener() {
		iv_love.setOnClickListener(this);
	}

	@Override
	public void onCreateBody() {
		titleTextView.setText("专题详情");
		if (getIntent().hasExtra("_id")) {
			_id = getIntent().getStringExtra("_id");
		}
		url = "http://m.home.example/feature/detail?id=" + _id + "&for=app";
		mQueue = Volley.newRequestQueue(context);
		mWebView = WebViewUtil.initVebView(context, mWebView, loadingTv);

		// Registered before loadUrl so the object is reachable from the page's scripts on the
		// first load; only methods annotated with JavascriptInterface can be called.
		mWebView.addJavascriptInterface(new JsToJava(), "stub");
		mWebView.loadUrl(url);
		String initUrl = "http://api.home.example//feature/detail";
		requestCollection(initUrl);
	}

	private void initCellection() {
		if (specialEntity.is_like) {
			iv_love.setImageResource(R.drawable.view_header_collection_image_selected);
		} else {
			iv_love.setImageResource(R.drawable.view_header_collection_image_unselected);
		}
	}

	/**
	 * Picks the endpoint from the current flag, so each tap asks for the opposite state; the flag
	 * flips locally only when errno is 0, and failures just print the stack trace.
	 */
	private void requestCollection() {
		if (specialEntity == null) {
			return;
		}
		String url;
		if (specialEntity.is_like) {
			url = "http://api.home.example/like/unlike";
		} else {
			url = "http://api.home.example/like/dolike";
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		// Same request shape as the product toggle, with type feature and the feature id as oid.
		headers.put("type", "feature");
		headers.put("oid", _id);
		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(
				Request.Method.POST, url, NBaseEntity.class, headers,
				new Response.Listener<NBaseEntity>() {

					@Override
					public void onResponse(NBaseEntity response) {
						if (response.errno == 0) {
							specialEntity.is_like = !specialEntity.is_like;
							initCellection();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * Loads the feature detail once at start using the feature_id key and paints the initial
	 * heart; a nonzero errno leaves specialEntity null.
	 */
	private void requestCollection(String url) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("feature_id", _id);
		FastJsonRequest<NPrivateSpecialDetailsEntity> fastJson = new FastJsonRequest<NPrivateSpecialDetailsEntity>(
				Request.Method.POST, url, NPrivateSpecialDetailsEntity.class, headers,
				new Response.Listener<NPrivateSpecialDetailsEntity>() {

					@Override
					public void onResponse(
							NPrivateSpecialDetailsEntity response) {
						if (response.errno == 0) {
							specialEntity = response.data.feature;
							initCellection();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * Bridge object exposed to page JavaScript; its method runs on the WebView's JavaScript thread
	 * rather than the UI thread, and it only starts an activity.
	 */
	private class JsToJava {

		@JavascriptInterface
		public void toSingleItemDetails(String id) {
			Intent intent = new Intent(context, SingleItemDetails.class);
			// Uses the same extra key that SingleItemDetails reads in its onCreateBody.
			intent.putExtra("id", id);
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_header_collection_image:
			doPrivateAction();
			break;
		default:
			break;
		}
	}

	private void doPrivateAction() {
		// With no stored user the login dialog is opened with request code 1 instead of toggling.
		if (JApplication.userDataInfo == null) {
			Intent in = new Intent(context, LoginDialogActivity.class);
			startActivityForResult(in, 1);
		} else {
			requestCollection();
		}
	}

	/**
	 * Titles longer than 10 characters keep their first 10 plus three dots, e.g. a 12-character
	 * title drops its last two; shorter titles are used whole, and the first pic URL becomes the
	 * share image.
	 */
	public void onClickShare(View v) {
		if (specialEntity != null) {
			String text;
			if (specialEntity.title.length() > 10) {
				String title = specialEntity.title.substring(0, 10) + "...";
				text = "我在#悦居家居网#发现了一个超棒的专题活动【标题 " + title + "】"
						+ url;
			} else {
				text = "我在#悦居家居网#发现了一个超棒的专题活动【标题 "
						+ specialEntity.title + "】" + url;
			}
			ShareUtil.showShare(context, text, url, specialEntity.pic.get(0).url);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the request queue's dispatchers as the activity is destroyed, so no further queued
		// requests are processed.
		mQueue.stop();
		super.onDestroy();
	}
}
