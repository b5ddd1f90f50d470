/*
 * Lets the user set a new password once the server accepts the old one. On start it asks the
 * passwordExist endpoint whether a password is set, and it hides the old-password row when the
 * status is 1. A click on tv_account_login posts the old password from et_auth_code to
 * checkPassword. A status of 0 leads to oldPwdIsRight, which posts the old password and both new
 * ones to resetPassword when the new ones match. Every call goes through request, whose single
 * callback picks its branch by the URL it was built for.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 重置密码，修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private RequestQueue mQueue;
	private Context mContext = this;
	private LinearLayout lin_old_pwd;
	private TextView tv_account_login;
	private EditText et_auth_code;
	private EditText et_account_phone;
	private EditText et_account_pass;

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("设置密码");
		lin_old_pwd = (LinearLayout) findViewById(R.id.lin_old_pwd);
		tv_account_login = (TextView) findViewById(R.id.tv_account_login);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_account_phone = (EditText) findViewById(R.id.et_account_phone);
		et_account_pass = (EditText) findViewById(R.id.et_account_pass);
	}

	@Override
	public void initListener() {
		tv_account_login.setOnClickListener(this);
	}

	@Override
	public void onCreateBody() {
		// All requests share one HttpClient with one cookie store, so cookies set by an earlier
		// response, such as passwordExist or checkPassword, are sent with the later resetPassword
		// call.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CookieStore cookieStore = new BasicCookieStore();
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);
		mQueue = Volley.newRequestQueue(context, httpStack);
		request("http://m.app.example/api/passwordExist", null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_account_login: // 检测原密码
			String pwdold = et_auth_code.getText().toString().trim();
			request("http://m.app.example/api/checkPassword", pwdold, null, null);
			break;
		}
	}

	@Override
	public int contentViewID() {
		return R.layout.activity_change_pwd;
	}

	@SuppressLint("NewApi")
	private synchronized void request(final String url, String password, String passwd1, String passwd2) {
		HashMap<String, String> headers = new HashMap<String, String>();
		if (password != null) {
			headers.put("password", password);
		}
		if (passwd1 != null) {
			headers.put("passwd1", passwd1);
		}
		if (passwd2 != null) {
			headers.put("passwd2", passwd2);
		}
		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>( // url的post请求
				Method.POST, url, BaseEntity.class, headers, new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response) {
						// The branch is chosen by a substring of the URL this callback captured;
						// each endpoint name occurs in only one of the URLs used here, so exactly
						// one branch runs.
						if (url.contains("passwordExist")) {
							if (response.status == 0) {

							} else if (response.status == 1) {
								lin_old_pwd.setVisibility(View.GONE);
							}
						} else if (url.contains("resetPassword")) {
							if (response.status == 0) {
								finish();
							} else {
								int status = response.status;
							}
							// The server message is shown whether or not the reset succeeded; on
							// status 0 the activity is finished first.
							ToastUtil.show(mContext, response.msg);
						} else if (url.contains("checkPassword")) {
							if (response.status == 0) {
								// Only a confirmed old password moves on to the new-password check
								// and the reset call.
								oldPwdIsRight();
							} else if (response.status == 1) {
								ToastUtil.show(mContext, "原密码错误");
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

	private void oldPwdIsRight() {
		String pwd1 = et_account_phone.getText().toString().trim();
		String pwd2 = et_account_pass.getText().toString().trim();
		// Both fields are trimmed before comparing, so "abc " and "abc" count as equal and "abc"
		// is what gets sent.
		if (pwd1.equals(pwd2)) {
			String oldpwd = et_auth_code.getText().toString().trim();
			request("http://m.app.example/api/resetPassword", oldpwd, pwd1, pwd2);
		} else {
			ToastUtil.show(mContext, "新密码输入不一致！");
		}
	}
}
