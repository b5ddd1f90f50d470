/*
 * Packs a start position, the list size and the URL list into an Intent for
 * BrowsingStoreImageActivity and starts it from any kind of context.
 */
package com.solvonex.m.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solvonex.m.BrowsingStoreImageActivity;

import java.util.ArrayList;

/**
 * Opens the full-screen image viewer on a list of image URLs.
 */
public class BrowsingImageUtils {

	/**
	 * Shows urls in BrowsingStoreImageActivity, starting at position.
	 */
	public static void showImage(Context context, int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, BrowsingStoreImageActivity.class);
		intent.putExtra("position", position);
		// totalCount is always urls.size(); position is passed as given, without a range check.
		intent.putExtra("totalCount", urls.size());
		intent.putStringArrayListExtra("urlList", urls);
		// Adapters may hold a non-Activity context, which needs a new task to start an Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
