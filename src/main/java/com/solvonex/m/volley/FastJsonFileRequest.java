/*
 * Wraps a MultipartRequestParams upload as a Volley Request. The params supply both the content
 * type and the encoded body, and the session pair from JApplication is added just before encoding.
 * The response bytes are decoded with the charset from the headers and parsed by fastjson into the
 * caller's class. A parsed result goes to the listener and failures go to the error listener.
 */
package com.solvonex.m.volley;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Volley request that sends MultipartRequestParams as a multipart/form-data body (with the
 * session fields added, as FastJsonRequest does for forms) and parses the response into mClazz
 * with fastjson.
 */
public class FastJsonFileRequest<T> extends Request<T> {
	private final Response.Listener<T> mListener;
	private final Class<T> mClazz;
	private final Response.ErrorListener mErrorListener;
	private final MultipartRequestParams mParams;

	public FastJsonFileRequest(int method, String url, Class<T> clazz, MultipartRequestParams params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClazz = clazz;
		mParams = params;
		mListener = listener;
		// Kept in this class because deliverError calls it directly. It may be null.
		mErrorListener = errorListener;
		// Every upload goes to the same URL, so no response may be answered from Volley's cache.
		setShouldCache(false);
		Logger.d("FastJsonFileRequest", url);
	}

	@Override
	public String getBodyContentType() {
		return mParams.getContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The session pair is added only when both values are set.
		if (JApplication.Z_KEY != null && JApplication.Z_TICKET != null) {
			mParams.put("z_key", JApplication.Z_KEY);
			mParams.put("z_ticket", JApplication.Z_TICKET);
		}
		try {
			return mParams.getBody();
		} catch (IOException e) {
			// Volley reports an exception thrown here to the error listener.
			throw new IllegalStateException("Cannot read the upload", e);
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this with the object parsed by parseNetworkResponse.
		mListener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// parseCharset falls back to ISO-8859-1 when Content-Type names no charset.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Logger.d("FastJsonFileRequest", json);
			return Response.success(JSON.parseObject(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
