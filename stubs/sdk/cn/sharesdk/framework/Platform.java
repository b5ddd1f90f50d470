// Stand-in for ShareSDK: a sign-in platform, answered on the device without a platform server.
package cn.sharesdk.framework;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Authorizing signs in the device's own account on the platform: its user id is the same each
 * time on this device, its token lasts as long as the platform object. The listener hears on the
 * main thread.
 */
public abstract class Platform {
	// ShareSDK's action code of reading a user's profile
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	// whether the platform's client app is skipped for its web page; neither exists here
	private boolean ssoDisabled;

	protected Platform(String name) {
		this.name = name;
	}

	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Reads the profile of account, or of the signed-in user when null, authorizing first. */
	public void showUser(String account) {
		// account is never read, so every call gives the device user's own profile, while
		// ShareSDK's showUser reads the named account when it is not null.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (db) {
					if (db.token == null) {
						db.userId = UUID.nameUUIDFromBytes((name + ":" + Build.FINGERPRINT).getBytes())
								.toString().replace("-", "");
						db.token = UUID.randomUUID().toString().replace("-", "");
					}
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.userId);
				res.put("name", name + " " + db.userId.substring(0, 6));
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}
}
