/*
 * Resets a forgotten password through a chain of POST requests, which all go through one
 * synchronized request method and share one cookie store. Tapping the code button checks the phone
 * number and calls checkMobile. A status 0 reply triggers send_code, and its success starts a
 * 60-second countdown that locks the button. Submitting sends the phone number, the entered code
 * and both new passwords to findPassword after local checks, and a status 0 reply closes the
 * screen. The response listener decides what to do next by looking at which endpoint name the URL
 * contains.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.utils.MD5Descode;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.utils.UtilTools;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * @Description:TODO(找回密码的Activity) 
 */
public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_phone_time;// 发送验证码

	private TextView tv_account_login;// 提交

	private EditText et_phone_num;// 手机号

	private EditText et_auth_code;// 验证码
	
	private EditText et_account_phone;//新密码
	
	private EditText et_account_pass;//确认密码
	
	private Context mContext = this;

	private RequestQueue mQueue;

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("找回密码");
		tv_phone_time = (TextView) findViewById(R.id.tv_phone_time);
		tv_account_login = (TextView) findViewById(R.id.tv_account_login);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_account_phone = (EditText)findViewById(R.id.et_account_phone);
		et_account_pass = (EditText)findViewById(R.id.et_account_pass);
	}

	@Override
	public void initListener() {
		tv_account_login.setOnClickListener(this);
		tv_phone_time.setOnClickListener(this);
	}

	@Override
	public void onCreateBody() {
		// One DefaultHttpClient with a BasicCookieStore backs the whole queue, so cookies set by
		// the checkMobile or send_code responses are sent with the later findPassword call.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new BasicCookieStore();
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		mQueue = Volley.newRequestQueue(context, httpStack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone_time:
			String mobile = et_phone_num.getText().toString().trim();
			// The number is checked here and again in requestMessageCode; an invalid number only
			// shows a toast.
			boolean flag = UtilTools.isMobileNO(mContext, mobile);
			if (flag) {
				requestMessageCode();
			} else {
				ToastUtil.show(mContext, "手机号输入错误");
			}
			break;
		case R.id.tv_account_login:// 提交找回密码
			String pin = et_auth_code.getText().toString().trim();
			String phonenum = et_phone_num.getText().toString().trim();
			// Submitting goes straight to findPassword with the typed code; the password checks
			// run inside request before anything is queued.
			request("https://m.shop.example/api/findPassword", phonenum, pin);
			break;
		}
	}

	private void requestMessageCode() {
		String phonenum = et_phone_num.getText().toString().trim();
		boolean flag = UtilTools.isMobileNO(phonenum);
		if (flag)
			request("https://m.shop.example/api/checkMobile", phonenum, null);
		else
			ToastUtil.show(mContext, "手机号输入错误");
	}

	@Override
	public int contentViewID() {
		return R.layout.activity_find_pwd;
	}

	@SuppressLint("NewApi")
	private synchronized void request(final String url, final String mobile,final String pin) {
		HashMap<String, String> headers = new HashMap<String, String>();
		if (url.contains("send_code") && mobile != null) {
			// The nonce is the MD5 of the mobile number joined with a fixed suffix, and it is sent
			// alongside the mobile number.
			String nonce = MD5Descode
					.Md5(mobile + "NONCE_SALT_PLACEHOLDER");
			headers.put("nonce", nonce);
			headers.put("mobile", mobile);
		}
		if (url.contains("checkMobile") && mobile != null) {
			headers.put("mobile", mobile);
		}
		if(url.contains("findPassword")){
			if(mobile!=null)
				headers.put("account",mobile);
			String pwd1 = et_account_phone.getText().toString().trim();
			String pwd2 = et_account_pass.getText().toString().trim();
			// Lengths from 6 to 16 inclusive pass. A failed check shows a toast and returns before
			// any request is queued.
			if(pwd1.length()>16||pwd1.length()<6){
				ToastUtil.show(mContext, "密码为6~16位");
				return;
			}
			if(!pwd1.equals(pwd2)){
				ToastUtil.show(mContext, "密码输入不一致！");
				return;
			}
			headers.put("passwd1", pwd1);
			headers.put("passwd2", pwd2);
		}
		if(pin!=null){
			headers.put("pin", pin);
		}
			
		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(
				Request.Method.POST, url, BaseEntity.class, headers,
				new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response) {
						if (url.contains("checkMobile")) {
							// Status 0 means the number is registered, which is needed before a
							// code is sent. Status 1 only shows a toast, and other values do
							// nothing.
							if (response.status == 0)// 注册的手机号
								request(
										"https://m.shop.example/api/send_code",
										mobile, null);
							else if (response.status == 1)// 未注册的手机号
								ToastUtil.show(mContext, "手机号未注册");
						} else if (url.contains("send_code")) {
							timer.start();
						}else if(url.contains("checkCode")){
							if(response.status == 0)
								messageCodeIsRight();
							else if(response.status==1){
								ToastUtil.show(mContext,"验证码错误");
							}
						}else if(url.contains("findPassword")){
							// The server's msg is shown whether or not the reset succeeded; only
							// status 0 closes the activity.
							if(response.status == 0){
								finish();
							}
							ToastUtil.show(mContext, response.msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, so the user sees no message and the countdown
						// does not start.
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	private void messageCodeIsRight() {
		String pin = et_auth_code.getText().toString().trim();
		String phonenum = et_phone_num.getText().toString().trim();
		request("https://m.shop.example/api/findPassword", phonenum, pin);
	}
	
	/**
	 * Counts 60000 ms down in 1000 ms ticks; it is started only from the send_code response.
	 */
	private TimeCount timer = new TimeCount(60000, 1000); // 验证码倒计时类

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
			// Integer division truncates, so 59800 ms left shows as 59 seconds. The button stays
			// unclickable until onFinish runs.
			tv_phone_time.setText(millisUntilFinished / 1000 + "秒");
		}
	}


}
