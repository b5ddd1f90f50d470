/*
 * Lets a logged-in user file an image into one of their collection folders, either an existing one
 * or one created first; the image id comes from the launching Intent. On start it reads the stored
 * user info, and if there is none it opens a login dialog for a result and loads the folder list
 * when that returns. Fetched folders become tappable rows, and a tap sets folder_id, which the
 * finish button sends with the image id and description. Creating a folder posts its name and
 * description, and on a zero status goes straight on to add the image to the new folder. A reply
 * to the add request shows a toast, broadcasts a refresh and closes the screen.
 */
package com.solvonex.m;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.entity.AblumFolderEntity;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.CollectListEntity;
import com.solvonex.m.entity.UserDataInfo;
import com.solvonex.m.entity.UserInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.List;

/**
 * The tab buttons, both finish buttons and the close view all share this class's onClick, which
 * branches on view id.
 */
public class PrivateToAblum extends BaseActivity implements View.OnClickListener {

	private Button chose_ablum;
	private Button create_ablum;
	private Button ablum_over;
	private Button new_ablum_over;
	private LinearLayout lin_chose_ablum;
	private LinearLayout lin_creat_new_ablum;
	private LinearLayout lin_ablum_all;

	private EditText iv_descrip;// 描述
	private EditText iv_ablum_name;// 新建相册名称
	private EditText iv_ablum_descrip;// 新建相册描述

	private RequestQueue mQueue; // 初始化RequestQueue
	private UserDataInfo userDataInfo;
	private UserInfo userInfo;
	private UserInfoEntity userInfoEntity = null; // 从本地取出的用户信息实体

	/**
	 * Only set when the Intent carries an "img_id" extra; otherwise it stays null when passed to
	 * privateForImage.
	 */
	private String img_id;
	private String desc;
	/**
	 * Set by tapping a folder row or by a successful folder creation; the add request is built
	 * with whatever it holds at that moment, null if neither has happened.
	 */
	private String folder_id;
	private String folder_name;
	private String folder_desc;
	/**
	 * The folder row currently highlighted, kept so it can be reset to the normal colour when
	 * another row is tapped.
	 */
	private View clickedView = null;

	@Override
	public int contentViewID() {
		return R.layout.activity_private_ablum;
	}

	@Override
	public void initView() {
		chose_ablum = (Button) findViewById(R.id.chose_ablum);
		create_ablum = (Button) findViewById(R.id.create_ablum);
		ablum_over = (Button) findViewById(R.id.ablum_over);
		new_ablum_over = (Button) findViewById(R.id.new_ablum_over);

		lin_chose_ablum = (LinearLayout) findViewById(R.id.lin_chose_ablum);
		lin_creat_new_ablum = (LinearLayout) findViewById(R.id.lin_creat_new_ablum);

		lin_ablum_all = (LinearLayout) findViewById(R.id.lin_ablum_all);

		iv_descrip = (EditText) findViewById(R.id.iv_descrip);
		iv_ablum_name = (EditText) findViewById(R.id.iv_ablum_name);
		iv_ablum_descrip = (EditText) findViewById(R.id.iv_ablum_descrip);

		findViewById(R.id.ablum_close).setOnClickListener(this);
	}

	@Override
	public void initListener() {
		chose_ablum.setOnClickListener(this);
		create_ablum.setOnClickListener(this);
		ablum_over.setOnClickListener(this);
		new_ablum_over.setOnClickListener(this);
	}

	@Override
	public void onCreateBody() {
		Intent intent = getIntent();
		if (intent.hasExtra("img_id")) {
			img_id = intent.getStringExtra("img_id");
		}

		// One queue for this activity, shared by the list, create and add requests.
		mQueue = Volley.newRequestQueue(context);

		// A null result means no stored login, which sends the user to the login dialog below.
		userInfoEntity = JSON.parseObject(
				LocalizationUtils.getUserInfo(context), UserInfoEntity.class);
		if (userInfoEntity == null) {
			Intent in = new Intent(context, LoginDialogActivity.class);
			// Request code 1; onActivityResult reloads the user only when the result code equals
			// this request code.
			startActivityForResult(in, 1);
		} else {
			userDataInfo = userInfoEntity.data;
			userInfo = userDataInfo.user_info;
		}
		// On the login branch userInfo is still null, so fetching the folder list waits for
		// onActivityResult.
		if (userInfo != null && userInfo.uid != null) {
			requestPicLib(userInfo.uid);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For example, request 1 with result 1 re-reads the stored user and fetches folders, while
		// any other result only shows a toast asking the user to log in first.
		if (requestCode == resultCode) {
			userInfoEntity = JSON.parseObject(
					LocalizationUtils.getUserInfo(context),
					UserInfoEntity.class);
			userDataInfo = userInfoEntity.data;
			userInfo = userDataInfo.user_info;
			requestPicLib(userInfo.uid);
		} else {
			ToastUtil.show(context, "登录后才能收藏！");
		}
	}

	/**
	 * Appends one row per folder, labelled as the title followed by the image count in brackets,
	 * such as "Trips(12)". Rows are added without clearing lin_ablum_all, so each call adds to any
	 * rows already there; a null list adds nothing.
	 */
	private void initAblum(List<CollectInfo> folder_list) {
		TextView t;
		if (folder_list != null) {
			for (int i = 0; i < folder_list.size(); i++) {
				final CollectInfo collectInfo = folder_list.get(i);
				t = (TextView) LayoutInflater.from(context).inflate(
						R.layout.ablum_name_item, null);
				t.setText(collectInfo.title + "(" + collectInfo.img_num + ")");
				t.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each listener captures its own final collectInfo, so a tap always
						// selects the folder of that row.
						folder_id = collectInfo.folder_id;
						// Only one row is highlighted at a time: the previous one is reset before
						// this one is marked.
						if (clickedView != null) {
							clickedView
									.setBackgroundResource(R.color.ablum_normal_color);
						}
						clickedView = v;
						clickedView
								.setBackgroundResource(R.color.ablum_name_focus);
					}
				});
				lin_ablum_all.addView(t, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ablum_close:
			finish();
			// Called after finish so the closing uses the slide animation.
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		// The two tabs only swap which panel is visible and which tab is highlighted; a folder_id
		// chosen earlier stays set after switching.
		case R.id.chose_ablum:
			lin_creat_new_ablum.setVisibility(View.GONE);
			lin_chose_ablum.setVisibility(View.VISIBLE);
			chose_ablum.setBackgroundResource(R.color.ablum_click_color);
			create_ablum.setBackgroundResource(R.color.ablum_normal_color);
			break;
		case R.id.create_ablum:
			lin_chose_ablum.setVisibility(View.GONE);
			lin_creat_new_ablum.setVisibility(View.VISIBLE);
			chose_ablum.setBackgroundResource(R.color.ablum_normal_color);
			create_ablum.setBackgroundResource(R.color.ablum_click_color);
			break;
		case R.id.ablum_over:
			// userDataInfo is null until a login has loaded, and z_key and z_ticket cannot be read
			// without it.
			if (userDataInfo == null) {
				ToastUtil.show(context, "登录后才能收藏！");
				break;
			}
			desc = iv_descrip.getText().toString().trim();
			privateForImage(userDataInfo.z_key, userDataInfo.z_ticket,
					folder_id, img_id, desc);
			break;
		case R.id.new_ablum_over:
			if (userDataInfo == null) {
				ToastUtil.show(context, "登录后才能收藏！");
				break;
			}
			folder_name = iv_ablum_name.getText().toString().trim();
			folder_desc = iv_ablum_descrip.getText().toString().trim();
			createAblum(userDataInfo.z_key, userDataInfo.z_ticket, folder_name,
					folder_desc);
			break;

		default:
			break;
		}
	}

	// 读取相册列表
	void requestPicLib(String uid) {
		// Only the first page of folders is requested.
		String url = "http://api.m.appsite.example/api/user_collect_folder";
		url += "?page=" + 1;
		url += "&uid=" + uid;

		FastJsonRequest<CollectListEntity> fastJson = new FastJsonRequest<CollectListEntity>(
				url, CollectListEntity.class,
				new Response.Listener<CollectListEntity>() {
					@Override
					public void onResponse(CollectListEntity response) {
						// 加载相册列表
						initAblum(response.data.folder_list);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On failure the stack trace is only printed and the folder list stays
						// empty, with no message to the user.
						volleyError.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	// 将图片添加到相册
	private synchronized void privateForImage(final String z_key,
			String z_ticket, String folder_id, String img_id, String desc) {
		// All five values go in the map handed to FastJsonRequest for this POST, following the
		// same pattern as createAblum.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("z_key", z_key);
		headers.put("z_ticket", z_ticket);
		headers.put("folder_id", folder_id);
		headers.put("img_id", img_id);
		headers.put("desc", desc);

		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(
				Request.Method.POST, "https://api.m.appsite.example/api/add_collect",
				BaseEntity.class, headers,
				new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(final BaseEntity baseEntity) {
						// Status zero means success, and any other value shows the failure toast.
						// In both cases the screen then broadcasts a reload and closes.
						if (baseEntity.status != 0) {
							ToastUtil.show(context, "收藏失败！");
						} else {
							ToastUtil.show(context, "收藏成功！");
						}
						mReloadPerCenterTab(1);
						finish();
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors leave the screen open with no toast, so the user can try
						// again.
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	// 创建相册
	private synchronized void createAblum(final String z_key, String z_ticket,
			String folder_name, final String folder_desc) {
		// The name and description are sent even when empty after trimming.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("z_key", z_key);
		headers.put("z_ticket", z_ticket);
		headers.put("folder_name", folder_name);
		headers.put("folder_desc", folder_desc);

		FastJsonRequest<AblumFolderEntity> fastJson = new FastJsonRequest<AblumFolderEntity>(
				Request.Method.POST,
				"https://api.m.appsite.example/api/add_collect_folder",
				AblumFolderEntity.class, headers,
				new Response.Listener<AblumFolderEntity>() {
					@Override
					public void onResponse(AblumFolderEntity baseEntity) {
						Logger.e(
								context,
								"创建相册 ： baseEntity" + baseEntity.msg
										+ baseEntity.status + baseEntity.data);
						// A non-zero status only shows a toast, so the screen stays on the create
						// tab.
						if (baseEntity.status != 0) {
							ToastUtil.show(context, "创建失败！");
						} else {
							// The new folder's id replaces any tapped selection. The image is then
							// added with the folder description as its desc, not the text from
							// iv_descrip.
							folder_id = baseEntity.data.folder_id;
							privateForImage(userDataInfo.z_key,
									userDataInfo.z_ticket, folder_id, img_id,
									folder_desc);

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
	
	// 用于刷新个人中心
		protected void mReloadPerCenterTab(int which) {
			// Any receiver registered for this action gets which in the "reloadPerCenter" extra;
			// here it is always called with 1.
			Intent intent = new Intent("com.solvonex.m.mReloadPerCenterTab");
			intent.putExtra("reloadPerCenter", which);
			sendBroadcast(intent);
		}
}
