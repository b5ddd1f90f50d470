/*
 * Shows a splash screen and decides where the app goes next, while it starts a location request
 * and records screen sizes for the rest of the app. onCreate asks for location updates, installs
 * the crash handler, stores the screen and status bar sizes in static JApplication fields, then
 * fades in the logo. When the 1500 ms fade ends, the listener picks the next activity from stored
 * preferences and finishes this one. Location callbacks keep the first usable fix in
 * JApplication.aMapLocation and report coordinates to the server once. Updates are stopped after
 * the first usable fix or when the activity pauses, whichever comes first.
 */
package com.solvonex.m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.im.entity.PushEntity;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.CrashHandler;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.utils.ShortCutUtil;
import com.solvonex.m.utils.ToastUtil;

public class LogoActivity extends Activity implements AMapLocationListener {
	/**
	 * 高德定位
	 */
	private LocationManagerProxy aMapLocManager = null;
	private Context mContext = this;
	/**
	 * Guards the one-time server report of coordinates; it is per instance, so a new splash
	 * instance reports again.
	 */
	private boolean isSend = false;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    initSystemBar();
	    setContentView(R.layout.logo);  
	    JApplication	app = (JApplication) getApplication();
	    app.app_is_active = true;
	    
	    // Updates come at most every 60 s or after 15 m of movement and are delivered to
	    // onLocationChanged(AMapLocation) on this activity.
	    aMapLocManager = LocationManagerProxy.getInstance(this);
		//启用GPS定位
		aMapLocManager.setGpsEnable(true);
		/*
		 * 设置位置变化的通知，其中：
		 * 第一个参数是定位provider；
		 * 第二个参数是位置变化的通知的周期；
		 * 第三个参数是位置变化的最小距离；
		 * 第四个参数是定位监听者
		 * */
		aMapLocManager.requestLocationData(
		              "lbs", 60*1000, 15, this);
	    
	    // 初始化错误报告  
		CrashHandler crashHandler = CrashHandler.getInstance();  
		crashHandler.init(this);
		//初始化屏幕宽高和状态栏高度
		initDisplayMetrics();
	    
	    SimpleDraweeView iv = (SimpleDraweeView)findViewById(R.id.logo);
	    // Alpha runs from 0.8 to 1.0, so the logo is mostly visible from the first frame.
	    AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
	    
	    aa.setDuration(1500);
	    iv.startAnimation(aa);
	    aa.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				// A stored value of 0, or no stored value, marks a first launch; writing 1 makes
				// every later launch take the else branch.
				int data = SharedPrefenceUtil.getInt(mContext, "isFirst", 0);
				if (data == 0) {
					ShortCutUtil.createShortCut(mContext);
					SharedPrefenceUtil.insertInt(mContext, "isFirst", 1);
					Intent it = new Intent(mContext,
							IntroduceActivity.class);
					startActivity(it);
				} else {
					String adInfoStr = SharedPrefenceUtil.getString(mContext,
							"LOCAL_AD_INFO");
					// The push entity and intent action that started this activity are copied onto
					// whichever next activity is chosen, so a notification tap still reaches its
					// target after the splash.
					PushEntity pushEntity = (PushEntity) getIntent()
							.getSerializableExtra("push_entity");
					// Only a null string selects BridgeActivity; any stored value, of any content,
					// routes through the ad startup screen.
					if (adInfoStr != null) {
						Intent it = new Intent(mContext,
								ADStartupActvitiy.class);
						if (pushEntity != null) {
							it.putExtra("push_entity", pushEntity);
						}
						if(getIntent().getAction() != null) {
							it.setAction(getIntent().getAction());
						}
						startActivity(it);
					} else {
						Intent it = new Intent(mContext,
								BridgeActivity.class);
						if (pushEntity != null) {
							it.putExtra("push_entity", pushEntity);
						}
						if(getIntent().getAction() != null) {
							it.setAction(getIntent().getAction());
						}
						startActivity(it);
					}
				}
				// Finishing here removes the splash from the back stack, so Back from the next
				// screen does not return to it.
				LogoActivity.this.finish();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
	    	
	    });
	}  

	private void initSystemBar() {
	}
	/**
	 * 初始化手机屏幕宽高
	 */
	void initDisplayMetrics(){
		//初始化屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // These static fields are set once here and read elsewhere; they stay at their defaults if
	    // this activity is skipped.
	    JApplication.displayWidth = dm.widthPixels;
	    JApplication.displayHeight = dm.heightPixels;
	    
	  //statusBarHeight初始化
        int statusBarHeight = 0; 
        //获得状态栏高度 
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android"); 
        // getIdentifier returns 0 when the system dimension is absent, so the stored height falls
        // back to 0.
        if (resourceId > 0) { 
        	statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } 
        JApplication.statusBarHeight = statusBarHeight;
	}
	
	
	@Override  
	protected void onDestroy() {  
	    super.onDestroy(); 
	}
	@Override  
	protected void onResume() {  
	    super.onResume(); 
	    MobclickAgent.onResume(this);
	}  
	@Override  
	protected void onStart() {  
		super.onStart();  
	}
	@Override
	public void onLocationChanged(Location location) {
		
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			// Only the first fix with a nonzero latitude broadcasts the refresh, shows the toast
			// and stops updates. Any later fix with a nonzero latitude only replaces the stored
			// location; a fix with latitude 0 is ignored.
			if(JApplication.aMapLocation==null&&location.getLatitude()!=0){
				JApplication.aMapLocation = location;
				Intent intent = new Intent(
						"com.solvonex.m.home.onRefresh");
				sendBroadcast(intent);
				Toast.makeText(mContext, "定位成功，自动切换城市", Toast.LENGTH_SHORT).show();
				//定位成功后结束GPS定位,注销监听器
				stopLocation();
			}else if(location.getLatitude()!=0){
				JApplication.aMapLocation = location;
			}
			//发送用户信息给服务器处理
			if (!isSend && location.getLatitude()!=0) {
			    String	latitude  = String.valueOf(location.getLatitude());
				String	longitude = String.valueOf(location.getLongitude());
				ToastUtil.sendServerUserInfo(mContext, latitude, longitude);
				isSend = true;
			}
		}
	}
	@Override  
	protected void onPause() {  
		super.onPause(); 
		MobclickAgent.onPause(this);
		// Stops updates even when no fix has arrived yet, so a paused splash never delivers a late
		// location.
		stopLocation();
	}
	
	/**
	 * 销毁定位
	 * 
	 */
	private void stopLocation(){
		// The null check and the reset below let this run twice, once after the first fix and
		// again from onPause, without touching a destroyed manager.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
}
