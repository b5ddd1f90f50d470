/*
 * Process-wide singleton. init stores the application context and installs the handler. From then
 * on every uncaught exception goes through uncaughtException, which builds a text report, logs it,
 * writes it to a timestamped file and then delegates. init must run before any crash, because
 * buildReport and saveReport both need mContext.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches exceptions no thread handled, logs them and keeps a report in files/crash/, then hands
 * them on to the handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler for every thread. Calling it again keeps the first previous handler,
	 * so the crash is not handed back to this one.
	 */
	public void init(Context context) {
		// The application context is kept so the singleton does not hold on to an Activity.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String report = buildReport(thread, ex);
		Log.e(TAG, report);
		saveReport(report);
		// Delegating last lets the previous handler act only after the report is on disk; with no
		// previous handler nothing further happens here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			pw.println("version=" + pi.versionName + " (" + pi.versionCode + ")");
		} catch (Exception e) {
			pw.println("version=unknown");
		}
		pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT);
		pw.println("thread=" + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	private void saveReport(String report) {
		File dir = new File(mContext.getFilesDir(), "crash");
		dir.mkdirs();
		// The millisecond timestamp in the name keeps successive reports from overwriting each
		// other.
		File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write(report);
		} catch (IOException e) {
			Log.e(TAG, "cannot save crash report", e);
		} finally {
			// The writer is closed in finally so the file handle is released even when writing
			// failed.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					Log.e(TAG, "cannot save crash report", e);
				}
			}
		}
	}
}
