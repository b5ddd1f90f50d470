/*
 * Shows one product. A WebView loads the mobile page for the item id taken from the intent extra
 * id, while a POST to the detail API fetches the item's data, including its is_like flag, into the
 * data field. That flag drives the heart icon through initCellection. Clicking the heart either
 * opens LoginDialogActivity when JApplication.userDataInfo is null or posts a like or unlike
 * request. onClickShare builds share text from the same data, so both actions wait for the first
 * detail response.
 */
package com.solvonex.m;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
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
import com.solvonex.m.entity.SingleItemEntity;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.utils.WebViewUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;

public class SingleItemDetails extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private RequestQueue mQueue;
	private String url;
	private String itemId;
	/**
	 * Null until the detail request succeeds; the toggle and share paths return early while it is
	 * null.
	 */
	SingleItemEntity.SingleItemInfo data;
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
		titleTextView.setText("商品详情");
		if (getIntent().hasExtra("id")) {
			itemId = getIntent().getStringExtra("id");
		}
		// This page address is also the link placed in the share text, so sharing points at the
		// same page the WebView loaded.
		url = "http://m.home.example/item/feature_item?item_id="
				+ itemId + "&for=app";
		mQueue = Volley.newRequestQueue(context);
		// The WebView returned by WebViewUtil replaces the field before loadUrl is called on it.
		mWebView = WebViewUtil.initVebView(context, mWebView, loadingTv);
		mWebView.loadUrl(url);
		String initUrl = "http://api.home.example//item/detail";
		requestCollection(initUrl);
	}

	private void initCellection() {
		if (data.is_like) {
			iv_love.setImageResource(R.drawable.view_header_collection_image_selected);
		} else {
			iv_love.setImageResource(R.drawable.view_header_collection_image_unselected);
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; names longer than 10 characters keep their
	 * first 10 plus three dots, e.g. a 14-character name becomes 10 characters and ..., and the
	 * first photo's URL is passed as the image.
	 */
	public void onClickShare(View v) {
		if (data != null) {
			String text;
			if (data.name.length() > 10) {
				String title = data.name.substring(0, 10) + "...";
				text = "单品：我在#悦居家居网#发现了一个超赞的商品【标题 " + title + "】"
						+ url;
			} else {
				text = "单品：我在#悦居家居网#发现了一个超赞的商品【标题 " + data.name + "】"
						+ url;
			}

			ShareUtil.showShare(context, text, url, data.photo.get(0).url);
		}
	}

	/**
	 * Chooses unlike or dolike from the current flag, so each tap requests the opposite state; the
	 * local flag flips only on errno 0, so the icon follows what the server accepted.
	 */
	private void requestCollection() {
		if (data == null) {
			return;
		}
		String url;
		if (data.is_like) {
			url = "http://api.home.example/like/unlike";
		} else {
			url = "http://api.home.example/like/dolike";
		}
		HashMap<String, String> headers = new HashMap<String, String>();
		// The map tags the object type as item with the item id as oid; SpecialDetails sends the
		// same keys with type feature.
		headers.put("type", "item");
		headers.put("oid", itemId);
		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(
				Request.Method.POST, url, NBaseEntity.class, headers,
				new Response.Listener<NBaseEntity>() {

					@Override
					public void onResponse(NBaseEntity response) {
						if (response.errno == 0) {
							data.is_like = !data.is_like;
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
	 * Used once at start to load the item and paint the initial heart; a response whose errno is
	 * not zero is ignored and data stays null.
	 */
	private void requestCollection(String url) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("item_id", itemId);
		FastJsonRequest<SingleItemEntity> fastJson = new FastJsonRequest<SingleItemEntity>(
				Request.Method.POST, url, SingleItemEntity.class, headers,
				new Response.Listener<SingleItemEntity>() {

					@Override
					public void onResponse(SingleItemEntity response) {
						if (response.errno == 0) {
							data = response.data;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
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
		if (JApplication.userDataInfo == null) {
			// With no stored user the login dialog is opened with request code 1 instead of
			// toggling.
			Intent in = new Intent(context, LoginDialogActivity.class);
			startActivityForResult(in, 1);
		} else {
			requestCollection();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so no further queued requests are processed once the
		// screen is being destroyed.
		mQueue.stop();
		super.onDestroy();
	}
}
