/*
 * Volley success callback for ImageFileLoadTask's download: it gives the bitmap to the loader
 * under the cache key, then writes it to the file cache keyed by the request URL.
 */
package com.solvonex.m.volley;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ImageFileResponseListener implements Response.Listener<Bitmap> {
    final ImageFileLoadTask task;
    private final String cacheKey;
    private final String requestUrl;

    ImageFileResponseListener(ImageFileLoadTask task, String cacheKey, String requestUrl) {
        this.task = task;
        this.cacheKey = cacheKey;
        this.requestUrl = requestUrl;
    }

    @Override
    public void onResponse(Bitmap response) {
        task.loader.onGetImageSuccess(cacheKey, response);
        task.loader.imageFileCache.saveBitmap(response, requestUrl);
    }
}
