/*
 * Started on its own thread by SaveBitmapListenerB once the bitmap has been delivered; run saves
 * that bitmap through the loader's file cache, keyed by the request URL.
 */
package com.solvonex.m.volley;

import android.graphics.Bitmap;

/**
 * Writes a downloaded bitmap to the file cache.
 */
class SaveBitmapRunnableB implements Runnable {
    final SaveBitmapListenerB listener;
    private final Bitmap response;
    private final String requestUrl;

    SaveBitmapRunnableB(SaveBitmapListenerB listener, Bitmap bitmap, String requestUrl) {
        this.listener = listener;
        this.response = bitmap;
        this.requestUrl = requestUrl;
    }

    @Override
    public void run() {

        listener.loader.imageFileCache.saveBitmap(response, requestUrl);
    }
}
