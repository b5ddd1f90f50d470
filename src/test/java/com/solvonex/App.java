package com.solvonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import com.solvonex.m.IntroduceActivity;
import com.solvonex.m.LoginActivity;
import com.solvonex.m.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app the way Android and a user do: install, launch, follow started screens, wait for replies. */
public final class App {
	private App() {
	}

	/** Grants the manifest's permissions, as Android does at install for the app's target SDK (22). */
	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(perms);
		// The phone's IMEI, which the app sends as its device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865000000000001");
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run by ms. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** Runs the main looper, with real time for network replies in between, until the condition holds. */
	public static boolean waitFor(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		idle();
		return done.call();
	}

	/** Runs the main looper until every request of the owner's Volley queue (its field mQueue) has had its reply. */
	public static boolean answered(Object owner) throws Exception {
		final Object queue = ReflectionHelpers.getField(owner, "mQueue");
		return waitFor(() -> ((Set<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty(), 10000);
	}

	/** Starts the launcher activity of the app as the launcher does. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	/** Creates and shows the activity an intent names, as Android does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits (looper clock and real time) for the app to start an activity, then starts it. */
	public static <T extends Activity> T next(long ms) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + ms;
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			advance(100);
			Thread.sleep(10);
		}
		if (i == null) {
			throw new AssertionError("no activity was started");
		}
		return start(i);
	}

	/**
	 * Starts the app from the launcher and follows it to the tab bar as a user does (through the
	 * intro on a first launch, the startup ad on a later one); returns BridgeActivity.
	 */
	public static TabActivity bridge() throws Exception {
		install();
		Activity a = launch();
		while (!(a instanceof TabActivity)) {
			a = next(10000);
			if (a instanceof IntroduceActivity) {
				a.findViewById(R.id.go_now).performClick();
			}
		}
		return (TabActivity) a;
	}

	/** Taps a tab of the tab bar and returns the tab's activity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(TabActivity bridge, int index) {
		bridge.getTabWidget().getChildTabViewAt(index).performClick();
		idle();
		return (T) bridge.getCurrentActivity();
	}

	/** Signs in with a mobile number and password on the app's own login screen. */
	public static void signIn(String mobile, String password) throws Exception {
		final Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((TextView) login.findViewById(R.id.et_account_phone)).setText(mobile);
		((TextView) login.findViewById(R.id.et_account_pass)).setText(password);
		login.findViewById(R.id.tv_account_login).performClick();
		if (!waitFor(() -> login.isFinishing(), 10000)) {
			throw new AssertionError("sign-in did not finish");
		}
	}

	/** Writes what the activity's window shows to target/screens/NAME.png. */
	public static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
