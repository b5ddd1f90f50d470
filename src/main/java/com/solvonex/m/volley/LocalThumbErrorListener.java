/*
 * Error callback for LocalThumbLoadTask's network fallback, reporting the Volley failure to the
 * task's loader under the stored cache key.
 */
package com.solvonex.m.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LocalThumbErrorListener implements Response.ErrorListener {
    final LocalThumbLoadTask task;
    private final String cacheKey;

    LocalThumbErrorListener(LocalThumbLoadTask task, String cacheKey) {
        this.task = task;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        task.loader.onGetImageError(cacheKey, error);

    }
}
