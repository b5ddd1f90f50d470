/*
 * Keeps the login response JSON in the private "user_login" preferences under "user_info" and
 * reads it back. getUid prefers the in-memory JApplication user data and falls back to parsing the
 * stored JSON.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.UserInfoEntity;

public  class UserUtils {
	
	/**
	 * 获取用户登陆信息
	 * @param context
	 */
	public static String getUserInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences("user_login", Context.MODE_PRIVATE);
		return sp.getString("user_info", null);
	}
	
	/**
	 * 保存用户登陆信息
	 * @param context
	 * @param userinfo
	 */
	public static boolean saveUserInfo(Context context,String userinfo){
		SharedPreferences sp = context.getSharedPreferences("user_login", Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded, which the login
		// screen uses to decide whether to close.
		return sp.edit().putString("user_info", userinfo).commit();
	}
	
	
	/**
	 * 获取Cuid
	 * @param context
	 * @return
	 */
	public static String getUid(Context context){
		String cuid = "";
		if (JApplication.userDataInfo != null) {
			cuid = JApplication.userDataInfo.cuid;
		}else{
			// When nothing is stored the parse yields null, so cuid stays the empty string.
			UserInfoEntity userInfoEntity = JSON.parseObject(getUserInfo(context),UserInfoEntity.class);
			if (userInfoEntity != null) {
				cuid = userInfoEntity.data.cuid;
			}
		}
		return cuid;
	}
	
	
}
