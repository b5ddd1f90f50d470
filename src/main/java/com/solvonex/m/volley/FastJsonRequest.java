/*
 * Volley request whose response body is decoded with fastjson into an instance of the given class.
 * getParams adds the session key and ticket, the last known coordinates and the app version from
 * JApplication's static fields to requests built with a parameter map, and logs that map without
 * the credentials. parseNetworkResponse decodes the body on Volley's worker side, then
 * deliverResponse or deliverError hands the result or the failure to the listeners given at
 * construction.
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class  FastJsonRequest<T> extends Request<T> {
	private final Response.Listener<T> mListener;
	private final Class<T> mClazz;
	private Response.ErrorListener mErrorListener;
	private Map<String, String> mParams;

	public FastJsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// GET shortcut: a null params map makes getParams fall back to the base class value, so
		// nothing is added or logged.
		this(Method.GET, url, clazz, null, listener, errorListener);
		mErrorListener = errorListener;
		Logger.d("FastJsonRequest_GET", url);
	}

	public FastJsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClazz = clazz;
		mParams = params;
		mListener = listener;
		mErrorListener = errorListener;
		Logger.d("FastJsonRequest_POST", url);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		if (mParams != null) {
			// Both credentials are added together or not at all; they and the fields below are
			// written into the map the caller passed in.
			if (JApplication.Z_KEY != null && JApplication.Z_TICKET != null) {
				mParams.put("z_key", JApplication.Z_KEY);
				mParams.put("z_ticket", JApplication.Z_TICKET);
			}
			if(JApplication.aMapLocation != null){
				mParams.put("lat", String.valueOf(JApplication.aMapLocation.getLatitude()));
				mParams.put("lon", String.valueOf(JApplication.aMapLocation.getLongitude()));
			}
			if(JApplication.version != null){
				mParams.put("version", JApplication.version);
			}
		} else {
			mParams = super.getParams();
		}
		if (mParams != null) {
			// keep the session credentials out of the log
			Map<String, String> loggedParams = new HashMap<String, String>(mParams);
			loggedParams.remove("z_key");
			loggedParams.remove("z_ticket");
			Logger.d("FastJsonRequest", loggedParams.toString());
		}

		return mParams;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		try {
			// The charset comes from the Content-Type header, so charset=utf-8, for example,
			// decodes the bytes as UTF-8.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Logger.d("FastJsonRequest", json);
			return Response.success(JSON.parseObject(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Only an unsupported charset is turned into a ParseError here.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		// With a null error listener the failure is dropped without any callback.
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
