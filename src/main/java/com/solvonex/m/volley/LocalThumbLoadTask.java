/*
 * AsyncTask that reads a local thumbnail from the file cache on a worker thread, then acts on the
 * result in onPostExecute on the UI thread. A thumbnail that is found goes into the loader's
 * memory cache and to the listener at once. A missing one produces an empty container, followed by
 * joining the in-flight batch for the key or queueing a new Volley ImageRequest, whose listeners
 * report the outcome and store the download.
 */
package com.solvonex.m.volley;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;

/**
 * Loads a local thumbnail and falls back to a network request when it is missing.
 */
class LocalThumbLoadTask extends AsyncTask<String, String, Bitmap> {

    final ImageLoader loader;
    private final String cacheKey;
    private final String requestUrl;
    private final ImageLoader.ImageListener imageListener;
    private final int maxWidth;
    private final int maxHeight;

    LocalThumbLoadTask(ImageLoader loader, String cacheKey, String requestUrl, ImageLoader.ImageListener imageListener, int maxWidth, int maxHeight) {
        this.loader = loader;
        this.cacheKey = cacheKey;
        this.requestUrl = requestUrl;
        this.imageListener = imageListener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            loader.mCache.putBitmap(cacheKey, result);
            ImageLoader.ImageContainer imageContainer = loader.new ImageContainer(result, requestUrl, null, null);
            imageListener.onResponse(imageContainer, true);
        } else {
            ImageLoader.ImageContainer imageContainer = loader.new ImageContainer(null, requestUrl, cacheKey, imageListener);
            // On a miss the listener always gets this null-bitmap container first, before the
            // network step.
            imageListener.onResponse(imageContainer, true);
            ImageLoader.BatchedImageRequest batchedRequest = loader.mInFlightRequests.get(cacheKey);
            // When a request for this key is already in flight, the container is added to it instead.
            if (batchedRequest != null) {
                batchedRequest.addContainer(imageContainer);
                return;
            }
            Request request = new ImageRequest(requestUrl, new com.solvonex.m.volley.LocalThumbResponseListener(this, cacheKey, requestUrl), maxWidth, maxHeight, android.graphics.Bitmap.Config.ARGB_8888, new com.solvonex.m.volley.LocalThumbErrorListener(this, cacheKey));
            loader.mRequestQueue.add(request);
            // Storing the batch under cacheKey lets a later miss for the same key attach to it
            // instead of issuing another download.
            loader.mInFlightRequests.put(cacheKey, loader.new BatchedImageRequest(request, imageContainer));
        }
    }

    protected Bitmap doInBackground(String... params) {
        // params[0] is the argument given to execute; a null return means no thumbnail was found.
        return loader.imageFileCache.getLocalThumbImage(params[0]);
    }
}
