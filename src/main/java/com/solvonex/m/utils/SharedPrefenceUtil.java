/*
 * Wraps one private SharedPreferences file. Every read and write reopens it through prefs, so
 * callers only pass a Context and a key.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain key/value storage in one private preferences file, for flags and cached JSON.
 */
public class SharedPrefenceUtil {
	private static final String FILE_NAME = "app_data";

	/**
	 * Returns null when the key was never stored or was cleared.
	 */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	/**
	 * A null value removes the key.
	 */
	public static void insertString(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored when this returns, at the cost of
		// blocking the calling thread.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void insertInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
