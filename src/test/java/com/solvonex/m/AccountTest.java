/*
 * Robolectric tests that drive the account screens through App the way a user would. They start
 * the app to the tab bar, tap the "my" tab (index 4) to reach the login gate, and follow each
 * started activity with App.next. Results travel back up the chain by hand through back(), which
 * replays Android's pause, result, resume order, so the gate and the tab bar react as they would
 * on a device. Assertions read both the screens and the fake server's records in server.Account,
 * and waits go through App.waitFor because replies come over the network. Each test starts the app
 * afresh by calling App.bridge, directly or through a helper that does.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.solvonex.App;
import com.solvonex.AppRunner;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.UserInfo;
import com.solvonex.m.utils.Constant;
import com.solvonex.m.utils.LocalizationUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import server.Account;

/** The login gate, register, platform login, passwords, profile, settings, profile pages. */
@RunWith(AppRunner.class)
public class AccountTest {
	/**
	 * Tab bar of the current test; set by every path that starts the app, and read by throughGate
	 * and the tab assertions.
	 */
	private TabActivity bridge;
	/**
	 * Gate the "my" tab started; throughGate hands the login result to it, so loginScreen or the
	 * test must set it first.
	 */
	private LoginDialogActivity gate;

	/** The user comes back to a screen from one it started: it is paused, gets the result, resumes. */
	private static void back(Activity caller, Activity started) {
		// The caller's own Instrumentation is read by reflection, so pause and resume go through
		// the same lifecycle calls Android makes.
		Instrumentation in = ReflectionHelpers.getField(caller, "mInstrumentation");
		ShadowActivity s = shadowOf(started);
		in.callActivityOnPause(caller);
		// Delivers the started screen's original intent with the result code and data it set,
		// placed between pause and resume as on a device, so the caller handles the result before
		// it resumes.
		shadowOf(caller).receiveResult(started.getIntent(), s.getResultCode(), s.getResultIntent());
		in.callActivityOnResume(caller);
		// Runs what the result or the resume posted, such as a tab switch, before the caller is
		// inspected.
		App.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps and waits for the toast the app shows. */
	private static String tapForToast(Activity a, int id) throws Exception {
		// Cleared first, so a toast from an earlier step can neither end the wait nor be returned.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// The wait's outcome is ignored: on a timeout the latest toast is read anyway, and the
		// caller's assertEquals reports the mismatch.
		App.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the app, taps the "my" tab and the gate's login button. */
	private LoginActivity loginScreen() throws Exception {
		bridge = App.bridge();
		App.tab(bridge, 4);
		// Kept in the field because throughGate later feeds the gate the login screen's result.
		gate = App.next(5000);
		gate.findViewById(R.id.tv_dialog_login).performClick();
		return App.next(5000);
	}

	/** A screen the gate started has finished logged in: back through the gate to the "my" tab. */
	private Activity throughGate(Activity done) {
		// Order matters: the gate has to get the result before it can finish, and only then can
		// the tab bar get the gate's own result.
		back(gate, done);
		assertTrue(gate.isFinishing());
		// Result code 1 is what the gate hands up after a login; on the cancel path the tab bar
		// ends on tab 0 instead.
		assertEquals(1, shadowOf(gate).getResultCode());
		back(bridge, gate);
		// After the gate's result, the tab bar's current activity is the "my" tab's page, now
		// showing the logged-in user.
		return bridge.getCurrentActivity();
	}

	/** Signs in on a started app and opens the "my" tab. */
	private Activity my(String mobile, String password) throws Exception {
		bridge = App.bridge();
		// Signs in on a separate login screen before the tab is tapped, so the tab opens straight
		// to the user's page instead of the gate.
		App.signIn(mobile, password);
		return App.tab(bridge, 4);
	}

	/** Logs in with a password on the login screen; whether it finished logged in. */
	private static boolean logIn(final LoginActivity login, String mobile, String password) throws Exception {
		// Switches to the password tab first, since the same screen also has a code tab.
		login.findViewById(R.id.rela_account_login).performClick();
		type(login, R.id.et_account_phone, mobile);
		type(login, R.id.et_account_pass, password);
		// The && short-circuits: if the toast is not 登录成功 there is no wait and the result is
		// false; otherwise the screen must also finish within 5 s.
		return "登录成功".equals(tapForToast(login, R.id.tv_account_login)) && App.waitFor(() -> login.isFinishing(), 5000);
	}

	private static boolean passwordLogin(String mobile, String password) throws Exception {
		// A fresh login screen outside the gate, so a test can check which password the server now
		// accepts after a change.
		return logIn(App.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), mobile, password);
	}

	/** Starts the app and logs in on the platform whose button is tapped; returns the "my" tab. */
	private Activity platformLogin(int button) throws Exception {
		final LoginActivity login = loginScreen();
		// frame_third opens the platform login screen; the button argument chooses the platform on
		// it.
		login.findViewById(R.id.frame_third).performClick();
		final ThirdPartyLogin third = App.next(5000);
		third.findViewById(button).performClick();
		// The progress bar must show at once on the tap, before any reply.
		assertTrue(shown(third, R.id.lin_proBar));
		assertTrue(App.waitFor(() -> third.isFinishing(), 10000));
		// The platform screen must finish with result code 1; back() passes that to the login
		// screen, which finishes in turn, and throughGate carries it on to the tab bar.
		assertEquals(1, shadowOf(third).getResultCode());
		back(login, third);
		assertTrue(login.isFinishing());
		return throughGate(login);
	}

	/** Taps and waits for a dialog the tap opens. */
	private static Dialog tapForDialog(Activity a, int id) throws Exception {
		// The latest dialog before the tap is remembered, so the wait ends only when the tap
		// produced a new one, not while an older dialog is still the latest.
		final Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		assertTrue(App.waitFor(() -> ShadowDialog.getLatestDialog() != before, 10000));
		return ShadowDialog.getLatestDialog();
	}

	/** Asks for a code on the screen and returns the one the server sent to the mobile. */
	private static String code(Activity a, int button, final String mobile) throws Exception {
		a.findViewById(button).performClick();
		return codeSent(a, mobile);
	}

	/** The code the server sent to the mobile, once the screen counts down to the next one. */
	private static String codeSent(final Activity a, final String mobile) throws Exception {
		// Both conditions are needed: the fake server must have recorded a code for this mobile,
		// and the button's text must end in 秒, as it does while the screen counts down.
		assertTrue(App.waitFor(() -> Account.code(mobile) != null && text(a, R.id.tv_phone_time).endsWith("秒"), 10000));
		return Account.code(mobile);
	}

	@Test
	public void gateCancelledGoesHomeAndLoginGoesOnToMyPage() throws Exception {
		bridge = App.bridge();
		App.tab(bridge, 4);
		gate = App.next(5000);
		// Cancel finishes the gate; passing its result to the tab bar sends it back to tab 0.
		gate.findViewById(R.id.tv_dialog_cancel).performClick();
		assertTrue(gate.isFinishing());
		back(bridge, gate);
		assertEquals(0, bridge.getTabHost().getCurrentTab());

		// A second tap on the tab starts the gate again, and this time the test goes on to log in.
		App.tab(bridge, 4);
		gate = App.next(5000);
		gate.findViewById(R.id.tv_dialog_login).performClick();
		LoginActivity login = App.next(5000);
		assertTrue(logIn(login, "13800000003", "home2015"));
		Activity my = throughGate(login);
		assertEquals(4, bridge.getTabHost().getCurrentTab());
		assertEquals("阿青", text(my, R.id.user_name_tv));
		// The user is also stored locally, not only shown on the page.
		assertNotNull(LocalizationUtils.getUserInfo(my));
	}

	@Test
	public void codeLoginAndTheLoginScreenRules() throws Exception {
		final LoginActivity login = loginScreen();
		// password tab: empty account, length, wrong password
		login.findViewById(R.id.rela_account_login).performClick();
		assertEquals("请输入账号", tapForToast(login, R.id.tv_account_login));
		type(login, R.id.et_account_phone, "13800000001");
		type(login, R.id.et_account_pass, "12345");
		// 12345 has five characters, outside the 6~16 rule.
		assertEquals("密码应该是6~16位", tapForToast(login, R.id.tv_account_login));
		type(login, R.id.et_account_pass, "design2016");
		// design2016 has a valid length but is not the stored password.
		assertEquals("账号或密码错误", tapForToast(login, R.id.tv_account_login));

		// code tab: a bad number, no code, the countdown, a wrong code, then the right one
		login.findViewById(R.id.rela_phone_login).performClick();
		assertTrue(shown(login, R.id.lin_phone_login));
		// 1380000 has only seven digits, so asking for a code with it is refused.
		type(login, R.id.et_phone_num, "1380000");
		assertEquals("手机号输入错误", tapForToast(login, R.id.tv_phone_time));
		type(login, R.id.et_phone_num, "13800000001");
		assertEquals("请输入验证码", tapForToast(login, R.id.tv_phone_login));
		String pin = code(login, R.id.tv_phone_time, "13800000001");
		// While the countdown runs, the button can't be tapped again.
		assertFalse(login.findViewById(R.id.tv_phone_time).isClickable());
		// 61 s of looper clock runs the countdown out; the button then reads 重发 and is tappable
		// again.
		App.advance(61000);
		assertEquals("重发", text(login, R.id.tv_phone_time));
		assertTrue(login.findViewById(R.id.tv_phone_time).isClickable());
		// A code sure to differ from the sent one: if the pin is 111111 it types 222222, otherwise
		// 111111.
		type(login, R.id.et_message_code, pin.equals("111111") ? "222222" : "111111");
		assertEquals("验证码错误", tapForToast(login, R.id.tv_phone_login));
		type(login, R.id.et_message_code, pin);
		assertEquals("登录成功", tapForToast(login, R.id.tv_phone_login));
		assertTrue(App.waitFor(() -> login.isFinishing(), 5000));
		// Logging in by code with 13800000001 shows the same nickname as the password login of
		// that number in aRegisteredPhoneIsToldAndMayLogIn.
		assertEquals("小屋设计师", text(throughGate(login), R.id.user_name_tv));
	}

	@Test
	public void registerWithCodeThenLogIn() throws Exception {
		bridge = App.bridge();
		App.tab(bridge, 4);
		gate = App.next(5000);
		gate.findViewById(R.id.tv_dialog_register).performClick();
		final RegisterActivity reg = App.next(5000);

		// the terms must be ticked first; they open on the server's page
		final String mobile = "13900000009";
		type(reg, R.id.et_phone_num, mobile);
		reg.findViewById(R.id.tv_phone_login).performClick();
		// With the terms unticked, the code button only animates the checkbox.
		assertNotNull(reg.findViewById(R.id.cb_forget_password_phone).getAnimation());
		// The condition never holds, so this just runs the looper for about 300 ms of real time,
		// letting any late reply show before the auth panel is checked.
		App.waitFor(() -> false, 300);
		assertFalse(shown(reg, R.id.lin_auth));
		reg.findViewById(R.id.tv_solvonex_rule1).performClick();
		Activity rules = App.next(5000);
		// The WebView is shadowed, so the page is fetched here from the URL it was told to load,
		// and its text is checked.
		String page = shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl();
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("注册或登录即表示您已阅读并同意以下条款"));
		}
		reg.findViewById(R.id.cb_forget_password_phone).performClick();

		// code, then the password step
		String pin = code(reg, R.id.tv_phone_login, mobile);
		// The code entry panel shows once the code was sent.
		assertTrue(App.waitFor(() -> shown(reg, R.id.lin_auth), 5000));
		type(reg, R.id.et_message_code, pin);
		reg.findViewById(R.id.tv_phone_login).performClick();
		// A right code moves the screen on to the password step, titled 设置密码.
		assertTrue(App.waitFor(() -> shown(reg, R.id.lin_account_login), 10000));
		assertEquals("设置密码", text(reg, R.id.view_header_title_txt));
		type(reg, R.id.et_account_phone, "newhome2016");
		type(reg, R.id.et_account_pass, "newhome2017");
		// Two different passwords are refused as a mismatch; after that, new16 with five
		// characters fails the 6~16 rule.
		assertEquals("密码输入不一致！", tapForToast(reg, R.id.tv_account_login));
		type(reg, R.id.et_account_phone, "new16");
		type(reg, R.id.et_account_pass, "new16");
		assertEquals("密码应该是6~16位", tapForToast(reg, R.id.tv_account_login));
		type(reg, R.id.et_account_phone, "newhome2016");
		type(reg, R.id.et_account_pass, "newhome2016");
		reg.findViewById(R.id.tv_account_login).performClick();
		// The screen shows its finish view once the account exists; tv_start_trip then finishes
		// the screen.
		assertTrue(App.waitFor(() -> shown(reg, R.id.rela), 10000));
		reg.findViewById(R.id.tv_start_trip).performClick();
		assertTrue(reg.isFinishing());
		// The new user's name is 用户 plus the mobile's last four digits: 0009 for 13900000009.
		assertEquals("用户0009", text(throughGate(reg), R.id.user_name_tv));

		Map<String, String> user = Account.user("mobile", mobile);
		assertNotNull(user);
		// The fake server holds the new account under a uid above 3.
		assertTrue(Integer.parseInt(user.get("uid")) > 3);
		// Only the password set in the last step logs in.
		assertFalse(passwordLogin(mobile, "newhome2017"));
		assertTrue(passwordLogin(mobile, "newhome2016"));
	}

	@Test
	public void aRegisteredPhoneIsToldAndMayLogIn() throws Exception {
		bridge = App.bridge();
		App.tab(bridge, 4);
		gate = App.next(5000);
		gate.findViewById(R.id.tv_dialog_register).performClick();
		final RegisterActivity reg = App.next(5000);
		type(reg, R.id.et_phone_num, "13800000001");
		reg.findViewById(R.id.cb_forget_password_phone).performClick();
		Dialog told = tapForDialog(reg, R.id.tv_phone_login);
		assertEquals("该手机号已被注册，\n验证手机号后可直接登录", ((TextView) told.findViewById(R.id.tv_title)).getText().toString());
		// No code was sent for a number that is already registered.
		assertNull(Account.code("13800000001"));
		// Confirming opens the login screen; logging in there gives the register screen a result
		// that makes it finish as well.
		told.findViewById(R.id.tv_confirm).performClick();
		LoginActivity login = App.next(5000);
		assertTrue(logIn(login, "13800000001", "design2015"));
		back(reg, login);
		assertTrue(reg.isFinishing());
		assertEquals("小屋设计师", text(throughGate(reg), R.id.user_name_tv));
	}

	@Test
	public void wechatLoginMakesAUserAndLogsIn() throws Exception {
		Activity my = platformLogin(R.id.tvWeixin);

		// Account.linked with the key "8" gives the uid the fake server linked to this platform
		// login.
		String uid = Account.linked("8");
		assertNotNull(uid);
		Map<String, String> user = Account.user("uid", uid);
		// The created user gets a nickname starting with 微信用户, and the "my" tab shows that
		// nickname.
		assertTrue(user.get("nick").startsWith("微信用户"));
		assertEquals(user.get("nick"), text(my, R.id.user_name_tv));

		// logging out deletes WeChat's authorization (one a campaign page made, say)
		Map<Object, Object> oauth = ReflectionHelpers.getField(UMServiceFactory.getUMSocialService("com.umeng.login"), "oauth");
		// The Umeng service's oauth map is reached by reflection and given an entry for WEIXIN, as
		// if authorized elsewhere.
		oauth.put(SHARE_MEDIA.WEIXIN, new android.os.Bundle());
		my.findViewById(R.id.view_header_collection_image).performClick();
		SettingActivity settings = App.next(5000);
		tapForDialog(settings, R.id.tv_exit_login).findViewById(R.id.tv_confirm).performClick();
		App.idle();
		// The logout confirmed in settings removed that entry.
		assertFalse(oauth.containsKey(SHARE_MEDIA.WEIXIN));
	}

	@Test
	public void forgottenPasswordIsResetThenUsed() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.tv_forget_password_phone).performClick();
		final FindPasswordActivity find = App.next(5000);
		type(find, R.id.et_phone_num, "13900000008");
		// An unregistered number is refused as soon as a code is asked for.
		assertEquals("手机号未注册", tapForToast(find, R.id.tv_phone_time));
		type(find, R.id.et_phone_num, "13800000002");
		String pin = code(find, R.id.tv_phone_time, "13800000002");
		type(find, R.id.et_auth_code, pin);
		type(find, R.id.et_account_phone, "staff2016");
		type(find, R.id.et_account_pass, "staff2017");
		assertEquals("密码输入不一致！", tapForToast(find, R.id.tv_account_login));
		type(find, R.id.et_account_pass, "staff2016");
		assertEquals("密码已重置，请用新密码登录", tapForToast(find, R.id.tv_account_login));
		// The screen finishes itself after the reset.
		assertTrue(find.isFinishing());
		// The old password stops working and the new one works.
		assertFalse(passwordLogin("13800000002", "staff2015"));
		assertTrue(passwordLogin("13800000002", "staff2016"));
	}

	@Test
	public void passwordIsChangedAndAWrongOldOneRefused() throws Exception {
		my("13800000003", "home2015").findViewById(R.id.view_header_collection_image).performClick();
		SettingActivity settings = App.next(5000);
		settings.findViewById(R.id.tv_change_pwd).performClick();
		final ChangePasswordActivity change = App.next(5000);
		// Waits until every request of the screen's queue has its reply, so the old-password row
		// reflects what the server said about this user.
		assertTrue(App.answered(change));
		assertTrue(shown(change, R.id.lin_old_pwd));
		type(change, R.id.et_auth_code, "home2016");
		type(change, R.id.et_account_phone, "home2020");
		type(change, R.id.et_account_pass, "home2020");
		// A wrong old password with a valid new pair is refused, and the screen stays open.
		assertEquals("原密码错误", tapForToast(change, R.id.tv_account_login));
		assertFalse(change.isFinishing());
		type(change, R.id.et_auth_code, "home2015");
		type(change, R.id.et_account_phone, "home");
		type(change, R.id.et_account_pass, "hom");
		// home against hom: the mismatch is reported before the four-character length.
		assertEquals("新密码输入不一致！", tapForToast(change, R.id.tv_account_login));
		type(change, R.id.et_account_pass, "home");
		// A matching pair of four characters fails the 6~16 rule.
		assertEquals("密码应该是6~16位", tapForToast(change, R.id.tv_account_login));
		type(change, R.id.et_account_phone, "home2020");
		type(change, R.id.et_account_pass, "home2020");
		assertEquals("密码修改成功", tapForToast(change, R.id.tv_account_login));
		assertTrue(change.isFinishing());
		assertFalse(passwordLogin("13800000003", "home2015"));
		assertTrue(passwordLogin("13800000003", "home2020"));
	}

	@Test
	public void platformUserEditsProfileAndBindsAPhone() throws Exception {
		final Activity my = platformLogin(R.id.tvQq);
		final String uid = Account.linked("3");

		// no password yet: the change screen asks only for the new one
		my.findViewById(R.id.view_header_collection_image).performClick();
		SettingActivity settings = App.next(5000);
		settings.findViewById(R.id.tv_change_pwd).performClick();
		final ChangePasswordActivity change = App.next(5000);
		// For a user without a password, the old-password row goes away once the reply arrives.
		assertTrue(App.waitFor(() -> !shown(change, R.id.lin_old_pwd), 10000));
		// Both screens are finished directly, without passing results, before the test goes on
		// from the "my" tab.
		change.finish();
		settings.finish();

		// nickname: the dialog, the server, the profile tab
		my.findViewById(R.id.user_avatar_iv).performClick();
		final ImproveInformationActivity info = App.next(5000);
		assertEquals("未绑定", text(info, R.id.tv_bind));
		info.findViewById(R.id.rela_nick).performClick();
		// The nickname dialog is an AlertDialog whose custom view is the EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("阿青的新家");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new nickname must reach the "my" tab, the profile screen and the server.
		assertTrue(App.waitFor(() -> "阿青的新家".equals(text(my, R.id.user_name_tv)), 10000));
		assertEquals("阿青的新家", text(info, R.id.tv_nick));
		assertEquals("阿青的新家", Account.user("uid", uid).get("nick"));

		// avatar: a picture from the album is uploaded and becomes the user's avatar
		File pic = new File(info.getExternalFilesDir(null), "pick.png");
		try (FileOutputStream o = new FileOutputStream(pic)) {
			// A real 400x300 PNG in the app's external files dir gives the album pick a file to
			// upload.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		info.findViewById(R.id.rela_icon).performClick();
		// Item 1 of the photo choice list picks the album, and the screen then starts
		// ImgFileListActivity.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent album = shadowOf(info).getNextStartedActivity();
		assertEquals(ImgFileListActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<String> files = new ArrayList<String>();
		files.add(pic.getPath());
		// The picker is not run; its result is delivered directly as RESULT_OK with the picked
		// path in the files list.
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
		// The server's avatar path must now point under /upload/.
		assertTrue(App.waitFor(() -> Account.user("uid", uid).get("avatar").contains("/upload/"), 10000));

		// bind a free phone with a login password
		info.findViewById(R.id.rela_bind).performClick();
		final BindingPhoneActivity bind = App.next(5000);
		final String mobile = "13900000007";
		type(bind, R.id.et_phone_num, mobile);
		String pin = code(bind, R.id.tv_phone_time, mobile);
		type(bind, R.id.et_auth_code, pin);
		// The switch reveals the password row, so the bound phone also gets a login password.
		bind.findViewById(R.id.slide_switch).performClick();
		assertTrue(shown(bind, R.id.lin_pwd));
		type(bind, R.id.et_account_phone, "qqhome2016");
		type(bind, R.id.et_account_pass, "qqhome2016");
		assertEquals("绑定成功", tapForToast(bind, R.id.tv_account_login));
		assertTrue(bind.isFinishing());
		assertEquals(Constant.BINDING_MOBILE_SUCCESS, shadowOf(bind).getResultCode());
		// Passing that result back makes the profile screen show the bound mobile.
		back(info, bind);
		assertEquals(mobile, text(info, R.id.tv_bind));
		assertEquals(mobile, Account.user("uid", uid).get("mobile"));
		// The new password logs in with the bound mobile.
		assertTrue(passwordLogin(mobile, "qqhome2016"));
	}

	@Test
	public void bindingATakenPhoneAsksToDetachIt() throws Exception {
		platformLogin(R.id.tvWeibo).findViewById(R.id.user_avatar_iv).performClick();
		ImproveInformationActivity info = App.next(5000);
		info.findViewById(R.id.rela_bind).performClick();
		final BindingPhoneActivity bind = App.next(5000);
		type(bind, R.id.et_phone_num, "13800000001");
		// Asking for a code for a number another account uses opens a confirmation first.
		Dialog ask = tapForDialog(bind, R.id.tv_phone_time);
		assertEquals("该手机号已被其他账号使用，确定后将解除它与原账号的绑定", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
		// The code is only sent after confirming, so codeSent waits for it instead of tapping the
		// button again.
		ask.findViewById(R.id.tv_confirm).performClick();
		type(bind, R.id.et_auth_code, codeSent(bind, "13800000001"));
		assertEquals("绑定成功", tapForToast(bind, R.id.tv_account_login));
		// The number moves to the platform user and uid 1 is left with an empty mobile, so the old
		// password login by that number fails.
		assertEquals("13800000001", Account.user("uid", Account.linked("4")).get("mobile"));
		assertEquals("", Account.user("uid", "1").get("mobile"));
		assertFalse(passwordLogin("13800000001", "design2015"));
	}

	@Test
	public void settingsClearCacheAndLogOut() throws Exception {
		// External storage reads as mounted, and a file is placed in the image cache directory so
		// that clearing has something to delete.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cached = new File(Environment.getExternalStorageDirectory(), "mzhuqu/imgcache/a.jpg");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		my("13800000001", "design2015").findViewById(R.id.view_header_collection_image).performClick();
		final SettingActivity settings = App.next(5000);
		assertEquals("当前版本：1.0", text(settings, R.id.tv_version));
		ShadowToast.reset();
		settings.findViewById(R.id.tv_clear_cache).performClick();
		// The file is gone right after the tap, but the toast only comes after 1.5 s of looper
		// clock.
		assertFalse(cached.exists());
		App.advance(1500);
		assertEquals("缓存已清除！", ShadowToast.getTextOfLatestToast());

		Dialog confirm = tapForDialog(settings, R.id.tv_exit_login);
		assertEquals("你确认要退出吗？", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
		confirm.findViewById(R.id.tv_confirm).performClick();
		// Confirming logs out: a toast, the settings screen finishes, the tab bar goes back to tab
		// 0, and the stored user is cleared.
		assertEquals("已退出登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		App.idle();
		assertEquals(0, bridge.getTabHost().getCurrentTab());
		assertNull(LocalizationUtils.getUserInfo(settings));
		// the gate shows again; another user logs in and the tab shows that user
		App.tab(bridge, 4);
		gate = App.next(5000);
		gate.findViewById(R.id.tv_dialog_login).performClick();
		LoginActivity login = App.next(5000);
		assertTrue(logIn(login, "13800000003", "home2015"));
		assertEquals("阿青", text(throughGate(login), R.id.user_name_tv));
	}

	@Test
	public void myPageAndAnotherUsersPage() throws Exception {
		Activity my = my("13800000001", "design2015");
		assertEquals("我的", text(my, R.id.view_header_title_txt));
		assertEquals("小屋设计师", text(my, R.id.user_name_tv));
		assertEquals("设计师", text(my, R.id.uers_role_name_tv));
		assertEquals("北京", text(my, R.id.user_area_tv));
		assertEquals("已装修", text(my, R.id.user_deco_state_desc_tv));
		final ImageView avatar = (ImageView) my.findViewById(R.id.user_avatar_iv);
		// the loader hands images over 100 ms after they arrive
		assertTrue(App.waitFor(() -> {
			// The loader's delay runs on the looper clock, so each round advances it 100 ms
			// besides the real-time wait.
			App.advance(100);
			return avatar.getDrawable() instanceof BitmapDrawable;
		}, 10000));
		// On one's own page there is no back button, the settings button shows, and the album
		// button says 我的图集.
		assertFalse(shown(my, R.id.view_header_back_image));
		assertTrue(shown(my, R.id.view_header_collection_image));
		assertEquals("我的图集", text(my, R.id.new_per_center_image_btn));

		// another user's page: the author of an album of tab 3, from the album's page
		Activity gallery = App.tab(bridge, 3);
		gallery.findViewById(R.id.exp_sharing_collect_btn).performClick();
		App.idle();
		final ListView list = (ListView) gallery.findViewById(R.id.experience_list_lv);
		// The album list must hold all 5 entries before the last one is brought on screen.
		assertTrue(App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 10000));
		list.setSelection(4);
		App.idle();
		// getChildAt counts laid-out rows only, so the adapter position is converted: with the
		// first visible position at 2, child 2 is position 4.
		list.getChildAt(4 - list.getFirstVisiblePosition()).performClick();
		Activity album = App.next(5000);
		assertEquals("我家的阳台", text(album, R.id.ex_view_title_tv));
		album.findViewById(R.id.ex_view_uers_avatar_iv).performClick();
		Activity his = App.next(5000);
		// Someone else's page: title Ta的, a back button, no experience sharing button, and the
		// album button says Ta的图集.
		assertEquals("Ta的", text(his, R.id.view_header_title_txt));
		assertEquals("阿青", text(his, R.id.user_name_tv));
		assertEquals("业主", text(his, R.id.uers_role_name_tv));
		assertTrue(shown(his, R.id.view_header_back_image));
		assertFalse(shown(his, R.id.new_per_center_experience_sharing_btn));
		assertEquals("Ta的图集", text(his, R.id.new_per_center_image_btn));
	}

	/** The page of the author of the first album of tab 3, from the album's page. */
	private Activity firstAuthorsPage() throws Exception {
		Activity gallery = App.tab(bridge, 3);
		gallery.findViewById(R.id.exp_sharing_collect_btn).performClick();
		App.idle();
		final ListView list = (ListView) gallery.findViewById(R.id.experience_list_lv);
		// At least one row must be laid out before the first is tapped.
		assertTrue(App.waitFor(() -> list.getChildCount() > 0, 10000));
		list.getChildAt(0).performClick();
		// The album's author avatar leads to the author's page.
		App.next(5000).findViewById(R.id.ex_view_uers_avatar_iv).performClick();
		Activity his = App.next(5000);
		assertEquals("Ta的", text(his, R.id.view_header_title_txt));
		return his;
	}

	@Test
	public void anotherUsersAvatarAsksAGuestToSignIn() throws Exception {
		bridge = App.bridge();
		Activity his = firstAuthorsPage();
		// the avatar's profile screen needs a user: the gate, the login, then the user's profile
		his.findViewById(R.id.user_avatar_iv).performClick();
		// The profile screen starts first and then starts the gate itself, because no one is
		// logged in.
		ImproveInformationActivity info = App.next(5000);
		gate = App.next(5000);
		gate.findViewById(R.id.tv_dialog_login).performClick();
		LoginActivity login = App.next(5000);
		assertTrue(logIn(login, "13800000003", "home2015"));
		// Results go back to the gate first, then to the profile screen, which then shows the
		// logged-in user's nickname.
		back(gate, login);
		back(info, gate);
		assertEquals("阿青", text(info, R.id.tv_nick));
	}

	@Test
	public void nickChangedWhileAnotherUsersPageIsOpenIsReloadedFromTheServer() throws Exception {
		bridge = App.bridge();
		App.signIn("13800000003", "home2015");
		Activity his = firstAuthorsPage();
		// The author of this page is not the signed-in user.
		assertEquals("小屋设计师", text(his, R.id.user_name_tv));
		his.findViewById(R.id.user_avatar_iv).performClick();
		ImproveInformationActivity info = App.next(5000);
		info.findViewById(R.id.rela_nick).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("阿青在东城");
		// The current user_info object is kept so the test can see when a reloaded one replaces
		// it.
		final UserInfo told = JApplication.userDataInfo.user_info;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(App.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The wait ends when a new user_info object takes the old one's place, and the new
		// nickname is then read from it.
		assertTrue(App.waitFor(() -> JApplication.userDataInfo.user_info != told, 10000));
		assertEquals("阿青在东城", JApplication.userDataInfo.user_info.nick);
		// The open page belongs to the other user and keeps showing that user's name.
		assertEquals("his page keeps his name", "小屋设计师", text(his, R.id.user_name_tv));
	}
}
