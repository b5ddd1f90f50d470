/*
 * Asks the user to log in or register, and reports result 1 when either child screen returns 1,
 * otherwise 0. onCreateBody sets 0 up front, so any exit that does not pass through a login still
 * reports cancelled. The cancel link, the backdrop and the Back key all go through cancel.
 */
package com.solvonex.m;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Login gate shown when an action needs a user. It hands over to LoginActivity or
 * RegisterActivity, which save the user, do the IM login and send the login broadcast.
 * Result: 1 = logged in, 0 = cancelled.
 */
public class LoginDialogActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept distinct, though onActivityResult looks only at resultCode.
	 */
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_REGISTER = 2;

	private TextView tv_dialog_tv;

	@Override
	public int contentViewID() {
		return R.layout.activity_login_dialog;
	}

	@Override
	public void initView() {
		tv_dialog_tv = (TextView) findViewById(R.id.tv_dialog_tv);
		// Callers may pass their own prompt, e.g. "还不是住趣会员，请先手机号注册哦~"
		String showTv = getIntent().getStringExtra("show_tv");
		if (showTv != null) {
			tv_dialog_tv.setText(showTv);
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.tv_dialog_login).setOnClickListener(this);
		findViewById(R.id.tv_dialog_register).setOnClickListener(this);
		findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
		findViewById(R.id.rela_bg).setOnClickListener(this);
	}

	@Override
	public void onCreateBody() {
		// The default result is cancelled; only a child returning 1 overwrites it.
		setResult(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_login:
			startActivityForResult(new Intent(context, LoginActivity.class), REQUEST_LOGIN);
			break;
		case R.id.tv_dialog_register:
			startActivityForResult(new Intent(context, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.tv_dialog_cancel:
		case R.id.rela_bg:
			cancel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login and register both answer 1 once the user is saved
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and turned into cancel, so it gives the same result 0 as the cancel
		// link.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void cancel() {
		setResult(0);
		finish();
	}
}
