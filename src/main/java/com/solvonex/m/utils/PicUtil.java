/*
 * Two-pass decoding is at the centre: decode reads only the bounds, calculateInSampleSize picks a
 * power-of-two factor, and a second pass decodes the reduced bitmap. getSmallBitmap feeds it fixed
 * targets and imgExcute targets taken from the view. rotateBitmap adds EXIF rotation, and
 * recycleView releases what was shown. Only imgExcute needs an instance, for the display metrics;
 * the rest is static.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Loads local pictures (camera shots, gallery picks) scaled down, turned upright, and frees them
 * again.
 */
public class PicUtil {
	/** Pictures are decoded to about this size at most. */
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	private Context mContext;

	public PicUtil(Context context) {
		mContext = context;
	}

	/**
	 * Decodes the local picture at path in the background, as a thumbnail about the size of the
	 * view (or a quarter of the screen width while the view has no size yet), and hands it to
	 * callBack on the main thread. callBack gets null if the file cannot be decoded.
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String path) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// When both sides are 0, MATCH_PARENT or WRAP_CONTENT (the last two are negative), the
		// fallback applies; for example, a 1080 px wide screen gives 270.
		int size = lp != null ? Math.max(lp.width, lp.height) : 0;
		if (size <= 0) {
			size = mContext.getResources().getDisplayMetrics().widthPixels / 4;
		}
		final int reqSize = size;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// The same size is used for both sides, so a larger source keeps at least that
				// size on its shorter side.
				return decode(path, reqSize, reqSize);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// onPostExecute runs on the main thread, so callBack may touch the view directly.
				callBack.resultImgCall(imageView, bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Decodes the picture at path to at most about 480x800, keeping its aspect ratio.
	 */
	public static Bitmap getSmallBitmap(String path) {
		return decode(path, MAX_WIDTH, MAX_HEIGHT);
	}

	/**
	 * Like getSmallBitmap, but turned upright by the EXIF orientation the camera wrote.
	 */
	public static Bitmap rotateBitmap(String path) {
		Bitmap bitmap = getSmallBitmap(path);
		int degree = readPictureDegree(path);
		// With no rotation, or when decoding failed, the bitmap is returned as decoded.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The source is recycled only when createBitmap made a new bitmap, so the returned one is
		// never freed here.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Takes a plain bitmap off the view and frees it. Views that draw something else (e.g. a
	 * Fresco hierarchy, which manages its own memory) are left alone.
	 */
	public static void recycleView(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable drawable = view.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			// The view drops the drawable first so it never draws a recycled bitmap.
			view.setImageDrawable(null);
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels. For an
		// unreadable file they are -1, the sample size stays 1 and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size, e.g. 1920x2560
	 * for 480x800 gives 2 (960x1280).
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubling stops as soon as either side would fall below its target; for example,
		// 1000x1000 for 480x800 stays at 1 because 500 < 800.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Orientations other than the three rotations, such as mirrored ones or a missing tag,
			// count as 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
