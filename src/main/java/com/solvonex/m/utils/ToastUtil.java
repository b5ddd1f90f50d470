/*
 * Shows short toasts from any thread by routing them to the main looper. Also posts the user's
 * coordinates to the statistics URL through a one-off Volley queue and logs the server's verdict.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;

/**
 * Short toasts from anywhere, and the report of the user's position to the server.
 */
public class ToastUtil {
	private static final String TAG = "ToastUtil";

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	public static void show(Context context, int resId) {
		// The string is resolved on the calling thread, before any hand-off to the main thread.
		showToast(context, context.getString(resId));
	}

	/**
	 * Web page bridges call in on a background thread, and a toast must be made on the main
	 * thread.
	 */
	private static void showToast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			// A new Handler bound to the main looper queues the toast. context and text are final
			// so the Runnable can capture them.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Sends the first location fix to config/checkusinfo as lat/lon. FastJsonRequest adds the
	 * session (when logged in) and the app version. The answer is only logged.
	 */
	public static void sendServerUserInfo(Context context, String latitude, String longitude) {
		HashMap<String, String> headers = new HashMap<String, String>();
		// The coordinates are passed on as given, as strings under the keys lat and lon.
		headers.put("lat", latitude);
		headers.put("lon", longitude);
		FastJsonRequest<NBaseEntity> request = new FastJsonRequest<NBaseEntity>(Method.POST, Constant.URL_SCATISTICS,
				NBaseEntity.class, headers, new Response.Listener<NBaseEntity>() {
					@Override
					public void onResponse(NBaseEntity response) {
						// errno 0 means the server accepted the data. Any other value, or no
						// parsed body, is logged as a warning together with errmsg.
						if (response == null || response.errno != 0) {
							Logger.w(TAG, "checkusinfo refused: " + (response == null ? "empty answer" : response.errmsg));
						} else {
							Logger.d(TAG, "checkusinfo sent");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		// Each call builds its own request queue rather than sharing one.
		Volley.newRequestQueue(context).add(request);
	}
}
