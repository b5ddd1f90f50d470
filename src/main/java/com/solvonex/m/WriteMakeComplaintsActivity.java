/*
 * Lets the user write a complaint (吐槽), or a reply when a parent id is passed, and posts it with
 * Volley. A text watcher caps the input at 300 characters and shows how many remain. A user
 * without login data is sent to LoginDialogActivity first, and the screen closes unless that
 * activity returns result code 1. A successful post sets a result for the caller and finishes.
 */
package com.solvonex.m;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.utils.MD5Descode;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;

/**
 * 写吐槽界面
 */
public class WriteMakeComplaintsActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_say;// 书写编辑框
	private TextView sayTxt;// 字数计算
	private TextView titleTextView, releaseTextView;
	private RequestQueue mQueue;
	private String parent;

	@Override
	public int contentViewID() {
		return R.layout.activity_write_comment;
	}

	@Override
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.view_header_title_txt);
		releaseTextView = (TextView) findViewById(R.id.view_header_release_txt);
		edit_say = (EditText) findViewById(R.id.edit_say);
		sayTxt = (TextView) findViewById(R.id.edit_say_txt);

	}

	@Override
	public void initListener() {
		releaseTextView.setOnClickListener(this);
		releaseTextView.setVisibility(View.VISIBLE);
		/* 字数统计 */
		edit_say.addTextChangedListener(new TextWatcher() {
			// Set in onTextChanged and read in afterTextChanged, so it holds the latest text.
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = edit_say.getSelectionStart();
				selectionEnd = edit_say.getSelectionEnd();
				// Once the text passes 300 characters, the text from one before the cursor up to
				// the selection end is deleted and the cursor is put back.
				if (temp.length() > 300) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					edit_say.setText(s);
					edit_say.setSelection(tempSelection);
				}
				// The counter shows 300 minus the current length; for example, 120 characters
				// shows 180.
				String txt = getResources().getString(R.string.write_comment_num, 300 - temp.length());
				sayTxt.setText(txt);

			}
		});

	}

	@Override
	public void onCreateBody() {
		titleTextView.setText("吐槽");
		Intent intent = getIntent();
		// parent is set only when replying; nick changes the title to 回复 followed by that name.
		if (intent.hasExtra("parent")) {
			parent = intent.getStringExtra("parent");
		}
		if (intent.hasExtra("nick")) {
			titleTextView.setText("回复" + intent.getStringExtra("nick"));
		}
		mQueue = Volley.newRequestQueue(context);
		// Missing user data means no login; request code 1 leads to onActivityResult below.
		if (JApplication.userDataInfo == null) {
			Intent in = new Intent(context, LoginDialogActivity.class);
			startActivityForResult(in, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_header_release_txt:
			String comment = edit_say.getText().toString();
			request(comment, parent);
			break;
		}
	}

	private void request(String content, String parent) {
		// Blank or whitespace-only text is rejected before any dialog or request, which also
		// guarantees that substring(0, 1) below has a character.
		if (content == null || content.trim().length() == 0) {
			ToastUtil.show(context, "请输入吐槽内容");
			return;
		}
		// The dialog is indeterminate and cancelable, and both response paths dismiss it.
		final ProgressDialog progressDialog = ProgressDialog.show(context, "提示", "发布中", true, true);
		String url = "http://m.exp.shop.example/complaint/add";
		HashMap<String, String> headers = new HashMap<String, String>();
		// The map passed to FastJsonRequest carries the text, an MD5 of its first character, and
		// the optional parent.
		headers.put("content", content);
		headers.put("trans", MD5Descode.Md5(content.substring(0, 1)));
		if (parent != null) {
			headers.put("parent", parent);
		}
		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(Request.Method.POST, url,
				NBaseEntity.class, headers, new Response.Listener<NBaseEntity>() {

					@Override
					public void onResponse(NBaseEntity response) {
						// errno 0 means the post was accepted. The result code
						// R.id.tv_write_comment tells the caller that a complaint was posted.
						if (response.errno == 0) {
							ToastUtil.show(getApplicationContext(), "发布成功！");
							MobclickAgent.onEvent(context, "complain_suess");
							setResult(R.id.tv_write_comment);
							progressDialog.dismiss();
							finish();
						} else {
							progressDialog.dismiss();
							ToastUtil.show(getApplicationContext(), "发布失败！");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network error the screen stays open so the text can be sent again;
						// loadingTv is hidden and layout is shown.
						progressDialog.dismiss();
						arg0.printStackTrace();
						// 隐藏掉loadingTv
						if (loadingTv != null) {
							loadingTv.setVisibility(View.GONE);
						}
						// 如果RootView不为空且并未显示那么显示
						if (layout != null && layout.getVisibility() != View.VISIBLE) {
							layout.setVisibility(View.VISIBLE);
						}

					}
				});
		mQueue.add(fastJson);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than 1, including a cancelled login, closes the screen.
		if (1 != resultCode) {
			ToastUtil.show(context, "登录后才能吐槽哦！");
			finish();
		}
	}
}
