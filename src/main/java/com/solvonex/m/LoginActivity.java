/*
 * Logs a user in either with phone number and SMS code or with account and password. On success it
 * saves the user, fills JApplication's session fields, broadcasts the bargaining login action and
 * starts the IM login. Every request goes through one Volley queue, built in onCreateBody over an
 * HTTP client that keeps cookies, so the send-code and code-login calls share a server session. An
 * accepted code request starts the 60-second TimeCount, which locks the resend label until it
 * ends. Third-party login runs in ThirdPartyLogin, and only its result is handled here; every
 * successful path ends with result 1 and finish.
 */
package com.solvonex.m;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvonex.im.Output;
import com.solvonex.im.PushService;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.Constant;
import com.solvonex.m.utils.ImputMethodUtil;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.MD5Descode;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.utils.UtilTools;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Login with phone + SMS code or with account + password; third-party login and password
 * recovery are started from here. Result 1 once the user is saved.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for ThirdPartyLogin, matched in onActivityResult.
	 */
	private static final int REQUEST_THIRD = 1;

	private TextView title_phone_login;
	private TextView title_account_login;
	private View chose_bar1;
	private View chose_bar2;
	private LinearLayout lin_phone_login;
	private LinearLayout lin_account_login;
	private EditText et_phone_num;
	private EditText et_message_code;
	private TextView tv_phone_time;
	private EditText et_account_phone;
	private EditText et_account_pass;
	private Context mContext = this;
	private RequestQueue mQueue;
	/**
	 * Counts down 60 s, ticking each second. It is started only when the server accepts a code
	 * request.
	 */
	private TimeCount timer = new TimeCount(60000, 1000);

	@Override
	public int contentViewID() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("登录");
		title_phone_login = (TextView) findViewById(R.id.title_phone_login);
		title_account_login = (TextView) findViewById(R.id.title_account_login);
		chose_bar1 = findViewById(R.id.chose_bar1);
		chose_bar2 = findViewById(R.id.chose_bar2);
		lin_phone_login = (LinearLayout) findViewById(R.id.lin_phone_login);
		lin_account_login = (LinearLayout) findViewById(R.id.lin_account_login);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_message_code = (EditText) findViewById(R.id.et_message_code);
		tv_phone_time = (TextView) findViewById(R.id.tv_phone_time);
		et_account_phone = (EditText) findViewById(R.id.et_account_phone);
		et_account_pass = (EditText) findViewById(R.id.et_account_pass);
	}

	@Override
	public void initListener() {
		findViewById(R.id.rela_phone_login).setOnClickListener(this);
		findViewById(R.id.rela_account_login).setOnClickListener(this);
		findViewById(R.id.tv_phone_login).setOnClickListener(this);
		findViewById(R.id.tv_account_login).setOnClickListener(this);
		findViewById(R.id.tv_forget_password_phone).setOnClickListener(this);
		findViewById(R.id.tv_forget_password_account).setOnClickListener(this);
		findViewById(R.id.frame_third).setOnClickListener(this);
		// The countdown label doubles as the send-code button, so TimeCount's clickable switching
		// is what blocks repeat sends.
		tv_phone_time.setOnClickListener(this);
	}

	@Override
	public void onCreateBody() {
		// The SMS code is kept in the server's cookie session, so send_code and mobile_login
		// must share one cookie store
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new BasicCookieStore();
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		// All requests in this class use this queue; mQueue is only set here, so no request can be
		// sent before onCreateBody runs.
		mQueue = Volley.newRequestQueue(context, httpStack);
		// Opens on the SMS-code tab.
		showTab(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela_phone_login:
			showTab(true);
			break;
		case R.id.rela_account_login:
			showTab(false);
			break;
		case R.id.tv_phone_time: // 发送验证码
			String mobile = et_phone_num.getText().toString().trim();
			// The number is checked with UtilTools.isMobileNO before any request is made; a bad
			// number only shows a toast.
			if (UtilTools.isMobileNO(mobile)) {
				requestCode(mobile);
			} else {
				ToastUtil.show(mContext, "手机号输入错误");
			}
			break;
		case R.id.tv_phone_login: // 验证码登录
			String phone = et_phone_num.getText().toString().trim();
			String pin = et_message_code.getText().toString().trim();
			// Checks run in order: phone format first, then a non-empty code. Only when both pass
			// is the keyboard hidden and mobile plus pin posted to URL_MOBILE_LOGIN.
			if (!UtilTools.isMobileNO(phone)) {
				ToastUtil.show(mContext, "手机号输入错误");
			} else if (pin.length() == 0) {
				ToastUtil.show(mContext, "请输入验证码");
			} else {
				ImputMethodUtil.hide(et_message_code);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("mobile", phone);
				params.put("pin", pin);
				requestLogin(Constant.URL_MOBILE_LOGIN, params);
			}
			break;
		case R.id.tv_account_login: // 密码登录
			String account = et_account_phone.getText().toString().trim();
			String passwd = et_account_pass.getText().toString().trim();
			if (account.length() == 0) {
				ToastUtil.show(mContext, "请输入账号");
			} else if (passwd.length() < 6 || passwd.length() > 16) {
				ToastUtil.show(mContext, "密码应该是6~16位");
			} else {
				ImputMethodUtil.hide(et_account_pass);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("account", account);
				params.put("passwd", passwd);
				requestLogin(Constant.URL_PWD_LOGIN, params);
			}
			break;
		case R.id.tv_forget_password_phone:
		case R.id.tv_forget_password_account:
			// Both forgot-password links open the same screen, and no result is awaited.
			startActivity(new Intent(mContext, FindPasswordActivity.class));
			break;
		case R.id.frame_third:
			startActivityForResult(new Intent(mContext, ThirdPartyLogin.class), REQUEST_THIRD);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ThirdPartyLogin has saved the user and done the IM login already
		if (requestCode == REQUEST_THIRD && resultCode == 1) {
			// Sends the same broadcast as a direct login, then result 1 tells the caller that a
			// user is in.
			sendCutpriceLoginSuccess();
			setResult(1);
			finish();
		}
	}

	/** true = SMS code login, false = password login */
	private void showTab(boolean phone) {
		// Shows one form and hides the other. The unchosen bar is INVISIBLE rather than GONE, so
		// the header keeps its layout, and the chosen title turns m_green.
		lin_phone_login.setVisibility(phone ? View.VISIBLE : View.GONE);
		lin_account_login.setVisibility(phone ? View.GONE : View.VISIBLE);
		chose_bar1.setVisibility(phone ? View.VISIBLE : View.INVISIBLE);
		chose_bar2.setVisibility(phone ? View.INVISIBLE : View.VISIBLE);
		int on = getResources().getColor(R.color.m_green);
		int off = getResources().getColor(R.color.text_gray_color);
		title_phone_login.setTextColor(phone ? on : off);
		title_account_login.setTextColor(phone ? off : on);
	}

	private void requestCode(String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		// The nonce is the MD5 of the mobile number followed by a fixed suffix, so the same number
		// always yields the same nonce.
		params.put("nonce", MD5Descode.Md5(mobile + "NONCE_SALT_PLACEHOLDER"));
		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(
				Request.Method.POST, Constant.URL_LOGIN_SEND_CODE, BaseEntity.class, params,
				new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response) {
						// Status 0 means the code was sent, and only then does the countdown start
						// and lock the label. Any other status shows the server's msg and leaves
						// the label clickable.
						if (response.status == 0) {
							timer.start();
						} else {
							ToastUtil.show(mContext, response.msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure is only logged: the user sees no message, and the
						// label stays clickable for another try.
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	private void requestLogin(String url, HashMap<String, String> params) {
		FastJsonRequest<UserInfoEntity> fastJson = new FastJsonRequest<UserInfoEntity>(
				Request.Method.POST, url, UserInfoEntity.class, params,
				new Response.Listener<UserInfoEntity>() {
					@Override
					public void onResponse(UserInfoEntity response) {
						// Success needs both status 0 and non-null data. The whole response, not
						// just data, is stored as JSON by saveUserInfo.
						if (response.status == 0 && response.data != null) {
							boolean sl = LocalizationUtils.saveUserInfo(context,
									JSON.toJSONString(response));
							// These session fields are set whatever saveUserInfo returns.
							// requestIMLogin reads z_key and z_ticket from userDataInfo, so it
							// must be called after this assignment.
							JApplication.userDataInfo = response.data;
							JApplication.Z_KEY = response.data.z_key;
							JApplication.Z_TICKET = response.data.z_ticket;
							sendCutpriceLoginSuccess();
							requestIMLogin();
							// Result 1 and finish happen only when the save succeeded. Otherwise
							// the screen stays open, with the in-memory session already set.
							if (sl) {
								ToastUtil.show(mContext, "登录成功");
								setResult(1);
								finish();
							}
						} else {
							ToastUtil.show(mContext, response.msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						ToastUtil.show(mContext, "网络连接不可用，请检查网络后重试");
					}
				});
		mQueue.add(fastJson);
	}

	// 发送砍价流程登陆成功广播
	private void sendCutpriceLoginSuccess() {
		Intent intent = new Intent();
		// Any receiver must register for exactly this action string.
		intent.setAction("com.solvonex.m.CutPriceWebView.login");
		sendBroadcast(intent);
	}

	/**
	 * IM login: the reply names the MQTT server, then the push service is started
	 */
	private void requestIMLogin() {
		// Built as a plain Volley Request because the reply body is a protobuf Output.login, not
		// JSON. Errors are only printed.
		Request<Output.login> request = new Request<Output.login>(Request.Method.POST,
				Constant.URL_IM_LOGIN, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Parameters are built when the request is sent, from JApplication.userDataInfo,
				// so a user must already be stored there; mode is always 2.
				Map<String, String> mParams = new HashMap<String, String>();
				mParams.put("z_key", JApplication.userDataInfo.z_key);
				mParams.put("z_ticket", JApplication.userDataInfo.z_ticket);
				mParams.put("mode", "2");
				return mParams;
			}

			@Override
			protected Response<Output.login> parseNetworkResponse(NetworkResponse response) {
				try {
					// The body is parsed as protobuf. Malformed bytes become a ParseError, which
					// is delivered to the error listener instead of deliverResponse.
					Output.login login = Output.login.parseFrom(response.data);
					return Response.success(login, HttpHeaderParser.parseCacheHeaders(response));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					return Response.error(new ParseError(e));
				}
			}

			@Override
			protected void deliverResponse(Output.login response) {
				// imLoginEntity is set before PushService.actionStart is called, so it already
				// holds this reply when the service is started.
				JApplication.imLoginEntity = response;
				PushService.actionStart(getApplicationContext());
			}
		};
		mQueue.add(request);
	}

	/**
	 * Drives the resend label: while ticking it shows whole seconds left and ignores clicks, and
	 * on finish it shows the resend text and accepts clicks again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_phone_time.setText("重发");
			tv_phone_time.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_phone_time.setClickable(false);
			// Integer division drops the fraction, so 59500 ms left shows 59 followed by the
			// seconds unit.
			tv_phone_time.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
