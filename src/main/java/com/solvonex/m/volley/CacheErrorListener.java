/*
 * Volley error callback for an image request: it forwards the failure, with the cache key it was
 * built with, to the loader's onGetImageError.
 */
package com.solvonex.m.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CacheErrorListener implements Response.ErrorListener {
    final ImageLoader loader;
    private final String cacheKey;

    CacheErrorListener(ImageLoader loader, String cacheKey) {
        this.loader = loader;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loader.onGetImageError(cacheKey, error);
    }
}
