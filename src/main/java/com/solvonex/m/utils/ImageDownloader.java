/*
 * Process-wide singleton that resolves a URL to a bitmap in three tiers: the in-memory LruCache,
 * then a file under cacheDir named by the URL's MD5, then an HTTP download into that file.
 * download touches only memory on the caller's thread. LoadTask reads or fetches the file on the
 * thread pool and, back on the main thread, fills the memory cache and the view. pendingViews ties
 * each view to its latest URL, so a late task for an old URL does not overwrite a reused view.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.solvonex.m.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads network images into ImageViews, with a memory cache and a file cache in the app's cache
 * folder. Views reused by lists only get the image of the URL they were last asked for.
 */
public class ImageDownloader {
	private static ImageDownloader instance;

	private final Context mContext;
	private final File cacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	/** The URL each view is waiting for. */
	private final Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageDownloader(Context context) {
		// The application context keeps the singleton from holding an Activity alive.
		mContext = context.getApplicationContext();
		cacheDir = new File(mContext.getCacheDir(), "images");
		cacheDir.mkdirs();
		// an eighth of the heap, counted in KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each bitmap is counted in KB to match the KB limit; for example, a 480x800
				// ARGB_8888 bitmap is 1920 * 800 / 1024 = 1500 KB.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static synchronized ImageDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownloader(context);
		}
		return instance;
	}

	/**
	 * Shows the image of url in imageView. A bitmap already in memory is set at once and returned;
	 * otherwise the view shows the placeholder, null is returned, and the image is set when it has
	 * been read from the file cache or downloaded.
	 */
	public Bitmap download(String url, ImageView imageView) {
		if (url == null || url.length() == 0) {
			// Removing the pending entry makes any task still running for this view drop its
			// result.
			pendingViews.remove(imageView);
			imageView.setImageResource(R.drawable.def_bg);
			return null;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			pendingViews.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return bitmap;
		}
		// A recycled bitmap cannot be drawn, so its entry is dropped and the image is loaded
		// again.
		if (bitmap != null) {
			memoryCache.remove(url);
		}
		pendingViews.put(imageView, url);
		imageView.setImageResource(R.drawable.def_bg);
		new LoadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return null;
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		LoadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The MD5 hex of the URL gives a fixed-length key that is safe as a file name; an
			// existing file skips the download.
			File file = new File(cacheDir, MD5Descode.Md5(url));
			if (!file.exists() && !fetch(url, file)) {
				return null;
			}
			// Decoding goes through PicUtil, so large images are reduced by a power of two rather
			// than loaded at full size.
			Bitmap bitmap = PicUtil.getSmallBitmap(file.getPath());
			if (bitmap == null) {
				// not an image: do not keep it
				file.delete();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Even a result that no view waits for any more goes into the memory cache for the
			// next request.
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
			// the view may have been given another URL in the meantime
			if (url.equals(pendingViews.get(imageView))) {
				pendingViews.remove(imageView);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Downloads url into file through a temporary file, so an interrupted download leaves no
	 * partial image behind.
	 */
	private static boolean fetch(String url, File file) {
		// The thread id in the name keeps two tasks fetching the same URL from writing the same
		// temporary file.
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// Any status other than 200 counts as failure, and no file is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// out is closed and nulled before the rename, so the data is flushed and finally does
			// not close it a second time.
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename tmp no longer exists, so this delete only removes what a
			// failed download left behind.
			tmp.delete();
		}
	}
}
