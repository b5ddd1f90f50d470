/*
 * Drives phone-number registration in stages. The number is checked with checkMobile: a status of
 * 1 triggers send_code, while 0 offers to log in instead. A successful send_code shows the code
 * row and starts a 60-second resend countdown. A passing checkCode swaps to the password panel,
 * and the register call on success saves the login data, broadcasts it, and performs an IM login
 * that starts the push service. All calls share one request queue backed by a cookie store, so
 * cookies from earlier steps go with later ones.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.solvonex.m.utils.ImputMethodUtil;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.MD5Descode;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.utils.UtilTools;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

public class RegisterActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView tv_phone_time;
	private TextView tv_phone_login;
	private TextView tv_start_trip;
	private CheckBox cb_forget_password_phone;
	private CheckBox cb_forget_password_account;
	private TextView tv_account_login;
	private EditText et_phone_num;
	private EditText et_message_code;
	private EditText et_account_phone;
	private EditText et_account_pass;
	private LinearLayout lin_auth;
	private LinearLayout lin_account_login;
	private LinearLayout lin_phone_login;
	private Context mContext = this;  
	/**
	 * Counts 60 seconds in 1-second ticks and is restarted on every send_code response.
	 */
	private TimeCount timer = new TimeCount(60000, 1000);
	private String account;
	private RequestQueue mQueue;
	private String token;
	private String unionid;
	private String type;
	private RelativeLayout rela; 
	/**
	 * Holds the result of saving user info after registration; tv_start_trip only finishes the
	 * screen once this is true.
	 */
	private boolean sl = false;

	@Override
	public void initView() {
		this.titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("注册");

		tv_phone_time = (TextView) findViewById(R.id.tv_phone_time);
		tv_phone_login = (TextView) findViewById(R.id.tv_phone_login);
		tv_start_trip = (TextView) findViewById(R.id.tv_start_trip);
		cb_forget_password_phone = (CheckBox) findViewById(R.id.cb_forget_password_phone);
		cb_forget_password_account = (CheckBox) findViewById(R.id.cb_forget_password_account);
		tv_account_login = (TextView) findViewById(R.id.tv_account_login);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_message_code = (EditText) findViewById(R.id.et_message_code);
		et_account_phone = (EditText) findViewById(R.id.et_account_phone);
		et_account_pass = (EditText) findViewById(R.id.et_account_pass);
		lin_auth = (LinearLayout) findViewById(R.id.lin_auth);
		lin_account_login = (LinearLayout) findViewById(R.id.lin_account_login);
		lin_phone_login = (LinearLayout) findViewById(R.id.lin_phone_login);
		rela = (RelativeLayout) findViewById(R.id.rela);
	}

	@Override
	public void initListener() {
		findViewById(R.id.tv_solvonex_rule1).setOnClickListener(this);
		findViewById(R.id.tv_solvonex_rule2).setOnClickListener(this);
		tv_phone_login.setOnClickListener(this);
		tv_start_trip.setOnClickListener(this);
		cb_forget_password_phone.setOnClickListener(this);
		cb_forget_password_account.setOnClickListener(this);
		tv_account_login.setOnClickListener(this);
		tv_phone_time.setOnClickListener(this);
	} 

	@Override
	public void onCreateBody() {
		 // An Apache client with its own cookie store backs this queue, so cookies set by one
		 // endpoint are sent on the later requests of this screen.
		 DefaultHttpClient httpclient = new DefaultHttpClient();   
	     CookieStore cookieStore = new BasicCookieStore();   
	     httpclient.setCookieStore(cookieStore);
	     HttpStack httpStack=new HttpClientStack(httpclient);
	     mQueue = Volley.newRequestQueue(context, httpStack); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from LoginActivity (opened from the already-registered dialog) is passed
		// up and this screen closes too.
		if (1 == resultCode) {
			setResult(1);
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_solvonex_rule1:
		case R.id.tv_solvonex_rule2:
			intent = new Intent(context, DiscountUseRulesActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_phone_time:
			// A resend goes straight to send_code without the isMobileNO check used on the first
			// send.
			String mobile = et_phone_num.getText().toString().trim();
			request("http://m.homeapp.example/api/send_code", mobile,null);
			break;
		case R.id.cb_forget_password_account:
			break;
		case R.id.tv_account_login: //注册
			// The checkbox must be ticked first; otherwise the shake animation signals it.
			if (cb_forget_password_account.isChecked()) {
				// These two fields hold the password and its confirmation, and the pair must match
				// before submitting.
				String pwd1 = et_account_phone.getText().toString().trim();
				String pwd2 = et_account_pass.getText().toString().trim();
				if (pwd1.equals(pwd2)) {
					ImputMethodUtil.hide(et_account_phone);
					ImputMethodUtil.hide(et_account_pass);
					String phonenum = et_phone_num.getText().toString().trim();
					String pin = et_message_code.getText().toString().trim();
					// The four-argument overload also checks that pwd2 is 6 to 16 characters.
					request("http://m.homeapp.example/api/register", phonenum,pwd2,pin);
				} else {
					ToastUtil.show(mContext, "密码输入不一致！");
				}
				
			} else {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				cb_forget_password_account.startAnimation(shake);
			}
			break;
		case R.id.tv_phone_login: //验证码发送
			if (cb_forget_password_phone.isChecked()) {
				// A hidden code row means no code has been sent yet, so this tap validates the
				// number. Once the row is visible, the same button submits the entered code.
				if (lin_auth.getVisibility() == View.GONE) {
					cb_forget_password_account.setChecked(true);
					requestMessageCode();
				} else {
					String pin = et_message_code.getText().toString().trim();
					// The mobile is passed as null, so only the pin is sent and no nonce is added.
					request("http://m.homeapp.example/api/checkCode", null,pin);
					
				} 
			} else {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				cb_forget_password_phone.startAnimation(shake);
			}

			break;

		case R.id.cb_forget_password_phone:
			break;

		case R.id.tv_start_trip: // 进入首页
			if (sl) {
				setResult(1);
				finish();
			} 
			break;

		default:
			break;
		}
	}

// 通过手机验证调用
	private void requestMessageCode() {
		String phonenum = et_phone_num.getText().toString().trim();
		// Only numbers accepted by isMobileNO reach checkMobile; others get a toast.
		if (UtilTools.isMobileNO(phonenum)) {
			request("http://m.homeapp.example/api/checkMobile", phonenum,null);
		} else {
			ToastUtil.show(mContext, "手机号输入错误");
		}

	}

	@Override
	public int contentViewID() {
		return R.layout.activity_register;
	}

	/**
	 * onTick disables the resend button and shows the whole seconds left, e.g. 45500 ms left shows
	 * 45秒. onFinish re-enables the button with the resend label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_phone_time.setText("重发");
			tv_phone_time.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_phone_time.setClickable(false);
			tv_phone_time.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@SuppressLint("NewApi")
	private synchronized void request(final String url,String account,String passwd,String pin) {
		// Accepts 6 to 16 characters inclusive; anything outside shows a toast and sends nothing.
		if(passwd.length() <6 || passwd.length() >16){
			ToastUtil.show(mContext, "密码应该是6~16位");
			
		}else {
			Map<String, String> headers;

				headers = new HashMap<String, String>();
				headers.put("account",account);
				headers.put("passwd", passwd);
				headers.put("pin", pin);

			FastJsonRequest<UserInfoEntity> fastJson = new FastJsonRequest<UserInfoEntity>(Request.Method.POST,
					url, UserInfoEntity.class, headers,
					new Response.Listener<UserInfoEntity>() {

						@Override
						public void onResponse(UserInfoEntity response) {
							// Status 0 or 100 counts as success; any other status is silently
							// ignored.
							if (response.status == 0 || response.status == 100) {
								rela.setVisibility(View.VISIBLE);
								
								JApplication.loginType = type;
								// account here is the method parameter (the phone number), while
								// type, token and unionid come from fields.
								LocalizationUtils.saveAuthInfo(context, type,
										account, token, unionid);

								sendCutpriceLoginSuccess();
								sl =		LocalizationUtils.saveUserInfo(context,
										JSON.toJSONString(response));
								JApplication.userDataInfo = response.data;
								// The user data and keys must be stored before requestIMLogin,
								// which reads z_key and z_ticket from JApplication.userDataInfo.
								JApplication.Z_KEY = response.data.z_key;
								JApplication.Z_TICKET = response.data.z_ticket;
								
								requestIMLogin();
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
	}
	
	@SuppressLint("NewApi")
	private synchronized void request(final String url,String mobile,String pin) {
		Map<String, String> headers = new HashMap<String, String>();
		// With a mobile, both the number and an MD5 nonce of the number plus a fixed suffix are
		// sent. The pin is added only when given, so one method covers checkMobile, send_code and
		// checkCode.
		if (mobile!= null) {
			String nonce = MD5Descode.Md5(mobile + "YOUR_NONCE_SALT");
			headers.put("mobile", mobile);
			headers.put("nonce",nonce);
			
		}if (pin != null) {
			headers.put("pin", pin);
		}

		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(
				Request.Method.POST, url, BaseEntity.class, headers,
				new Response.Listener<BaseEntity>() {

					@Override
					public void onResponse(BaseEntity response) {
						// One listener serves three endpoints, so the URL substring picks how the
						// status is read.
						if (url.contains("checkMobile")) {
							if (response.status == 1) {
								// A status of 1 from checkMobile chains straight into send_code
								// for the same number.
								request("http://m.homeapp.example/api/send_code", mobile,null);
							} else if (response.status == 0) {
								String  title = "该手机号已被注册，\n验证手机号后可直接登录";
								changeNickDialog(title);
							}
						} else if (url.contains("send_code")) { 
							// Any send_code response reveals the code row and starts the
							// countdown, whatever its status.
							lin_auth.setVisibility(View.VISIBLE);
							timer.start();
						} else if (url.contains("checkCode")) {
							if (response.status == 0) {
								messageCodeIsRight();
							} else if (response.status == 1) {
								ToastUtil.show(mContext, "验证码错误");
							}
							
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
	 * Moves from the code step to the password step by swapping the visible panels and the title.
	 */
	private void messageCodeIsRight() {
		titleText.setText("设置密码");
		lin_account_login.setVisibility(View.VISIBLE);
		lin_phone_login.setVisibility(View.GONE);
		
	}

	private void changeNickDialog(String title) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The dialog is sized to 80% of the stored display width.
		p.width = (int) (JApplication.displayWidth * 0.8);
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
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						// Request code 1 ties in with onActivityResult, which closes this screen
						// when login returns result 1.
						startActivityForResult(intent, 1);
						dialog.cancel();
					}
				});
		dialog.show();

	}
	
	
//发送砍价流程登陆成功广播
		protected void sendCutpriceLoginSuccess() {
			// Announces the successful login with a plain broadcast on this action string.
			Intent intent = new Intent();
			intent.setAction("com.solvonex.m.CutPriceWebView.login");
			sendBroadcast(intent);
		}
	
	/**
	 * IMtoken
	 */
	void requestIMLogin() {
		// The IM login reply is protobuf rather than JSON, so this anonymous Request parses the
		// raw bytes itself instead of using FastJsonRequest.
		Request<Output.login> request = new Request<Output.login>(Request.Method.POST,
				"http://msg.homeapp.example/gordo/login", new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					}

				}) {

			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> mParams = new HashMap<String, String>();
				// Reads the keys stored by the register response, so this must run after that
				// assignment.
				mParams.put("z_key", JApplication.userDataInfo.z_key);
				mParams.put("z_ticket", JApplication.userDataInfo.z_ticket);
				mParams.put("mode", "2");

				if (mParams != null) {
					Logger.d("FastJsonRequest", mParams.keySet().toString());
				}
				return mParams;
			}

			@Override
			protected Response<Output.login> parseNetworkResponse(
					NetworkResponse response) {

				byte[] data = response.data;
				Response<Output.login> response1 = null;
				Output.login login = null;
				try {
					// Malformed bytes become a ParseError, which Volley routes to the error
					// listener instead of deliverResponse.
					login = Output.login.parseFrom(data);
					response1 = Response.success(login,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					response1 = Response.error(new ParseError(e));
				}
				return response1;
			}

			@Override
			protected void deliverResponse(Output.login response) {
				// The reply is kept globally. The logging below expects at least one auth entry
				// and one user entry.
				JApplication.imLoginEntity = response;

				Logger.d(context, response.getHost());
				Logger.d(context, response.getTopic());
				Logger.d(context, response.getPort());
				Output.login.authInfo authInfo = response.getAuth(0);
				Logger.d(context, authInfo.getUser());
				Output.login.userInfo userinfo = response.getUser(0);
				Logger.d(context, "" + userinfo.getUid());
				Logger.d(context, userinfo.getName());
				Logger.d(context, userinfo.getAvator());
				
				// The push connection starts only after a successful IM login.
				startMqtt();
			}
		};
		mQueue.add(request);
	}
	
	//启动mqtt长链接
	void startMqtt() {
		// The device ID is written to the PushService preferences before actionStart. commit
		// writes synchronously, so the value is stored before the service starts.
		String mDeviceID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		SharedPreferences sp = getSharedPreferences("PushService", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("deviceID", mDeviceID);
		editor.commit();
		PushService.actionStart(getApplicationContext());
	}
	
	void stopMqtt() {
		PushService.actionStop(getApplicationContext());
	}

}
