/*
 * Error callback for LocalImageLoadTask's network fallback: the Volley failure is passed to the
 * task's loader together with the stored cache key.
 */
package com.solvonex.m.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LocalImageErrorListener implements Response.ErrorListener {
    final LocalImageLoadTask task;
    private final String cacheKey;

    LocalImageErrorListener(LocalImageLoadTask task, String cacheKey) {
        this.task = task;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        task.loader.onGetImageError(cacheKey, error);
    }
}
