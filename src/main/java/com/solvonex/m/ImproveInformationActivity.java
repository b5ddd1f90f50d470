package com.solvonex.m;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.entity.UploadImgEntity;
import com.solvonex.m.entity.UserInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.utils.Constant;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.PicUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonFileRequest;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.MultipartRequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 完善资料: change nickname and avatar (api/reset_info), bind a phone (BindingPhoneActivity).
 * Changes are announced with the RECEIVER_USER_NICKICON broadcast that NewPerCenterActivity
 * listens to.
 */
public class ImproveInformationActivity extends BaseActivity implements View.OnClickListener {

	private static final int CAMERA = 10000;
	private static final int PICTURE = 20000;
	private static final int AVATAR_SIZE = 300;

	private TextView tv_nick;
	private TextView tv_bind;
	private View iv_bind_right_icon;
	private SimpleDraweeView iv_icon;
	private RequestQueue mQueue;
	/** camera output file */
	private String cameraPath;

	@Override
	public int contentViewID() {
		return R.layout.activity_ipmrove_info;
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("完善资料");
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_bind = (TextView) findViewById(R.id.tv_bind);
		iv_bind_right_icon = findViewById(R.id.iv_bind_right_icon);
		iv_icon = (SimpleDraweeView) findViewById(R.id.iv_icon);
	}

	@Override
	public void initListener() {
		findViewById(R.id.rela_icon).setOnClickListener(this);
		findViewById(R.id.rela_nick).setOnClickListener(this);
		findViewById(R.id.rela_bind).setOnClickListener(this);
	}

	@Override
	public void onCreateBody() {
		if (JApplication.userDataInfo == null) {
			Intent in = new Intent(context, LoginDialogActivity.class);
			startActivityForResult(in, 1);
			return;
		}
		mQueue = Volley.newRequestQueue(context);
		UserInfo userInfo = JApplication.userDataInfo.user_info;
		tv_nick.setText(userInfo.nick);
		if (userInfo.avatar != null && userInfo.avatar.length() > 0) {
			iv_icon.setImageURI(Uri.parse(userInfo.avatar));
		}
		showMobile(userInfo.mobile);
	}

	private void showMobile(String mobile) {
		if (mobile != null && mobile.length() > 0) {
			tv_bind.setText(mobile);
			iv_bind_right_icon.setVisibility(View.GONE);
		} else {
			tv_bind.setText("未绑定");
			iv_bind_right_icon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela_icon:
			choosePicture();
			break;
		case R.id.rela_nick:
			editNick();
			break;
		case R.id.rela_bind:
			if (iv_bind_right_icon.getVisibility() == View.VISIBLE) {
				startActivityForResult(new Intent(context, BindingPhoneActivity.class),
						Constant.BINDING_MOBILE_SUCCESS);
			}
			break;
		default:
			break;
		}
	}

	/** 拍照 / 相册 */
	private void choosePicture() {
		new AlertDialog.Builder(this).setItems(
				getResources().getStringArray(R.array.active_choice_pic_type),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							File file = new File(getExternalFilesDir(null),
									System.currentTimeMillis() + ".jpg");
							cameraPath = file.getPath();
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							startActivityForResult(camera, CAMERA);
						} else {
							Intent intent = new Intent(context, ImgFileListActivity.class);
							intent.putExtra("max", 1);
							startActivityForResult(intent, PICTURE);
						}
					}
				}).show();
	}

	private void editNick() {
		final EditText et = new EditText(context);
		et.setSingleLine(true);
		et.setText(tv_nick.getText());
		et.setSelection(et.getText().length());
		new AlertDialog.Builder(this).setTitle("修改昵称").setView(et)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nick = et.getText().toString().trim();
						if (nick.length() == 0) {
							ToastUtil.show(context, "昵称不能为空");
						} else {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("nick", nick);
							resetInfo(params, null);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) { // 登录
			if (resultCode == 1) {
				onCreateBody();
			} else {
				finish();
			}
		} else if (requestCode == CAMERA && resultCode == RESULT_OK) {
			setAvatar(PicUtil.rotateBitmap(cameraPath));
		} else if (requestCode == PICTURE && data != null && data.getExtras() != null) {
			ArrayList<String> files = data.getExtras().getStringArrayList("files");
			if (files != null && files.size() > 0) {
				setAvatar(PicUtil.getSmallBitmap(files.get(0)));
			}
		} else if (resultCode == Constant.BINDING_MOBILE_SUCCESS && data != null) {
			String mobile = data.getStringExtra("mobile");
			JApplication.userDataInfo.user_info.mobile = mobile;
			saveUser();
			showMobile(mobile);
		}
	}

	/** Scales the picked picture down, stores it as JPEG and uploads it */
	private void setAvatar(Bitmap src) {
		if (src == null) {
			ToastUtil.show(context, "图片读取失败");
			return;
		}
		float scale = Math.min(1f, (float) AVATAR_SIZE / Math.max(src.getWidth(), src.getHeight()));
		Bitmap bmp = Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)),
				Math.max(1, (int) (src.getHeight() * scale)), true);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		final byte[] icon = bos.toByteArray();
		final File file = new File(getExternalFilesDir(null), "avatar_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fout = new FileOutputStream(file);
			fout.write(icon);
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		MultipartRequestParams mrp = new MultipartRequestParams();
		mrp.put("file", file);
		FastJsonFileRequest<UploadImgEntity> request = new FastJsonFileRequest<UploadImgEntity>(
				Request.Method.POST, Constant.URL_UPLOAD, UploadImgEntity.class, mrp,
				new Response.Listener<UploadImgEntity>() {
					@Override
					public void onResponse(UploadImgEntity response) {
						// the upload answers 1 on success
						if (response != null && response.status == 1 && response.data != null) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("avatar", response.data.image_url);
							resetInfo(params, icon);
							iv_icon.setImageURI(Uri.fromFile(file));
						} else {
							ToastUtil.show(context, "头像上传失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						ToastUtil.show(context, "头像上传失败");
					}
				});
		mQueue.add(request);
	}

	/**
	 * POST api/reset_info with nick or avatar; on success the saved user is updated and the
	 * profile screen told.
	 */
	private void resetInfo(final HashMap<String, String> params, final byte[] icon) {
		final String nick = params.get("nick");
		final String avatar = params.get("avatar");
		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(
				Request.Method.POST, Constant.URL_Change_Nick_Avatar, BaseEntity.class, params,
				new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response) {
						if (response.status != 0) {
							ToastUtil.show(context, response.msg);
							return;
						}
						// the profile screen may have replaced user_info meanwhile, so take it now
						UserInfo userInfo = JApplication.userDataInfo.user_info;
						Intent intent = new Intent("RECEIVER_USER_NICKICON");
						if (nick != null) {
							userInfo.nick = nick;
							tv_nick.setText(nick);
							intent.putExtra("nick", nick);
						}
						if (avatar != null) {
							userInfo.avatar = avatar;
							intent.putExtra("icon", icon);
						}
						saveUser();
						sendBroadcast(intent);
						ToastUtil.show(context, "修改成功");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						ToastUtil.show(context, "网络连接不可用，请检查网络后重试");
					}
				});
		mQueue.add(fastJson);
	}

	/** Writes the changed user_info back into the saved login */
	private void saveUser() {
		UserInfoEntity entity = JSON.parseObject(LocalizationUtils.getUserInfo(context),
				UserInfoEntity.class);
		entity.data = JApplication.userDataInfo;
		LocalizationUtils.saveUserInfo(context, JSON.toJSONString(entity));
	}
}
