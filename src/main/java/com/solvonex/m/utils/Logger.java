/*
 * Wraps android.util.Log behind the DEBAG switch. The Context overloads use the caller's simple
 * class name as the tag, and the others take the tag directly. Because DEBAG is a false
 * compile-time constant, every body is skipped and nothing is logged, though callers still build
 * their message strings before the call.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.util.Log;

public class Logger {
	/**
	 * Set to true to send messages to logcat; as a constant, the change takes effect only after a
	 * rebuild.
	 */
	private static final boolean DEBAG = false;

	public static void i(Context context, String message) {
		if (DEBAG) {
			Log.i(context.getClass().getSimpleName(), message);
		}
	}

	public static void i(String tag, String message) {
		if (DEBAG) {
			Log.i(tag, message);
		}
	}

	public static void e(Context context, String message) {
		if (DEBAG) {
			Log.e(context.getClass().getSimpleName(), message);
		}
	}

	public static void e(String tag, String message) {
		if (DEBAG) {
			Log.e(tag, message);
		}
	}

	public static void d(Context context, String message) {
		if (DEBAG) {
			Log.d(context.getClass().getSimpleName(), message);
		}
	}

	public static void d(String tag, String message) {
		if (DEBAG) {
			Log.d(tag, message);
		}
	}

	public static void w(Context context, String message) {
		if (DEBAG) {
			Log.w(context.getClass().getSimpleName(), message);
		}
	}

	public static void w(String tag, String message) {
		if (DEBAG) {
			Log.w(tag, message);
		}
	}

	public static void w(String tag, String msg, Exception e) {
		if (DEBAG) {
			Log.w(tag, msg, e);
		}
	}
}
