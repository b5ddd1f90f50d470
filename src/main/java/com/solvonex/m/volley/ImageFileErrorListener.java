/*
 * Error callback for the network fallback started by ImageFileLoadTask: it reports the failure
 * under the task's cache key through the task's loader.
 */
package com.solvonex.m.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageFileErrorListener implements Response.ErrorListener {
    final ImageFileLoadTask task;
    private final String cacheKey;

    ImageFileErrorListener(ImageFileLoadTask task, String cacheKey) {
        this.task = task;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        task.loader.onGetImageError(cacheKey, error);
    }
}
