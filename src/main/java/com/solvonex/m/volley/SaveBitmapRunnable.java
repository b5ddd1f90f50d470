/*
 * Job that SaveBitmapListener starts on a new thread after delivering a download; run writes the
 * bitmap to the loader's file cache under the request URL, off the delivering thread.
 */
package com.solvonex.m.volley;

import android.graphics.Bitmap;

/**
 * Writes a downloaded bitmap to the file cache.
 */
class SaveBitmapRunnable implements Runnable {
    final SaveBitmapListener listener;
    private final Bitmap response;
    private final String requestUrl;

    SaveBitmapRunnable(SaveBitmapListener listener, Bitmap bitmap, String requestUrl) {
        this.listener = listener;
        this.response = bitmap;
        this.requestUrl = requestUrl;
    }

    @Override
    public void run() {

        listener.loader.imageFileCache.saveBitmap(response, requestUrl);
    }
}
