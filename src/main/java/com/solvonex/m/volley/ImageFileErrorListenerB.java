/*
 * Error callback paired with ImageFileLoadTaskB's network fallback; the failure goes to the task's
 * loader as onGetImageError for the stored cache key.
 */
package com.solvonex.m.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ImageFileErrorListenerB implements Response.ErrorListener {
    final ImageFileLoadTaskB task;
    private final String cacheKey;

    ImageFileErrorListenerB(ImageFileLoadTaskB task, String cacheKey) {
        this.task = task;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        task.loader.onGetImageError(cacheKey, error);
    }
}
