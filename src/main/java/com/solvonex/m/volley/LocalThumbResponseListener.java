/*
 * Success callback for LocalThumbLoadTask's download: the bitmap goes to the loader's
 * onGetImageSuccess under the cache key, then is written to the file cache keyed by the request
 * URL.
 */
package com.solvonex.m.volley;

import android.graphics.Bitmap;

import com.android.volley.Response;

class LocalThumbResponseListener implements Response.Listener<Bitmap> {
    final LocalThumbLoadTask task;
    private final String cacheKey;
    private final String requestUrl;

    LocalThumbResponseListener(LocalThumbLoadTask task, String cacheKey, String requestUrl) {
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
