/*
 * Splash screen that shows a cached ad image, fading it from 80% to full opacity over 2 seconds,
 * then hands off to BridgeActivity. BaseActivity runs `initView`, `initListener` and
 * `onCreateBody` in that order, so the animation starts before the image URI is set. Tapping the
 * image opens the ad's link when one exists.
 */
package com.solvonex.m;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvonex.ad.entity.ADInfo;
import com.solvonex.m.utils.SharedPrefenceUtil;

public class ADStartupActvitiy extends BaseActivity {

	SimpleDraweeView mainIv;
	Context mContext = this;

	@Override
	public int contentViewID() {
		return R.layout.activity_ad_startup;
	}

	@Override
	public void initView() {
		mainIv = (SimpleDraweeView) findViewById(R.id.ad_startup_main_iv);
		
	}

	@Override
	public void initListener() {

		AlphaAnimation aa = new AlphaAnimation(0.8f,1.0f);
		aa.setDuration(2000);
		mainIv.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Reuses the launching intent retargeted to BridgeActivity, so its extras and data
				// pass through; `finish` keeps this screen out of the back stack.
				Intent it = getIntent().setClass(mContext, BridgeActivity.class);
				ADStartupActvitiy.this.startActivity(it);
				ADStartupActvitiy.this.finish();
			}
		});
		
		
	}
	@Override
	public void onCreateBody() {
		String localADInfoStr = SharedPrefenceUtil.getString(mContext, "LOCAL_AD_INFO");
		// Parsed from the JSON string saved in shared preferences under `LOCAL_AD_INFO`; the click
		// listener below captures this object.
		final ADInfo ai = JSONObject.parseObject(localADInfoStr,ADInfo.class);
		mainIv.setImageURI(Uri.parse(ai.img_url));
		
		mainIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a URL the tap is ignored and the splash simply waits for the animation
				// to end.
				if(ai.action.url != null){
					Uri uri = Uri.parse(ai.action.url);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					mContext.startActivity(intent);
				}
				
				
			}
		});
		
	}
	
}
