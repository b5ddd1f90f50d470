// Stand-in for UMeng's social SDK: OAuth with a platform, answered on the device without a platform server.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * Authorizing signs in the device's own account on the platform: its uid is the same on every
 * authorization from this app on this device, its access token lasts until deleteOauth. Listeners
 * hear on the main thread, as UMeng calls them.
 */
public class UMSocialService {
	// UMeng's status code of a completed call
	private static final int ST_CODE_SUCCESSED = 200;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, Bundle> oauth = new EnumMap<SHARE_MEDIA, Bundle>(SHARE_MEDIA.class);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Every call ends in onComplete with a made-up token; this stub shows no authorization screen
	 * and never calls onError or onCancel, unlike UMeng, where the platform can refuse or the user
	 * can back out.
	 */
	public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				Bundle value;
				synchronized (oauth) {
					// An authorization stands until deleteOauth removes it
					value = oauth.get(platform);
					if (value == null) {
						value = new Bundle();
						String uid = deviceId(context.getPackageName() + ":" + platform);
						value.putString("uid", uid);
						value.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
						if (platform == SHARE_MEDIA.WEIXIN) {
							// WeChat's openid is per app, its unionid is the same in every app
							value.putString("openid", uid);
							value.putString("unionid", deviceId(platform.toString()));
						}
						oauth.put(platform, value);
					}
				}
				listener.onComplete(new Bundle(value), platform);
			}
		});
	}

	public void deleteOauth(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				synchronized (oauth) {
					oauth.remove(platform);
				}
				listener.onComplete(ST_CODE_SUCCESSED, entity);
			}
		});
	}

	private static String deviceId(String key) {
		return UUID.nameUUIDFromBytes((key + ":" + Build.FINGERPRINT).getBytes())
				.toString().replace("-", "");
	}
}
