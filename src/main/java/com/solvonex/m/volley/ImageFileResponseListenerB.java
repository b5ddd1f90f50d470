/*
 * Success callback for ImageFileLoadTaskB's download; the bitmap is first delivered through
 * onGetImageSuccess for the cache key, then saved to the file cache under the request URL.
 */
package com.solvonex.m.volley;

import android.graphics.Bitmap;

import com.android.volley.Response;

class ImageFileResponseListenerB implements Response.Listener<Bitmap> {
    final ImageFileLoadTaskB task;
    private final String cacheKey;
    private final String requestUrl;

    ImageFileResponseListenerB(ImageFileLoadTaskB task, String cacheKey, String requestUrl) {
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
