/*
 * Single helper that scales a dp value by the display density of the context's resources.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtil {

	/**
	 * For example, 10dp at density 3.0 gives 30px. The result is truncated toward zero.
	 */
	public static int dip2px(Context context, float dpValue) {
		// For example, 0.5dp at density 1.5 is 0.75 and returns 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
	}
}
