package com.solvonex.m.volley;

import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 * Delivers a downloaded bitmap and saves it to the file cache on a background thread.
 */
class SaveBitmapListener implements Response.Listener<Bitmap> {
    /**
     * Calls back into the loader for both the in-memory result and the file cache.
     */
    final ImageLoader loader;
    private final String cacheKey;
    private final String requestUrl;

    SaveBitmapListener(ImageLoader loader, String cacheKey, String requestUrl) {
        this.loader = loader;
        this.cacheKey = cacheKey;
        this.requestUrl = requestUrl;
    }

    @Override
    public void onResponse(Bitmap response) {
        loader.onGetImageSuccess(cacheKey, response);
        new Thread(new SaveBitmapRunnable(this, response, requestUrl)).start();
    }
}
