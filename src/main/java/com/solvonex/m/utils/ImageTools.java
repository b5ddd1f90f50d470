/*
 * Stateless static helpers: decode bytes to a Bitmap, render a drawable resource into a Bitmap,
 * and write a Bitmap as PNG to external storage. None keeps references between calls.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Conversions between bytes, drawables and bitmaps, and saving a bitmap to external storage.
 */
public class ImageTools {

	/**
	 * Decodes encoded image bytes (PNG, JPEG...); null for no bytes or bytes that are no image.
	 */
	public static Bitmap byteToBitmap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * Draws the drawable resource into a bitmap of its intrinsic size (1x1 if it has none).
	 */
	public static Bitmap drawableToBitmap(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// A BitmapDrawable's own bitmap is returned without copying, so it is shared with the
		// drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Shapes and colours report -1 as intrinsic size; max turns that into 1, since
		// createBitmap rejects sizes of zero or below.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes the bitmap as dirPath/photoName.png, creating the folder. Nothing is written when
	 * external storage is not mounted.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String dirPath, String photoName) {
		// MEDIA_MOUNTED means readable and writable, so read-only storage is skipped as well.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// An existing file of the same name is overwritten.
		File photoFile = new File(dir, photoName + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			// PNG is lossless, so the quality of 100 has no effect.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// do not leave a broken file behind
			photoFile.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
