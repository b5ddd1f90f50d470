/*
 * Shows a user profile page: the signed-in user's own page ("我的"), or another user's page ("Ta的")
 * when the launching intent carries a "user_info" extra. initUserAll picks the mode, sets falg and
 * the button labels, then fills the views through initUserInfo, which loads the avatar with the
 * Volley image loader. onResume repeats that load when nothing has loaded yet or when the own page
 * is shown, so a changed stored user appears. A broadcast receiver patches the avatar and nick on
 * the own page, then posts a profile request whose reply is written back into the stored user
 * JSON.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.GetUserInfoEntity;
import com.solvonex.m.entity.UserInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.entity.config.ConfigEntity;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.ImageTools;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.HashMap;

public class NewPerCenterActivity extends BaseActivity implements OnClickListener {

	private ImageView avatarIv;
	 private TextView userAreaTv;
	 private TextView userNameTv;
	 private TextView uersRoleNameTv;
	 private TextView uers_exit_tv;
	 private TextView userDecoStateDescTv;
	 private TextView image_btn;//图集
	 private TextView sharing_btn;//分享
	 private TextView list_btn;//清单
	 private TextView good_list;//商品清单
	protected boolean isLastRequest;
	/**
	 * mImageLoader and mQueue stay null until onCreateBody runs, and requestForImage needs both.
	 */
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private ImageView iv_setting;
	private TextView titleTextView;
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
   @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   // When the returned request code equals the result code, hasInit is cleared so the next
	   // onResume reloads the profile, even on another user's page.
	   if(requestCode == resultCode){
		   hasInit  = false;
	   }
}
	@Override
	public int contentViewID() {
		return R.layout.activity_user_new_page;
	}
	
	@Override
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.view_header_title_txt);
		avatarIv   = (ImageView) findViewById(R.id.user_avatar_iv);
		iv_setting = (ImageView) findViewById(R.id.view_header_collection_image);
		userAreaTv = (TextView) findViewById(R.id.user_area_tv);
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		uersRoleNameTv = (TextView) findViewById(R.id.uers_role_name_tv);
		uers_exit_tv = (TextView) findViewById(R.id.uers_exit_tv);
		userDecoStateDescTv = (TextView) findViewById(R.id.user_deco_state_desc_tv);
		
		image_btn = (TextView) findViewById(R.id.new_per_center_image_btn);
		sharing_btn = (TextView) findViewById(R.id.new_per_center_experience_sharing_btn);
		list_btn  = (TextView) findViewById(R.id.new_per_center_list_btn);
		good_list  = (TextView) findViewById(R.id.mall_good_private_list_btn);
		
		// A config with bottom.coupon.replace equal to 1 hides the list and sharing buttons; a
		// null config leaves both visible.
		ConfigEntity config =  LocalizationUtils.getConfigInfo(context);
		if(config != null && config.data.bottom.coupon.replace == 1){//是否隐藏“清单”和“分享”
			list_btn.setVisibility(View.GONE);
			sharing_btn.setVisibility(View.GONE);
		}else{
			list_btn.setVisibility(View.VISIBLE);
			sharing_btn.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void initListener() {
		 // The three page buttons share one listener that forwards the shown user; the goods list,
		 // exit text, avatar and settings icon go to this activity's onClick.
		 PageBtnOnClickListener pboc = new PageBtnOnClickListener();
	    image_btn.setOnClickListener(pboc);
	    sharing_btn.setOnClickListener(pboc);
	    list_btn.setOnClickListener(pboc);
	    good_list.setOnClickListener(this);
	    uers_exit_tv.setOnClickListener(this);
	    avatarIv.setOnClickListener(this);
	    iv_setting.setOnClickListener(this);
	}

	@Override
    public void onResume() {
        super.onResume();
        if (!hasInit || falg) {// not loaded yet, or "my" page: the saved user may have changed (log out, log in)
        	initUserAll();
		}
        
    }
	
	@Override
	public void onCreateBody() {
		iv_setting.setVisibility(View.VISIBLE);
		iv_setting.setImageResource(R.drawable.setting_icon);
		
		// The queue and image loader must exist before initUserAll, since initUserInfo requests
		// the avatar through mImageLoader.
		mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		initUserAll();
		
		addActivity(this);

		// The receiver listens for "RECEIVER_USER_NICKICON" for the activity's whole life;
		// onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter("RECEIVER_USER_NICKICON");
		registerReceiver(mBroadcastReceiver, intentFilter);

	}
	
	
	/**
	 * 用户信息
	 */
	private UserInfoEntity userInfoEntity = null;
	/**
	 * 判断是否查询过json数据，在获取用户信息时使用
	 */
	private boolean hasInit = false;
	/**
	 * falg is true while the page shows the signed-in user; it gates broadcast updates and
	 * onResume reloads, and it is passed to the pages the buttons open.
	 */
	private boolean falg = false;
	
	private void initUserAll() {
		
		// The intent extra decides the mode on every call, so a page keeps the same mode for its
		// lifetime.
		userInfo = (UserInfo) this.getIntent().getSerializableExtra("user_info");
		if (userInfo == null) {
			findViewById(R.id.view_header_back_image).setVisibility(View.GONE);
			falg = true;
			titleTextView.setText("我的");
			image_btn.setText(getResources().getString(R.string.new_per_center_image_btn));
			sharing_btn.setText(getResources().getString(R.string.new_per_center_experience_sharing_btn));
			list_btn.setText(getResources().getString(R.string.new_per_center_list_btn));
			
			// If parsing yields no entity, userInfo stays null, the views keep their old text and
			// hasInit stays false, so the next onResume tries again.
			userInfoEntity = JSON.parseObject(LocalizationUtils.getUserInfo(context), UserInfoEntity.class);
			if (userInfoEntity != null) {
				userInfo = userInfoEntity.data.user_info;
				initUserInfo();
				hasInit = true;
			}
		} else {
			falg = false;
			titleTextView.setText("Ta的");
			image_btn.setText(getResources().getString(R.string.new_his_center_image_btn));
			list_btn.setText(getResources().getString(R.string.new_his_center_list_btn));
			// Sharing is hidden here whatever the config says.
			sharing_btn.setVisibility(View.GONE);//“他的”里不显示“分享”
			initUserInfo();
			hasInit = true;
		}
		
	}
	
	private UserInfo userInfo;
	/**
	 * 初始化用户资料
	 */
	private void initUserInfo() {
		// The avatar loads asynchronously, while the text fields are set at once from the UserInfo
		// fields.
		requestForImage(avatarIv, userInfo.avatar);
		userAreaTv.setText(userInfo.userArea);
		userNameTv.setText(userInfo.nick);
		uersRoleNameTv.setText(userInfo.role_name);
		userDecoStateDescTv.setText(userInfo.deco_state_desc);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the own page, back exits the whole app through ExitUtil and consumes the key; on
		// another user's page back behaves normally.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			UserInfo  uif = (UserInfo) this.getIntent().getSerializableExtra("user_info");
			if(uif == null){
				ExitUtil.ExitApp(context);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        unregisterReceiver(mBroadcastReceiver);//注销广播
	    }

	@Override
	public void onClick(View v) {
		// Any other id, including the exit text, falls to default and does nothing here.
		switch (v.getId()) {
		case R.id.user_avatar_iv://头像上传
			Intent intent = new Intent(context,ImproveInformationActivity.class);
			startActivity(intent);
			break;
		case R.id.mall_good_private_list_btn://商品私人清单
			Intent intent1 = new Intent(context,MallGoodPrivateListActivity.class);
			startActivity(intent1);
			break;
		case R.id.view_header_collection_image://设置
			Intent intent2 = new Intent(context,SettingActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
		
	}
	
	 private void requestForImage(ImageView iv,String url)
	 {
	   // def_bg is shown while the image loads and again if loading fails.
	   ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
	                R.drawable.def_bg,
	                R.drawable.def_bg);
	        mImageLoader.get(url, listener);
	 }
	
	 /**
	  * 接收用户头像、昵称、章鱼名 更新
	  */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast ends with a profile request on either page, even when no extra
            // matched.
            Logger.e(context, "onReceive");
        	//更新头像
            // Only my own page shows my new avatar and nick.
            if(falg && intent.hasExtra("icon")){
	            // The icon extra is a byte array that ImageTools decodes to a bitmap; an "iconurl"
	            // extra reloads the avatar from the network instead, and that image replaces the
	            // decoded one once it arrives.
	            byte [] icon = intent.getByteArrayExtra("icon");
	            avatarIv.setImageBitmap(ImageTools.byteToBitmap(icon));
            }
	        //更新昵称
            if(falg && intent.hasExtra("nick")){
	            userNameTv.setText(intent.getStringExtra("nick"));
            }
          //更新头像
            if(falg && intent.hasExtra("iconurl")){
            	requestForImage(avatarIv,intent.getStringExtra("iconurl"));
            }
            //profile信息 //章鱼名//个性签名//地址
            request("http://m.app.example/api/user_info");

        }
    };
    
    class PageBtnOnClickListener implements OnClickListener
    {
      @Override
      public void onClick(View v)
      {
        // The target page receives the shown user, its uid and falg, so it can tell whose content
        // to show.
        Intent intent= new Intent();
        intent.putExtra("userInfo", userInfo);
        intent.putExtra("_id", userInfo.uid);
        intent.putExtra("falg", falg);
        // Only the three registered button ids set a target class.
        switch (v.getId())
        {
          //图集
          case R.id.new_per_center_image_btn : intent.setClass(NewPerCenterActivity.this, NewMyImageActivity.class);
            break;
            //分享
          case R.id.new_per_center_experience_sharing_btn : intent.setClass(NewPerCenterActivity.this, NPrivateListActivity.class);
            break;
          //清单
          case R.id.new_per_center_list_btn : intent.setClass(NewPerCenterActivity.this, MyExperienceSharingActivity.class);
            break;

        }
        startActivity(intent);
      }
    }
    
    @SuppressLint("NewApi")
	private synchronized void request(String url) {
      Class c = GetUserInfoEntity.class;
      HashMap<String, String> headers = new HashMap<String, String>();
  		FastJsonRequest<GetUserInfoEntity> fastJson = new FastJsonRequest<GetUserInfoEntity>(
  				Method.POST, url, c, headers,
  				new Response.Listener<GetUserInfoEntity>() {

  					@Override
  					public void onResponse(GetUserInfoEntity response) {
  						// Only status 0 is applied. The reply replaces the user_info in
  						// JApplication.userDataInfo, that whole data object goes into a freshly
  						// parsed copy of the stored user JSON, and the copy is saved back. The
  						// views are not touched here; the own page picks up the saved JSON on its
  						// next onResume.
  						if(response.status == 0){
  							JApplication.userDataInfo.user_info = response.data;
  							String userJson = LocalizationUtils.getUserInfo(context);
  							 UserInfoEntity userInfoEntity = JSON.parseObject(userJson, UserInfoEntity.class);
  							 userInfoEntity.data = JApplication.userDataInfo;
  							 LocalizationUtils.saveUserInfo(context, JSON.toJSONString(userInfoEntity));
  						}
  						
  					}
  				},

  				new Response.ErrorListener() {

  					@Override
  					public void onErrorResponse(VolleyError error) {
  						// Failures only print the stack trace, and stored data stays as it was.
  						error.printStackTrace();
  					}
  				});
  		mQueue.add(fastJson);
    }
}
