/*
 * Runs the settings screen: it binds eight text rows and sends their clicks through a single
 * onClick switch. From there it opens the password and profile screens, deletes a cache folder on
 * external storage, or asks for logout confirmation in a custom dialog. onCreateBody checks
 * storage once and keeps the result in sdCardExist and sdDir, which the clear-cache branch reuses
 * later. The installed version name is appended to the version row when the screen is built.
 */
package com.solvonex.m;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.FileDeleteUtils;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.ToastUtil;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the activity itself so the anonymous Runnable and listeners can reach a Context
	 * without qualifying this.
	 */
	private Context mContext = this;
	/**
	 * Set once in onCreateBody; the clear-cache click relies on this value and does not check
	 * storage state again.
	 */
	private boolean sdCardExist;
	/**
	 * Stays null when storage is not mounted; it is only read inside the sdCardExist branch, so
	 * that null is never dereferenced.
	 */
	private File sdDir;
	private TextView tv_changePwd, tv_improveData, tv_exit_login,
			tv_clearCache, tv_version, tv_makeGood, tv_shareApp, tv_aboutUs;

	@Override
	public int contentViewID() {
		return R.layout.activity_setting;
	}

	@Override
	public void initView() {
		// Every row looked up here is dereferenced by initListener and onCreateBody, so this
		// lookup has to happen before either of them.
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("设置");
		tv_changePwd = (TextView) findViewById(R.id.tv_change_pwd);
		tv_improveData = (TextView) findViewById(R.id.tv_improve_user_data);
		tv_exit_login = (TextView) findViewById(R.id.tv_exit_login);
		tv_clearCache = (TextView) findViewById(R.id.tv_clear_cache);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_makeGood = (TextView) findViewById(R.id.tv_make_good);
		tv_shareApp = (TextView) findViewById(R.id.tv_share_app);
		tv_aboutUs = (TextView) findViewById(R.id.tv_about_us);
	}

	@Override
	public void initListener() {
		tv_changePwd.setOnClickListener(this);
		tv_improveData.setOnClickListener(this);
		tv_exit_login.setOnClickListener(this);
		tv_clearCache.setOnClickListener(this);
		tv_version.setOnClickListener(this);
		tv_makeGood.setOnClickListener(this);
		tv_shareApp.setOnClickListener(this);
		tv_aboutUs.setOnClickListener(this);
	}

	@Override
	public void onCreateBody() {
		// Only the exact MEDIA_MOUNTED state counts; a read-only mount reports a different state
		// and is treated as no storage.
		sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = new File(Environment.getExternalStorageDirectory()
					+ "/mzhuqu");
		}
		/* 显示版本号 */
		tv_version.append(getVersion());
	}

	@Override
	public void onClick(View v) {
		// Only four ids have cases; clicks on the other rows registered in initListener reach
		// default and return without effect.
		switch (v.getId()) {
		case R.id.tv_change_pwd:
			Intent intent = new Intent(mContext, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_improve_user_data:
			Intent intent2 = new Intent(mContext,
					ImproveInformationActivity.class);
			startActivity(intent2);
			break;
		case R.id.tv_clear_cache:
			if (sdCardExist) {
				FileDeleteUtils.deleteFolderFile(sdDir.getPath(), true);
				// The toast is posted 1500 ms later on the Looper of the thread running onClick,
				// after the delete call has returned, whatever that call did.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ToastUtil.show(mContext, "缓存已清除！");
					}
				}, 1500);

			} else {
				ToastUtil.show(mContext, "储存卡不存在！");
			}
			break;
		case R.id.tv_exit_login:
			// Both strings are non-null, so both text lines of the dialog become visible.
			changeNickDialog("你确认要退出吗？", "退出后无法享受悦居会员特权了哦~");
			break;

		default:
			break;
		}
	}

	// 获取版本号
	public String getVersion() {
		// Reads this package's versionName from PackageManager; any exception yields an empty
		// string, so the append in onCreateBody adds nothing.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds the logout confirmation from dialog_notification with no title bar, centered in the
	 * window; cancel just closes it, confirm logs out and closes the screen.
	 */
	private void changeNickDialog(String title, String subtitle) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Width is 80 percent of JApplication.displayWidth, truncated to int; a displayWidth of
		// 1080 gives 864 pixels.
		p.width = (int) (JApplication.displayWidth * 0.8);
		dialogWindow.setAttributes(p);

		dialog.setContentView(R.layout.dialog_notification);
		// Each text view is made visible only when its string is non-null; a null leaves that view
		// at the layout's own visibility.
		if (title != null) {
			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		if (subtitle != null) {
			TextView tv_subtitle = (TextView) dialog
					.findViewById(R.id.tv_subtitle);
			tv_subtitle.setVisibility(View.VISIBLE);
			tv_subtitle.setText(subtitle);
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
						// Stored user info is cleared and changeTab(0, -1) runs before the toast,
						// and the dialog is cancelled before finish so it is not left on a window
						// that is closing.
						ExitUtil.ExitLogin(context);
						LocalizationUtils.saveUserInfo(context, null);
						changeTab(0, -1);
						ToastUtil.show(context, "已退出登录！");
						dialog.cancel();
						finish();
					}
				});
		dialog.show();
	}
}
