/*
 * Hosts the five bottom tabs, each running an activity inside a TabHost. onCreate registers a
 * broadcast receiver that switches tabs and sets the layout. It then starts the IM login (only
 * when JApplication.userDataInfo holds a user) and the push login, and builds the tabs. Each login
 * reply is decoded as a protobuf Output.login and stored in a static JApplication field, and then
 * its matching background service is started. Selecting the "my" tab without a stored user opens a
 * login dialog, and a result code of 0 switches back to the first tab. The Back key is handed to
 * ExitUtil instead of closing this activity.
 */
package com.solvonex.m;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvonex.im.NoIMPushService;
import com.solvonex.im.Output;
import com.solvonex.im.PushService;
import com.solvonex.im.entity.PushEntity;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.app.MyActivityManager;
import com.solvonex.m.entity.config.ConfigEntity;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.widget.ModuleUIIntance;

import java.util.HashMap;
import java.util.Map;

/**
 * tab 容器
 * 
 */
@SuppressWarnings("deprecation")
public class BridgeActivity extends TabActivity implements TabHost.OnTabChangeListener {

    private Context context = this;

    private TabHost mTabHost;
    
    private TabHost.TabSpec myTabSpec;

    private RequestQueue mQueue;

    /**
     * Public and static, so it is shared across instances; it holds the labelTabIndex extra from
     * the last broadcast that switched to tab 1.
     */
    public static int labelTabIndex = 0;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to 0. For example, Current_Tab=1 with labelTabIndex=2 stores 2
            // and shows the second tab, while a broadcast with no extras shows the first tab.
            if (intent.getIntExtra("Current_Tab", 0) == 1) {
                labelTabIndex = intent.getIntExtra("labelTabIndex", 0);
            }
            mTabHost.setCurrentTab(intent.getIntExtra("Current_Tab", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which initData calls, so initData has to follow this
        // line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyActivityManager.getInstance().addActivity(this);
        initData();
        // initData has already set the zq_bridge layout, so getTabHost inside initTabSpec finds
        // the tab host from that layout.
        initTabSpec();
        // When started with the notice action, the "push_entity" extra's action is dispatched only
        // after the tabs exist.
        if("com.solvonex.m.Notice".equals(getIntent().getAction())){
            PushEntity pushEntity = (PushEntity) getIntent().getSerializableExtra("push_entity");
            ModuleUIIntance.action(context, pushEntity.action);
        }
    }

    private void initData() {
        IntentFilter intentFilter = new IntentFilter("com.solvonex.m.TabHostChangeRecevied");
        registerReceiver(mBroadcastReceiver, intentFilter);
        setContentView(R.layout.zq_bridge);
        mQueue = Volley.newRequestQueue(context);
        
        // The IM login sends the stored user's z_key and z_ticket, so it runs only for a stored
        // user; the push login always runs and adds credentials only when present.
        if (JApplication.userDataInfo != null) {
            requestIMLogin();
        }
        requestPushLogin();
    }

    private void initTabSpec() {
        mTabHost = getTabHost();
        mTabHost.setup();

        TabHost.TabSpec homeTabSpec = mTabHost.newTabSpec("home");
        homeTabSpec = homeTabSpec.setIndicator(getTabItemView(R.drawable.tab_home_selector, R.string.tab_home));
        homeTabSpec = homeTabSpec.setContent(new Intent(this, HomeModuleActivity.class));
        mTabHost.addTab(homeTabSpec);

        TabHost.TabSpec brandTabSpec = mTabHost.newTabSpec("brand");
        brandTabSpec = brandTabSpec.setIndicator(getTabItemView(R.drawable.tab_brand_selector, R.string.tab_brand));
        brandTabSpec = brandTabSpec.setContent(new Intent(this, MallMainActivity.class));
        mTabHost.addTab(brandTabSpec);

        TabHost.TabSpec experienceTabSpec = mTabHost.newTabSpec("experience");
        ConfigEntity configInfo = LocalizationUtils.getConfigInfo(context);
        // The third tab shows coupons when no config is stored or when bottom.coupon.replace
        // equals 1; any other value shows the experience channel. Its tag stays "experience"
        // either way.
        if(configInfo != null && configInfo.data.bottom.coupon.replace == 1L){
            experienceTabSpec = experienceTabSpec.setIndicator(getTabItemView(R.drawable.tab_discoupon_selector,
                    R.string.tab_discoupon_sharing));
            experienceTabSpec = experienceTabSpec.setContent(new Intent(this, DiscountCouponActivity.class));
        }else if(configInfo == null){
            experienceTabSpec = experienceTabSpec.setIndicator(getTabItemView(R.drawable.tab_discoupon_selector,
                    R.string.tab_discoupon_sharing));
            experienceTabSpec = experienceTabSpec.setContent(new Intent(this, DiscountCouponActivity.class));
        }else{
            experienceTabSpec = experienceTabSpec.setIndicator(getTabItemView(R.drawable.tab_exp_selector,
                    R.string.tab_experience_sharing));
            experienceTabSpec = experienceTabSpec.setContent(new Intent(this, ExperienceChannelActivity.class));
        }
        mTabHost.addTab(experienceTabSpec);

        TabHost.TabSpec picturelibTabSpec = mTabHost.newTabSpec("gallery");
        picturelibTabSpec = picturelibTabSpec
                .setIndicator(getTabItemView(R.drawable.tab_pic_selector, R.string.tab_gallery));
        picturelibTabSpec = picturelibTabSpec.setContent(new Intent(this, ExpSharingAcitivty.class));
        mTabHost.addTab(picturelibTabSpec);

        myTabSpec = mTabHost.newTabSpec("my");
        myTabSpec = myTabSpec.setIndicator(getTabItemView(R.drawable.tab_user_selector, R.string.tab_personal));
        myTabSpec = myTabSpec.setContent(new Intent(this, NewPerCenterActivity.class));
        mTabHost.addTab(myTabSpec);

        // Registered after every tab is added, so the automatic selection of tab 0 during the
        // first addTab never reaches onTabChanged.
        mTabHost.setOnTabChangedListener(this);
    }

    private View getTabItemView(int ivResId, int tvResId) {
        // Inflated with no parent, and a new view is built for each call, because every tab needs
        // its own indicator view.
        View tabItem = LayoutInflater.from(context).inflate(R.layout.bridge_tab_item, null);

        ImageView bridge_tab_iv = (ImageView) tabItem.findViewById(R.id.bridge_tab_iv);
        TextView bridge_tab_tv = (TextView) tabItem.findViewById(R.id.bridge_tab_tv);
        bridge_tab_iv.setImageResource(ivResId);
        bridge_tab_tv.setText(tvResId);
        return tabItem;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tag "my" is the fifth tab; with no stored user, the login dialog starts with request
        // code 1.
        if(tabId.equals("my")){
            if (LocalizationUtils.getUserInfo(context) == null) {
                Intent in = new Intent(context, LoginDialogActivity.class);
                startActivityForResult(in, 1);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Checks only the result code, so any result of 0 (RESULT_CANCELED), for example a
    	// dismissed login dialog, sends the user back to the home tab.
    	if (resultCode == 0) {
			mTabHost.setCurrentTab(0);
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes Back so this activity is not simply finished; ExitUtil decides how the app
            // exits.
            case KeyEvent.KEYCODE_BACK:
                ExitUtil.ExitApp(context);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is swallowed so super.onDestroy still runs.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {

        }
        super.onDestroy();
    }

    void requestIMLogin() {
        // A custom Volley request: the POST form fields come from getParams, and the reply body is
        // read as protobuf rather than JSON.
        Request<Output.login> request = new Request<Output.login>(Request.Method.POST,
                "http://msg.homedecor.example/gordo/login", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mParams = new HashMap<String, String>();
                mParams.put("z_key", JApplication.userDataInfo.z_key);
                mParams.put("z_ticket", JApplication.userDataInfo.z_ticket);
                mParams.put("mode", "2");
                if (mParams != null) {
                    Logger.d("FastJsonRequest", mParams.keySet().toString());
                }
                return mParams;
            }

            @Override
            protected Response<Output.login> parseNetworkResponse(NetworkResponse response) {
                byte[] data = response.data;
                try {
                    // The raw reply bytes are parsed as Output.login; bytes that don't parse
                    // become a ParseError, which goes to the error listener and is only printed.
                    Output.login base = Output.login.parseFrom(data);
                    Response<Output.login> result = Response.success(base, HttpHeaderParser.parseCacheHeaders(response));
                    return result;
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(Output.login response) {
                // The reply is stored before the IM service starts, and startMqtt runs only after
                // a successful parse.
                JApplication.imLoginEntity = response;
                Logger.d(context, response.getHost());
                Logger.d(context, response.getTopic());
                Logger.d(context, response.getPort());
                // Reads the first auth and user entries, so the reply must contain at least one of
                // each; index 0 on an empty list throws.
                Output.login.authInfo authInfo = response.getAuth(0);
                Logger.d(context, authInfo.getUser());
                Output.login.userInfo userinfo = response.getUser(0);
                Logger.d(context, userinfo.getUid() + "");
                Logger.d(context, userinfo.getName());
                Logger.d(context, userinfo.getAvator());
                startMqtt();
            }
        };
        mQueue.add(request);
    }

    void requestPushLogin() {
        Request<Output.login> request = new Request<Output.login>(Request.Method.POST,
                "http://msg.homedecor.example/push/login", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mParams = new HashMap<String, String>();
                // Unlike the IM login, credentials are optional here, so anonymous users also get
                // a push session.
                if (JApplication.userDataInfo != null) {
                    mParams.put("z_key", JApplication.userDataInfo.z_key);
                    mParams.put("z_ticket", JApplication.userDataInfo.z_ticket);
                }
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                mParams.put("mode", "2");
                // Every push login also sends the telephony device id and a fixed version string,
                // whether or not a user is stored.
                mParams.put("device_id", tm.getDeviceId());
                mParams.put("version", "1.5");

                if (mParams != null) {
                    Logger.d("FastJsonRequest", mParams.keySet().toString());
                }
                return mParams;
            }

            @Override
            protected Response<Output.login> parseNetworkResponse(NetworkResponse response) {
                byte[] data = response.data;
                try {
                    Output.login base = Output.login.parseFrom(data);
                    Response<Output.login> result = Response.success(base, HttpHeaderParser.parseCacheHeaders(response));
                    return result;
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(Output.login response) {
                // Stored before NoIMPushService is started, and only after a successful parse.
                JApplication.pushLoginEntity = response;
                Logger.d(context, response.getHost());
                Logger.d(context, response.getTopic());
                Logger.d(context, response.getPort());
                Output.login.authInfo authInfo = response.getAuth(0);
                Logger.d(context, authInfo.getUser());
                startPushMqtt();
            }
        };
        mQueue.add(request);
    }

    /**
     * 启动推送服务
     */
    void startPushMqtt() {
        // Uses the application context rather than the activity for the service's static start
        // helper.
        NoIMPushService.actionStart(getApplicationContext());
    }

    void stopPushMqtt() {
        NoIMPushService.actionStop(getApplicationContext());
    }

    /**
     * 启动IM服务
     */
    void startMqtt() {
        // Starts PushService through its static helper with the application context;
        // requestIMLogin calls it after storing imLoginEntity.
        PushService.actionStart(getApplicationContext());
    }

    void stopMqtt() {
        PushService.actionStop(getApplicationContext());
    }

}
