/*
 * Serves as a bridge object for WebView JavaScript: each @JavascriptInterface method lets page
 * script open a native screen, log an analytics event, start WeChat authorization or share a page
 * to WeChat. Authorization and share results come back to the app as broadcasts whose actions
 * begin with com.solvonex.m.CutPriceWebView. share and the share-result toast cast the context to
 * Activity, so the bridge must be built with an Activity. WeChat credentials are stored through
 * LocalizationUtils.
 */
package com.solvonex.m.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.solvonex.m.DiscountDetailsActivity;
import com.solvonex.m.DiscountShopListActivity;
import com.solvonex.m.LoginDialogActivity;
import com.solvonex.m.MallGoodDetailsActivity;
import com.solvonex.m.volley.ImageLoader;

import java.util.HashMap;

public final class NativeInterface {
	/**
	 * These four fields hold the latest WeChat credentials; they are written only during
	 * authorization and passed to LocalizationUtils.saveAuthInfo.
	 */
	private String token;
	private String type;
	private String account;
	private String unionid;

	Context mContext; 
	/**
	 * Created lazily by the first share on the UI thread and reused by later shares.
	 */
	private RequestQueue mQueue;
	public NativeInterface(Context c) {  
		mContext = c;  
	}

	private void wechatAuth(){
		// Set before the OAuth call so that saveAuthInfo stores it together with the credentials
		// returned later.
		type = "8";

		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.doOauthVerify(mContext,SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ToastUtil.show(mContext, "授权失败");
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Success requires a non-empty uid in the bundle. access_token, openid and unionid
				// are then read unchecked, so any of them may be null.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {

					token = value.getString("access_token");
					account = value.getString("openid");
					unionid = value.getString("unionid");

					LocalizationUtils.saveAuthInfo(mContext, type, account, token, unionid);
					Intent intent = new Intent();
					// The broadcast carries no extras, so receivers must read the saved
					// credentials from storage.
					intent.setAction("com.solvonex.m.CutPriceWebView.wechatAuth");
					mContext.sendBroadcast(intent);
					ToastUtil.show(mContext, "授权成功");
				} else {
					ToastUtil.show(mContext, "授权失败");
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtil.show(mContext, "取消授权");
			}
		});
	}

	@JavascriptInterface  
	public void login() { 
		Intent intent = new Intent(mContext,LoginDialogActivity.class);
		intent.putExtra("show_tv", "注册为示例会员才能发起砍价哦~");
		mContext.startActivity(intent);
	}

	@JavascriptInterface  
	public void cutSuccess(){
		MobclickAgent.onEvent(mContext, "activity_kj_success");
	}
	@JavascriptInterface  
	public void cutFailure(){
		MobclickAgent.onEvent(mContext, "activity_kj_failure");
	}

	@JavascriptInterface
	public void auth(){
		wechatAuth();
	}

	/**
	 * WebView calls bridge methods on a background thread, so the image download and share are
	 * posted to the Activity's UI thread; a non-Activity context fails at the cast.
	 */
	@JavascriptInterface  
	public void share(final String pageurl, final String title, final String imgurl) { 
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (mQueue == null)
					mQueue = Volley.newRequestQueue(mContext);
				// This cache never stores anything and always returns null, so every share
				// downloads the image again.
				ImageLoader mImageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {

					@Override
					public void putBitmap(String url, Bitmap bitmap) {

					}

					@Override
					public Bitmap getBitmap(String url) {
						return null;
					}
				});

				ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

					// A failed download is ignored, so a bad imgurl silently results in no share
					// and no broadcast.
					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						// The first answer comes before the download, without a bitmap
						if (response.getBitmap() == null) {
							return;
						}
						ShareUtil.shareWX(mContext, wxEventHandler, pageurl, title, response.getBitmap());

					}
				};
				mImageLoader.get(imgurl, listener);
			}  
		});  
	}

	@JavascriptInterface  
	public void product_detail(String product_id, String product_title, String brand_name) { 
		Intent intent = new Intent(mContext,MallGoodDetailsActivity.class);

		intent.putExtra("product_id", product_id);

		mContext.startActivity(intent);
	}

	@JavascriptInterface  
	public void brand_stores(String brand_id, String brand_name) { 
		Intent intent = new Intent(mContext,DiscountShopListActivity.class);

		intent.putExtra("brand_id", brand_id);
		intent.putExtra("name", brand_name);
		mContext.startActivity(intent);
	}

	@JavascriptInterface  
	public void brand_coupon(String coupon_id) { 
		Intent intent = new Intent(mContext,DiscountDetailsActivity.class);
		intent.putExtra("_id", coupon_id);

		// The click is logged with coupon_id as an event attribute before the detail screen opens.
		HashMap<String,String> hashMap = new HashMap<String,String>();
		hashMap.put("coupon_id", coupon_id);
		MobclickAgent.onEvent(mContext, "coupon_click", hashMap);

		mContext.startActivity(intent);
	}

	@JavascriptInterface  
	public void call(String phonenum) { 

		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phonenum));
		mContext.startActivity(intent);
		
	}

	/**
	 * Handles WeChat responses: errCode maps to share_state 1 for success and 2 for cancel, while
	 * auth denial and every other code map to 0. Each response shows a toast and then broadcasts
	 * shareWebDone carrying share_state.
	 */
	IWXAPIEventHandler wxEventHandler =new IWXAPIEventHandler() {

		@Override
		public void onResp(BaseResp resp) {
			String result = "";
			int share_state = 0;
			switch(resp.errCode){
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				share_state = 0;
				result = "认证失败";
				break;
			case BaseResp.ErrCode.ERR_OK:
				share_state = 1;
				result = "分享成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				share_state = 2;
				result = "取消分享";
				break;
			default:
				share_state = 0;
				result = "未知错误";
				break;
			}
			// This casts to Activity again, so the same context rule as in share applies here.
			Toast.makeText((Activity)mContext, result, Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra("share_state", share_state);
			intent.setAction("com.solvonex.m.CutPriceWebView.shareWebDone");
			mContext.sendBroadcast(intent);

		}

		@Override
		public void onReq(BaseReq req) {

		}
	};

}
