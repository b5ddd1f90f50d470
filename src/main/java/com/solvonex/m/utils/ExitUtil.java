/*
 * Implements the back-press exit behaviours and logout. exitByDoubleClick keeps a static flag that
 * a timer resets two seconds later, and it ends the process on a second press inside that window.
 * ExitApp compares timestamps and only sends the user to the home screen. ExitLogin clears the
 * static session fields, then revokes the third-party authorization for the recorded login type.
 */
package com.solvonex.m.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.app.MyActivityManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Title:
 * Description: 控制APP退出机制
 */
public class ExitUtil {
	
	/**
	 * Static, so shared by all callers; the Timer thread writes it and the caller's thread reads
	 * it.
	 */
	static Boolean isExit = false;  
    static long exitTime = 0;  
    
    /***
     * 按2次返回键后退出应用程序
     */
    public static void exitByDoubleClick(Context context) {     
        if (isExit == false) {  
            isExit = true; // 准备退出  
            Toast.makeText(context, "再按一次返回键退出程序！",  
                    Toast.LENGTH_SHORT).show();  
            // Each first press starts a new Timer whose task clears the flag after 2000 ms, so a
            // second press counts only inside that window.
            Timer tExit = new Timer();  
            tExit.schedule(new TimerTask() {  
                @Override  
                public void run() {  
                    isExit = false; // 取消退出  
                }  
            }, 2000); // 2秒钟后重置退出标记  
  
        } else {  
            // Closes the tracked activities before System.exit ends the whole process.
            MyActivityManager.getInstance().exit(); 
            System.exit(0);  
        }                  
    }  
  
    /**
     * 2次返回键后退出应用程序 跟随手机的home键效果
     */
    public static void ExitApp(Context context) {  
        // Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000; a press
        // at 11500 ms comes 1500 ms later and goes home. exitTime is not refreshed on that branch,
        // so further presses inside the window also go home.
        if ((System.currentTimeMillis() - exitTime) > 2000) {  
            Toast.makeText(context, "再按一次返回键退出程序！",  
                    Toast.LENGTH_SHORT).show();  
            exitTime = System.currentTimeMillis();  
        } else {  
        	// Only brings the home screen forward; activities and the process stay alive.
        	Intent MyIntent = new Intent(Intent.ACTION_MAIN);
        	MyIntent.addCategory(Intent.CATEGORY_HOME);
        	context.startActivity(MyIntent);
        }  
    }  
 // 退出登录
  	public static void ExitLogin(final Context context) {
  		// Session fields are cleared before the type check, so local logout happens even for login
  		// types that return early below.
  		JApplication.userDataInfo = null;
  		JApplication.Z_KEY  = null;
  		JApplication.Z_TICKET = null;
  		UMSocialService mController;
		SHARE_MEDIA plantform;
  		
  		// Only types 8, 4 and 3 map to a platform; any other non-empty type returns without
  		// revoking anything.
  		if(JApplication.loginType != null && JApplication.loginType.length()>0){
  			if (JApplication.loginType.equals("8")) {//微信
				plantform = SHARE_MEDIA.WEIXIN;
			} else if (JApplication.loginType.equals("4")) {//微博
				plantform = SHARE_MEDIA.SINA;
			} else if (JApplication.loginType.equals("3")) {//QQ
				plantform = SHARE_MEDIA.QQ;
			} else {
				return;
			}
  			// 获取uSocialSDK的控制器
  			mController = UMServiceFactory.getUMSocialService("com.umeng.login");
  			// 退出当前账号
  			mController.deleteOauth(context, plantform, new  SocializeListeners.SocializeClientListener() {
  				@Override
  				public void onStart() {
					
  				}
  					@Override
  					public  void onComplete(int status, SocializeEntity entity) { 
  					} }); 
  	
  		}
  			
  	}
  	
}
