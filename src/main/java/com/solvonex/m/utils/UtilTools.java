/*
 * Holds precompiled regular expressions for phone and number input, plus a one-button dialog
 * helper. The checks return false for null instead of throwing.
 */
package com.solvonex.m.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.regex.Pattern;

/**
 * Input checks and a simple error dialog.
 */
public class UtilTools {
	/** Mainland mobile numbers: 11 digits starting with 13-19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** Digits with an optional decimal part, e.g. "99" or "1299.00". */
	private static final Pattern NUMERIC = Pattern.compile("^\\d+(\\.\\d+)?$");

	public static boolean isMobileNO(String mobiles) {
		// matches() needs the whole string to fit, so "13800138000" passes, while " 13800138000"
		// or a 12-digit number fails.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/**
	 * Same check; the caller shows its own message when it fails.
	 */
	public static boolean isMobileNO(Context context, String mobiles) {
		return isMobileNO(mobiles);
	}

	public static boolean isNumeric(String str) {
		// A leading sign, "1." or ".5" fails, as does a thousands comma.
		return str != null && NUMERIC.matcher(str).matches();
	}

	/**
	 * Shows msg in a dialog with one button, labelled by the string resource btnTextId, that
	 * closes it.
	 */
	public static void sendErrorDialog(Context context, String msg, int btnTextId) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(btnTextId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
