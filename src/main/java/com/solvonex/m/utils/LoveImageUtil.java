/*
 * Sends like and unlike POST requests through a Volley RequestQueue, passing each parameter in a
 * string map handed to FastJsonRequest. loveForImage reports the outcome with a toast and, on
 * success, broadcasts a count change for the item. requestDolike passes the parsed response
 * straight to a LikeListener. In both methods a network error is only printed and nothing reaches
 * the user or the listener.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solvonex.m.entity.BaseEntity;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.listener.LikeListener;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;

public class LoveImageUtil {
	/**
	 * Likes or unlikes an item and broadcasts the change to the home screen.
	 * @param context
	 * @param mQueue
	 * @param url
	 * @param z_key
	 * @param z_ticket
	 * @param otype
	 * @param oid
	 */
	public static synchronized void loveForImage(final Context context,RequestQueue mQueue, final String url, String z_key, String z_ticket, String otype, final String oid){

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("z_key",z_key);
		headers.put("z_ticket", z_ticket);
		headers.put("otype", otype);
		headers.put("oid", oid);

		FastJsonRequest<BaseEntity> fastJson = new FastJsonRequest<BaseEntity>(Method.POST, url, BaseEntity.class, headers, new Response.Listener<BaseEntity>() {

			@Override
			public void onResponse(BaseEntity response) {
				int status = response.status;
				// Any nonzero status counts as failure, and then no broadcast is sent; only status
				// 0 changes the count.
				if(status != 0){
					ToastUtil.show(context, "操作失败！");
				}else{
					Intent intent = new Intent("com.solvonex.m.NewHomeActivity");

					// The direction comes from the URL alone: a url containing "add_like" sends
					// number 1, and any other successful url sends -1, so an unlike endpoint must
					// not contain that text.
					if(url.contains("add_like")){
						ToastUtil.show(context, "喜欢成功！");
						intent.putExtra("number", 1);
						intent.putExtra("_id", oid);
					}else{
						ToastUtil.show(context, "已取消喜欢！");
						intent.putExtra("number", -1);
						intent.putExtra("_id", oid);
					}
					context.sendBroadcast(intent);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});

		mQueue.add(fastJson);

	}


	/**
	 * The endpoint is a fixed base with function appended, so function chooses the server action;
	 * the status is not checked here and is left to likeListener.
	 */
	public static void requestDolike(RequestQueue mQueue,  String type, String shopId, String function, final LikeListener likeListener) {
		String url = "http://city-api.example/" + function;
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("type", type);
		headers.put("oid", shopId);

		FastJsonRequest<NBaseEntity> impRequest = new FastJsonRequest<NBaseEntity>(Method.POST, url, NBaseEntity.class, headers, new Response.Listener<NBaseEntity>() {
			@Override
			public void onResponse(NBaseEntity order) {

				likeListener.response(order);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		mQueue.add(impRequest);
	}

}
