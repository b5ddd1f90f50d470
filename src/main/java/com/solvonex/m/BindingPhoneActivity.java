/*
 * Binds a phone number to the account through a chain of POST requests on one Volley queue, with
 * every parameter sent as a header. The send-code button first calls `checkMobile`: status 1 goes
 * straight to `send_code`, while status 0 shows a dialog whose confirm sets `set_unbind` to 1 and
 * then sends the code. A `send_code` response starts a 60-second countdown that locks the button.
 * The bind button posts number, code and an optional password to `bind_mobile`, and on status 0
 * returns the number to the caller and finishes.
 */
package com.solvonex.m;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.utils.MD5Descode;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.utils.UtilTools;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.SlideSwitch;

import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

public class BindingPhoneActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_account_login;
	private TextView tv_phone_time;
	private RequestQueue mQueue;
	private Context mContext = this;
	/**
	 * 60000 ms total with a tick every 1000 ms, so the button counts down from about 60 seconds.
	 */
	private TimeCount timer = new TimeCount(60000, 1000);
	private SlideSwitch slide_switch;
	private LinearLayout lin_pwd;
	private EditText et_phone_num;
	private EditText et_auth_code;
	private EditText et_account_phone;
	private EditText et_account_pass;
	//手机号已有账号时，是否解绑原账号   1:解绑     0：不解绑
	private String set_unbind="0";
	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("绑定手机");
		tv_phone_time = (TextView) findViewById(R.id.tv_phone_time);
		tv_account_login = (TextView) findViewById(R.id.tv_account_login);
		slide_switch = (SlideSwitch) findViewById(R.id.slide_switch);
		slide_switch.setTextIsShow(false);
		lin_pwd = (LinearLayout) findViewById(R.id.lin_pwd);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_account_phone = (EditText) findViewById(R.id.et_account_phone);
		et_account_pass = (EditText) findViewById(R.id.et_account_pass);

	}

	@Override
	public void initListener() {
		tv_account_login.setOnClickListener(this);
		tv_phone_time.setOnClickListener(this);
		slide_switch.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(SlideSwitch switchView, int status) {
				// Status 1 reveals the password fields; 0 hides them, and `request` then sends
				// `set_passwd` 0.
				if (status == 1) {
					lin_pwd.setVisibility(View.VISIBLE);
				} else if (status == 0) {
					lin_pwd.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onCreateBody() {
		// A dedicated cookie store lets `checkMobile`, `send_code` and `bind_mobile` share cookies
		// across the chained requests.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new BasicCookieStore();
		// Pass the cookie store to the client
		httpclient.setCookieStore(cookieStore);

		HttpStack httpStack = new HttpClientStack(httpclient);
		mQueue = Volley.newRequestQueue(context, httpStack);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone_time:
			requestMessageCode();
			break;
		case R.id.tv_account_login:
			messageCodeIsRight();
			break;

		default:
			break;
		}
	}

	/**
	 * 发送验证码的网络请求（自動產生验证码）
	 */
	private void requestMessageCode() {
		// 验证手机号的合法性
		String phonenum = et_phone_num.getText().toString().trim();
		// An invalid number stops here with a toast and no network call.
		if (UtilTools.isMobileNO(phonenum)) {
			request("http://m.decor-app.example/api/checkMobile", phonenum,null);
		} else {
			ToastUtil.show(mContext, "手机号输入错误");
		}
	}

	@Override
	public int contentViewID() {
		return R.layout.activity_binding_phone;
	}
	
	
	
	/**
	 * 发送请求
	 * @param url
	 * @param mobile
	 * @param pin
	 */
	private synchronized void request(final String url,final String mobile,String pin){
		
		// All values travel as this headers map handed to FastJsonRequest; which keys are added
		// depends on substrings of the URL.
		HashMap<String, String> headers = new HashMap<String, String>();
		if (url.contains("send_code")) {
			// 随机码生成: MD5(mobile + salt)
			String nonce = MD5Descode.Md5(mobile + "NONCE_SALT_PLACEHOLDER");
			headers.put("nonce", nonce);
		}
		if(mobile != null){
			headers.put("mobile", mobile);
		}
		if(pin != null){
			headers.put("pin", pin);
		}
		if(url.contains("bind_mobile")){
			// Sends "0" unless the user confirmed the unbind dialog earlier in this activity.
			headers.put("set_unbind", set_unbind);
			//是否设置登陆密码   0：不设置   1： 设置
			if(slide_switch.getStatus()){
				String pwd1 = et_account_phone.getText().toString().trim();
				String pwd2 = et_account_pass.getText().toString().trim();
				if(!pwd1.equals(pwd2)){
					ToastUtil.show(mContext, "密码输入不一致！");
					return;
				}
				headers.put("set_passwd", "1");
				headers.put("passwd1", pwd1);
				headers.put("passwd2", pwd2);
			}else {
				headers.put("set_passwd", "0");
			}
		}
		
		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(
				Request.Method.POST, url,BaseEntity.class, headers,
				new Response.Listener<BaseEntity>() {

					@Override
					public void onResponse(BaseEntity response) {
						// Branches on the URL the request was sent to; statuses other than 0 and 1
						// get no response at all.
						if(url.contains("checkMobile")){
							if(response.status == 0){
								changeNickDialog(response.msg);
							}else if(response.status == 1){
								//发送验证码
								request("http://m.decor-app.example/api/send_code", mobile,null);
							}
						}else if(url.contains("send_code")){
							// The countdown starts on any `send_code` response, whatever its
							// status.
							timer.start();
						}else if(url.contains("bind_mobile")){
							if(response.status == 0){
								ToastUtil.show(mContext, "绑定成功");
								String phonenum = et_phone_num.getText().toString().trim();
								Intent intent = new Intent();
								intent.putExtra("mobile", phonenum);
								// The layout id doubles as the result code, so the caller must
								// compare against `R.layout.activity_binding_phone`.
								setResult(R.layout.activity_binding_phone, intent);
								finish();
							}else if (response.status == 1) {
							ToastUtil.show(mContext, response.msg);
						}
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
                         // Errors are only logged; the user gets no message.
                         volleyError.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}
	
	private void changeNickDialog(String title) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Dialog width is 80% of the display width.
		p.width = (int) (JApplication.displayWidth*0.8);
		dialogWindow.setAttributes(p);
		dialog.setContentView(R.layout.dialog_notification);
		
		if (title != null) {
			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		dialog.findViewById(R.id.tv_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stays "1" for the rest of this activity, so the later `bind_mobile` call
						// asks the server to unbind the number's old account.
						set_unbind = "1";
						String mobile = et_phone_num.getText().toString().trim();
						request("http://m.decor-app.example/api/send_code", mobile,null);
						dialog.cancel();
					}
				});
		dialog.show();
	}
	
	
	@Override
	public void onBack(View view) {
		super.onBack(view);
	}
	
	/**
	 * 提交验证码，绑定手机
	 */
	private void messageCodeIsRight() {
		String pin = et_auth_code.getText().toString().trim();
		String phonenum = et_phone_num.getText().toString().trim();
		// No local check on the code or number here; the server's status decides success.
		request("http://m.decor-app.example/api/bind_mobile", phonenum,pin);
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			tv_phone_time.setText("重发");
			// Restores the button and shows "重发" once the countdown ends.
			tv_phone_time.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			tv_phone_time.setClickable(false);
			// Whole seconds left; 45300 ms shows "45秒", and the button stays unclickable until
			// `onFinish`.
			tv_phone_time.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
