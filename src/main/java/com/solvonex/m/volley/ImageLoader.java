/*
 * Copyright (C) 2013 The Android Open Source Project
 *
 * Licensed under the Apache License, Version 2.0 (the "License");
 * you may not use this file except in compliance with the License.
 * You may obtain a copy of the License at
 *
 *      http://www.apache.org/licenses/LICENSE-2.0
 *
 * Unless required by applicable law or agreed to in writing, software
 * distributed under the License is distributed on an "AS IS" BASIS,
 * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
 * See the License for the specific language governing permissions and
 * limitations under the License.
 */
package com.solvonex.m.volley;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Volley 1.0.19's toolbox ImageLoader, copied into this package and changed: a file cache sits
 * between the memory cache and the network, local file paths are decoded from disk, and
 * getImageListener has a variant that also sets a background colour. The package's load tasks
 * and listeners use the package-private fields and callbacks below.
 * All calls must be made on the main thread; responses are delivered there too.
 */
public class ImageLoader {
	/** Queue the image requests go to. */
	final RequestQueue mRequestQueue;

	/** Time to wait after the first response before delivering all batched responses. */
	private int mBatchResponseDelayMs = 100;

	/** Memory (L1) cache, asked before the file cache and the network. */
	final ImageCache mCache;

	/** Downloaded images on external storage, and the decoder for local files. */
	final ImageFileCache imageFileCache = new ImageFileCache();

	/** Cache key -> request in flight, so requests for the same key share one download. */
	final HashMap<String, BatchedImageRequest> mInFlightRequests =
			new HashMap<String, BatchedImageRequest>();

	/** Responses waiting to be delivered. */
	private final HashMap<String, BatchedImageRequest> mBatchedResponses =
			new HashMap<String, BatchedImageRequest>();

	/**
	 * Main-thread handler that runs the batched delivery, so batched listener calls always happen
	 * on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The pending delivery run, or null when none is scheduled. batchResponse uses it to keep at
	 * most one run scheduled at a time.
	 */
	private Runnable mRunnable;

	/**
	 * Memory cache used before the file cache. Implementations must not block.
	 */
	public interface ImageCache {
		/**
		 * Called with the key from getCacheKey, not with the raw URL.
		 */
		public Bitmap getBitmap(String url);
		public void putBitmap(String url, Bitmap bitmap);
	}

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		mRequestQueue = queue;
		mCache = imageCache;
	}

	/**
	 * Shows defaultImageResId until the image arrives, then the image, or errorImageResId on
	 * failure. A resource id of 0 leaves the view as it is.
	 */
	public static ImageListener getImageListener(final ImageView view,
			final int defaultImageResId, final int errorImageResId) {
		// A background colour id of 0 makes the four-argument listener skip setBackgroundResource.
		return getImageListener(view, defaultImageResId, errorImageResId, 0);
	}

	/**
	 * Like getImageListener(ImageView, int, int); once the image is shown the view's background
	 * is also set to the colour resource bgColorResId, so it fills the area the image leaves
	 * free.
	 */
	public static ImageListener getImageListener(final ImageView view,
			final int defaultImageResId, final int errorImageResId, final int bgColorResId) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// On a cache miss the immediate call from get carries a null bitmap, and that is
				// when the default image is shown.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
					if (bgColorResId != 0) {
						view.setBackgroundResource(bgColorResId);
					}
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
			}
		};
	}

	/**
	 * Response handler of an image request.
	 * 1. When attached, onResponse(response, true) is called; response.getBitmap() is non-null
	 * when the image was cached.
	 * 2. Later either onResponse(response, false) with the image or onErrorResponse follows.
	 */
	public interface ImageListener extends ErrorListener {
		/**
		 * isImmediate is true for calls made inside get itself and false for calls from the
		 * delayed batch run.
		 */
		public void onResponse(ImageContainer response, boolean isImmediate);
	}

	public void get(String requestUrl, final ImageListener listener) {
		get(requestUrl, listener, 0, 0);
	}

	/**
	 * Loads requestUrl scaled to at most maxWidth x maxHeight (0 = no limit). The memory cache
	 * answers at once. Otherwise the listener first gets an empty container; then an http(s)
	 * URL comes from the file cache when it holds it, else from the network (and is saved to
	 * the file cache), and any other string is read as a local file path (a thumbnail when a
	 * size is given).
	 */
	public void get(String requestUrl, ImageListener imageListener, int maxWidth, int maxHeight) {
		// The in-flight and batch maps are plain HashMaps, so every access must stay on the main
		// thread.
		throwIfNotOnMainThread();

		// The key includes the size, so one URL at two sizes is loaded and cached separately.
		final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);

		Bitmap cachedBitmap = mCache.getBitmap(cacheKey);
		if (cachedBitmap != null) {
			// A null cache key and listener mark this container as already complete. It never
			// joins a batch.
			imageListener.onResponse(new ImageContainer(cachedBitmap, requestUrl, null, null), true);
			return;
		}

		// Let the caller show its default image meanwhile.
		ImageContainer imageContainer = new ImageContainer(null, requestUrl, cacheKey, imageListener);
		// This container carries the listener, so the later batch run can fill in its bitmap and
		// call back.
		imageListener.onResponse(imageContainer, true);

		BatchedImageRequest request = mInFlightRequests.get(cacheKey);
		if (request != null) {
			// A second request for a key that is already downloading joins the batch, and the one
			// response answers both containers.
			request.addContainer(imageContainer);
			return;
		}

		if (!requestUrl.startsWith("http")) {
			if (maxWidth > 0 || maxHeight > 0) {
				new LocalThumbLoadTask(this, cacheKey, requestUrl, imageListener, maxWidth, maxHeight)
						.execute(requestUrl);
			} else {
				new LocalImageLoadTask(this, cacheKey, requestUrl, imageListener, maxWidth, maxHeight)
						.execute(requestUrl);
			}
		} else if (imageFileCache.hasImage(requestUrl)) {
			// The file cache is checked before the network, so a URL saved once is read from disk
			// instead of being downloaded again.
			new ImageFileLoadTask(this, cacheKey, requestUrl, imageListener, maxWidth, maxHeight)
					.execute(requestUrl);
		} else {
			// ARGB_8888 decodes four bytes per pixel and keeps the alpha channel.
			Request<Bitmap> newRequest = new ImageRequest(requestUrl,
					new SaveBitmapListener(this, cacheKey, requestUrl), maxWidth, maxHeight,
					Bitmap.Config.ARGB_8888, new CacheErrorListener(this, cacheKey));
			mRequestQueue.add(newRequest);
			// Registering the request after add is fine, because results are handled later on this
			// same main thread, so the entry exists before any result arrives.
			mInFlightRequests.put(cacheKey, new BatchedImageRequest(newRequest, imageContainer));
		}
	}

	/**
	 * A network load for cacheKey succeeded: cache it and deliver it to every waiting container.
	 */
	void onGetImageSuccess(String cacheKey, Bitmap response) {
		// The memory cache is filled before the delayed run, so a get for the same key during the
		// delay is answered at once.
		mCache.putBitmap(cacheKey, response);

		// Removing the entry closes the batch. A later get for this key cannot join it.
		BatchedImageRequest request = mInFlightRequests.remove(cacheKey);
		if (request != null) {
			request.mResponseBitmap = response;
			batchResponse(cacheKey, request);
		}
	}

	/**
	 * A network load for cacheKey failed: deliver the error to every waiting container.
	 */
	void onGetImageError(String cacheKey, VolleyError error) {
		// Errors are not cached, so the next get for the key tries again.
		BatchedImageRequest request = mInFlightRequests.remove(cacheKey);
		if (request != null) {
			request.mError = error;
			batchResponse(cacheKey, request);
		}
	}

	/**
	 * The data of one image request: the bitmap once loaded, and the listener to tell.
	 */
	public class ImageContainer {
		/**
		 * Set at creation for memory-cache hits, or by the batch run when the load completes.
		 */
		private Bitmap mBitmap;

		private final ImageListener mListener;

		/**
		 * Null for containers answered straight from the memory cache.
		 */
		private final String mCacheKey;

		private final String mRequestUrl;

		public ImageContainer(Bitmap bitmap, String requestUrl,
				String cacheKey, ImageListener listener) {
			mBitmap = bitmap;
			mRequestUrl = requestUrl;
			mCacheKey = cacheKey;
			mListener = listener;
		}

		/** The loaded bitmap, or null while it is not loaded. */
		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	/**
	 * A request and the containers waiting for its result.
	 */
	class BatchedImageRequest {
		private final Request<?> mRequest;

		private Bitmap mResponseBitmap;

		private VolleyError mError;

		/**
		 * The first container comes from the get that started the load. Later ones join through
		 * addContainer.
		 */
		private final LinkedList<ImageContainer> mContainers = new LinkedList<ImageContainer>();

		public BatchedImageRequest(Request<?> request, ImageContainer container) {
			mRequest = request;
			mContainers.add(container);
		}

		public void addContainer(ImageContainer container) {
			mContainers.add(container);
		}
	}

	/**
	 * Queues the response and starts the delayed delivery run unless one is pending.
	 */
	private void batchResponse(String cacheKey, BatchedImageRequest request) {
		// The map is keyed by cache key, so a key queued twice before the run is delivered once.
		mBatchedResponses.put(cacheKey, request);
		if (mRunnable == null) {
			mRunnable = new Runnable() {
				@Override
				public void run() {
					// Every container of a request gets the same result. The bitmap is copied into
					// it before onResponse, or the shared error is passed on.
					for (BatchedImageRequest bir : mBatchedResponses.values()) {
						for (ImageContainer container : bir.mContainers) {
							// A container without a listener has nobody to notify.
							if (container.mListener == null) {
								continue;
							}
							if (bir.mError == null) {
								container.mBitmap = bir.mResponseBitmap;
								container.mListener.onResponse(container, false);
							} else {
								container.mListener.onErrorResponse(bir.mError);
							}
						}
					}
					// Clearing the map and nulling mRunnable lets the next response schedule a
					// fresh run.
					mBatchedResponses.clear();
					mRunnable = null;
				}

			};
			// For example, with the 100 ms delay, images finishing at 0, 40 and 90 ms are all
			// delivered in the run at 100 ms, so views update in one pass.
			mHandler.postDelayed(mRunnable, mBatchResponseDelayMs);
		}
	}

	private void throwIfNotOnMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
		}
	}

	/**
	 * Memory cache key of a URL at a maximum size.
	 */
	private static String getCacheKey(String url, int maxWidth, int maxHeight) {
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
				.append("#H").append(maxHeight).append(url).toString();
	}
}
