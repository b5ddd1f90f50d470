/*
 * Signs the user in through WeChat, Sina Weibo or QQ Zone via ShareSDK, then exchanges the
 * platform credentials with the app server and fetches messaging-connection parameters. A click
 * records a platform type code and asks that platform for the user's profile. onComplete pulls out
 * the token and account id and hands them to request, which posts them as headers. On a zero
 * status the returned user is saved and copied into JApplication static fields, then
 * requestIMLogin posts the key and ticket, parses a protobuf reply, stores it and starts the push
 * service.
 */
package com.solvonex.m;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvonex.im.Output;
import com.solvonex.im.PushService;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.UserUtils;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyLogin extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {

	/**
	 * Platform code set in onClick before authorization; onComplete reads it to decide where the
	 * account id comes from.
	 */
	private String type;
	private String account;
	private String token;
	private LinearLayout lin_proBar;
	/**
	 * Created anew on every request call; requestIMLogin adds to this same queue, so it can only
	 * run after request has run.
	 */
	RequestQueue mQueue;

	@Override
	public void onCreateBody() {
	}

	@Override
	public void initView() {
		findViewById(R.id.tvWeixin).setOnClickListener(this);
		findViewById(R.id.tvWeibo).setOnClickListener(this);
		findViewById(R.id.tvQq).setOnClickListener(this);
		findViewById(R.id.dia_close).setOnClickListener(this);
		lin_proBar = (LinearLayout) findViewById(R.id.lin_proBar);
		
	}

	@Override
	public void initListener() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dia_close:
			finish();
			break;
		case R.id.tvWeixin:// 微信
			type = "8";
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			authorize(weixin);
			break;
		case R.id.tvWeibo:// 微博
			type = "4";
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.SSOSetting(true);
			authorize(weibo);
			break;
		case R.id.tvQq:// qq空间
			type = "3";
			Platform qq = ShareSDK.getPlatform(QZone.NAME);
			qq.SSOSetting(false);
			authorize(qq);
			break;


		default:
			break;
		}
		
		// The progress bar is shown for every click, including the close button and unmatched ids.
		lin_proBar.setVisibility(View.VISIBLE);
	}

	/**
	 * A null platform is skipped. showUser(null) asks for the signed-in user's own profile, and
	 * the result comes back to this activity's onComplete, onError or onCancel with
	 * ACTION_USER_INFOR.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			plat.setPlatformActionListener(this);
			plat.showUser(null);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			token = platform.getDb().getToken();// 获取平台授权令牌
			// Weibo takes the account from the returned id field; QQ zone and WeChat take it from
			// the stored user id.
			if (type.equals("4")) {
				account = res.get("id").toString();
			} else if (type.equals("3") || type.equals("8")) {
				account = platform.getDb().getUserId();
			}
			// The type code, account id and token are passed on to the server login.
			request(type, account, token);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Errors are only printed, so the activity stays open with the progress bar showing.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Cancelling the profile request closes the whole login screen.
		if (action == Platform.ACTION_USER_INFOR) {

			finish();
		}
	}

	@Override
	public int contentViewID() {
		return R.layout.tpl_login_page;
	}

	/**
	 * The credentials travel as HTTP headers rather than a body. The type parameter shadows the
	 * field, and the listener below captures the parameter.
	 */
	private synchronized void request(String type, String account, String token) {
		mQueue = Volley.newRequestQueue(context);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("type", type);
		headers.put("account", account);
		headers.put("token", token);
		FastJsonRequest<UserInfoEntity> fastJson = new FastJsonRequest<UserInfoEntity>(
				Request.Method.POST, "https://api.example/api/login", UserInfoEntity.class,
				headers, new Response.Listener<UserInfoEntity>() {
					@Override
					public void onResponse(UserInfoEntity userInfoEntity) {
						boolean sl = false;
						// Only status 0 counts as success. On any other status sl stays false and
						// nothing is saved or finished.
						if (userInfoEntity.status == 0) {
							sl = UserUtils
									.saveUserInfo(context,
											JSON.toJSONString(userInfoEntity));
							JApplication.userDataInfo = userInfoEntity.data;
							JApplication.Z_KEY =  userInfoEntity.data.z_key;
							JApplication.Z_TICKET = userInfoEntity.data.z_ticket;
							JApplication.loginType = type;
							// The IM login starts as soon as the global fields are set, whether or
							// not the preferences write succeeded.
							requestIMLogin();
						}
						// The screen closes only when the user JSON was committed to preferences;
						// a failed commit leaves it open even though the static fields were
						// already set.
						if (sl) {
							// Result code 1 tells the launching screen that the login succeeded.
							ThirdPartyLogin.this.setResult(1);
							finish();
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
	 * 获取IM参数
	 */
	 void requestIMLogin() {
		// A POST, so getParams is sent as the form body.
		Request<Output.login> request = new Request<Output.login>(Request.Method.POST, "https://msg.example/gordo/login", new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> mParams = new HashMap<String, String>();
				//传递给IM认证登陆的参数
				mParams.put("z_key", JApplication.userDataInfo.z_key);
				mParams.put("z_ticket", JApplication.userDataInfo.z_ticket);
				mParams.put("mode", "2");
				if (mParams != null) {
					Logger.d("FastJsonRequest", mParams.keySet().toString());
				}
				return mParams;
			}

			@Override
			protected Response<Output.login> parseNetworkResponse(NetworkResponse response) {
				// The reply body is a protobuf message. A parse failure becomes a ParseError,
				// which Volley passes to the error listener above, where it is only printed.
				byte[] data = response.data;
				Response response1 = null;
				try {
					Output.login login = Output.login.parseFrom(data);
					response1 = Response.success(login, HttpHeaderParser.parseCacheHeaders(response));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					response1 = Response.error(new ParseError(e));
				}
				
				return response1;
			}

			@Override
			protected void deliverResponse(Output.login response) {
				// The whole reply is kept globally. getAuth(0) and getUser(0) read only the first
				// entries, so the reply must contain at least one of each.
				JApplication.imLoginEntity = response;
				Logger.d(context,response.getHost());
				Logger.d(context,response.getTopic());
				Logger.d(context,response.getPort());
				Output.login.authInfo authInfo = response.getAuth(0);
				Logger.d(context,authInfo.getUser());
				Output.login.userInfo userinfo = response.getUser(0);
				Logger.d(context,userinfo.getUid()+"");
				Logger.d(context,userinfo.getName());
				Logger.d(context,userinfo.getAvator());
				// The push service starts only after the IM parameters are stored.
				startMqtt();
			}
		};
		mQueue.add(request);
	}
	 void startMqtt() {
			String mDeviceID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// The device id is committed synchronously, so it is already written when the service
			// is started.
			final SharedPreferences.Editor e = getSharedPreferences("PushService", MODE_PRIVATE)
					.edit();
			e.putString("deviceID", mDeviceID);
			e.commit();
			PushService.actionStart(getApplicationContext());			
		}


	 /**
	  * Stops the same push service that startMqtt started, through the application context.
	  */
	 void stopMqtt() {
			PushService.actionStop(getApplicationContext());
		}


}
