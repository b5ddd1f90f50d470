// Stand-in for UMeng's update SDK: answers update checks on the device; no update server exists.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * An update check answers "no update" unless a test has set one with setUpdateForTest. The answer
 * goes to the registered listener on the main thread, as UMeng delivers it.
 */
public class UmengUpdateAgent {
	// UMeng's update status values
	private static final int STATUS_YES = 0;
	private static final int STATUS_NO = 1;

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UpdateResponse testUpdate;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Tests only: the update the next checks find; null means none. */
	public static void setUpdateForTest(UpdateResponse update) {
		testUpdate = update;
	}

	public static void update(final Context context) {
		final UpdateResponse update = testUpdate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (update != null && updateAutoPopup) {
					showPopup(context, update);
				}
				if (updateListener != null) {
					// Only STATUS_YES or STATUS_NO is ever reported here, while UMeng's agent can
					// also report a timeout or a no-Wi-Fi status.
					updateListener.onUpdateReturned(update != null ? STATUS_YES : STATUS_NO, update);
				}
			}
		});
	}

	private static void showPopup(final Context context, final UpdateResponse update) {
		new AlertDialog.Builder(context)
				.setMessage("v" + update.version)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload(context, update);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * There is no download server, so the update is handed to the device's app store page of this
	 * package.
	 */
	public static void startDownload(Context context, UpdateResponse update) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("UmengUpdateAgent", "no app store for v" + update.version, e);
		}
	}
}
