/*
 * Maps each image URL to a file named by its MD5 hex digest inside a fixed external-storage
 * folder. Because all lookups go through getCacheFile, hasImage, getImage and saveBitmap agree on
 * the path and give null or false when storage is not mounted. Local files are decoded in two
 * passes by decodeScaled, bounds first and then pixels with a power-of-two sample size.
 */
package com.solvonex.m.volley;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ImageLoader's file cache: downloaded images are kept under mzhuqu/imgcache on external storage
 * (the folder SettingActivity's "clear cache" empties), one file per URL named by the URL's MD5.
 * It also decodes local image files, scaled down to the screen or to a thumbnail.
 */
class ImageFileCache {
	private static final String CACHE_DIR = "mzhuqu/imgcache";

	/** The folder, or null when external storage is not mounted. */
	private File getCacheDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), CACHE_DIR);
	}

	private File getCacheFile(String url) {
		File dir = getCacheDir();
		// Hashing gives a fixed 32-character name that is usable as a file name whatever
		// characters the URL contains.
		return dir == null ? null : new File(dir, md5(url));
	}

	boolean hasImage(String url) {
		File file = getCacheFile(url);
		return file != null && file.isFile();
	}

	/** The cached image of url, or null when it is not cached. */
	Bitmap getImage(String url) {
		File file = getCacheFile(url);
		if (file == null || !file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** A local image file scaled down to fit the screen, or null when it cannot be read. */
	Bitmap getLocalImage(String path) {
		// The longer screen side is used, so the limit holds in either orientation. For example,
		// 1080x1920 gives 1920.
		int screen = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
				Resources.getSystem().getDisplayMetrics().heightPixels);
		return decodeScaled(path, screen);
	}

	/** A local image file scaled down to a thumbnail (a quarter of the screen width). */
	Bitmap getLocalThumbImage(String path) {
		return decodeScaled(path, Resources.getSystem().getDisplayMetrics().widthPixels / 4);
	}

	/**
	 * Writes bitmap as the cached image of url. It goes to a temporary file first, so a reader
	 * never sees a half-written image.
	 */
	void saveBitmap(Bitmap bitmap, String url) {
		File file = getCacheFile(url);
		if (file == null || bitmap == null) {
			return;
		}
		File dir = file.getParentFile();
		// The folder is created on the first save. If it cannot be created, nothing is written.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		// The thread id keeps two threads saving the same URL from writing into one temporary
		// file.
		File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			// PNG keeps transparency. Opaque images use JPEG at quality 90, which gives a smaller
			// file.
			if (bitmap.hasAlpha()) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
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

	/**
	 * Decodes path with the largest power-of-two subsampling that keeps its longer side at least
	 * maxSide pixels.
	 */
	private static Bitmap decodeScaled(String path, int maxSide) {
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A bounds-only decode leaves the sizes non-positive when the file is missing or not an
		// image, so null is returned before any pixels are read.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// For example, a 4000x3000 photo with maxSide 1080 checks 4000/2 = 2000 and takes sample
		// 2. It then checks 4000/4 = 1000, which is below 1080, so it decodes at 2000x1500. A
		// maxSide of 0 keeps the full size.
		while (maxSide > 0 && longer / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// OR-ing 0x100 forces three hex digits, so dropping the first one keeps the
				// leading zero. For example, byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
