/*
 * Persists login and config data as fastjson strings in two private SharedPreferences files:
 * user_login holds the user_info and auth_info entries, and app_config holds config_info. Each
 * save overwrites its entry and returns the result of commit, which writes synchronously. Each
 * getter returns null when its entry was never saved. getUid prefers the user held in JApplication
 * and parses the stored user_info only when that is absent.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.AuthInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.entity.config.ConfigEntity;

/**
 * @ClassName: LocalizationUtils 
 * @Description: 本地化数据保存
 */
public class LocalizationUtils {
	
	
	public static final String	USER_AUTH_INFO_SP_KEY	= "user_login";
	public static final String	APP_CONFIG_INFO_SP_KEY	= "app_config";

    /**
    * @Description: 获取用户资料
    * @param @param context
    * @param @return
    */
    public static String getUserInfo(Context context) {
         
         // Returns the raw JSON text, or null before saveUserInfo has run.
         SharedPreferences sp = context.getSharedPreferences(USER_AUTH_INFO_SP_KEY, Context.MODE_PRIVATE);
         String userInfo = sp.getString("user_info",null);
         return userInfo;
    }
    
    /**
    * @Description: 保存用户资料
    * @param @param context
    * @param @return
    */
    public static boolean saveUserInfo(Context context, String userInfo) {
    	SharedPreferences sp = context.getSharedPreferences(USER_AUTH_INFO_SP_KEY, Context.MODE_PRIVATE);
    	return sp.edit().putString("user_info",userInfo).commit();
    }
    
    public static String getUid(Context context) {
    	
    	// Stays the empty string unless the in-memory user or the stored JSON supplies a uid.
    	String uid = "";
    	if (JApplication.userDataInfo != null) {
    		uid = JApplication.userDataInfo.cuid ;
    	}
    	else {
	    	 // Reached only when no user is held in memory.
	    	 UserInfoEntity oUserInfo = JSON.parseObject(LocalizationUtils.getUserInfo(context),UserInfoEntity.class);
	    	 
	    	 if (oUserInfo != null) {
				uid = oUserInfo.data.cuid ;
	    	 }
    	}
    	
    	return uid;
    }
    
    
    /**
    * @Description: 保存用户登录信息
    * @param @param context
    * @param @return
    */
    public static boolean saveAuthInfo(Context context, String type, String account, String token,
    		String unionid) {
        SharedPreferences sp = context.getSharedPreferences(USER_AUTH_INFO_SP_KEY, Context.MODE_PRIVATE);
        
        
        // The four values are bundled into one AuthInfo, so they are saved and replaced together
        // under a single key.
        AuthInfo ai = new AuthInfo();
        ai.type = type;
        ai.unionid = unionid;
        ai.token = token;
        ai.account = account;
        
        return sp.edit().putString("auth_info",JSON.toJSONString(ai)).commit();
    }
    
    
    public static AuthInfo getAuthInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_AUTH_INFO_SP_KEY, Context.MODE_PRIVATE);
        String authStr = sp.getString("auth_info",null);
        
        AuthInfo ai = null;
        // Parsing is skipped when nothing is stored, so callers must handle a null result.
        if (authStr != null) {
        	ai = JSON.parseObject(authStr, AuthInfo.class);
        }
        
        return ai;
    }
    
    /**
    * @Description: 保存配置信息   
    * @param @param context
    * @param @param configEntity
    * @param @return
    */
    public static boolean saveConfigInfo(Context context, ConfigEntity configEntity) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO_SP_KEY, Context.MODE_PRIVATE);
        // Replaces any earlier config as a whole; stored fields are not merged.
        return sp.edit().putString("config_info",JSON.toJSONString(configEntity)).commit();
    }
    
    
    /**
    * @Description: 获取配置信息
    * @param @param context
    * @param @return
    */
    public static ConfigEntity getConfigInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG_INFO_SP_KEY, Context.MODE_PRIVATE);
        String configInfoStr = sp.getString("config_info",null);
        
        ConfigEntity configInfo = null;
        if (configInfoStr != null) {
        	configInfo = JSON.parseObject(configInfoStr, ConfigEntity.class);
        }
        
        return configInfo;
    }
}
