/*
 * Builds an explicit launch intent for LogoActivity and broadcasts it inside an install-shortcut
 * request that carries the app name and icon.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.content.Intent;

import com.solvonex.m.LogoActivity;
import com.solvonex.m.R;

/**
 * Puts the app's icon on the home screen.
 */
public class ShortCutUtil {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Asks the launcher to add a shortcut that opens the app as its launcher icon does. Needs the
	 * INSTALL_SHORTCUT permission.
	 */
	public static void createShortCut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The explicit class name makes the shortcut open LogoActivity itself, whatever other
		// activities declare the launcher category.
		launch.setClassName(context.getPackageName(), LogoActivity.class.getName());

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// the launcher skips the shortcut if one with this name is already there
		shortcut.putExtra("duplicate", false);
		// A broadcast gets no answer, so whether the shortcut was added is not known here.
		context.sendBroadcast(shortcut);
	}
}
