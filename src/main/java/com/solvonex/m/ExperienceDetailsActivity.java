/*
 * Shows one home-improvement experience as a web page and lets the user collect it, vote it useful
 * or useless, open its comments and share it. onCreateBody fetches the experience record by id
 * with Volley, and the reply replaces experienceInfo, loads the page into the WebView and fills
 * the counters and vote buttons. Collect and vote clicks go through a login check to
 * usefulRequest, which updates experienceInfo locally once the server answers errno 0. Every
 * change is sent as a RECEIVER_EXPERIENCE_DETAILS broadcast. This activity also listens for that
 * broadcast, so a copy sent by other screens or by itself replaces experienceInfo and refreshes
 * the comment count.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.ExperienceDetailsEntity;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.utils.ImageTools;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.io.File;
import java.util.HashMap;

/**
 * 经验详情
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class ExperienceDetailsActivity extends BaseActivity {

	private TextView view_title;
	private ImageView iv_share;
	
	private LinearLayout usefulLayout;
	private LinearLayout switchLayout;

	private TextView userfulTextView;
	private TextView uselessTextView;
	private TextView useSwitchTextView;
	
	private ProgressBar experience_details_proBar;

	private ImageView experinence_details_private_image;
	private TextView  privateTextView;
	private LinearLayout commentLayout;
	private TextView commentTextView;
	
	private WebView mWebView;
	private WebSettings mWebSettings;
	
	// Current record read by every click handler; it is set from the launching intent, then
	// replaced by each successful detail response and each matching broadcast.
	private ExperienceInfo experienceInfo;
	
	// Created in onCreateBody and stopped in onDestroy; both network calls queue on it.
	private RequestQueue mQueue;
	
	// Makes the use_switch analytics event fire at most once per activity instance, the first time
	// a user flips an existing vote to the opposite one.
	private boolean firstSwitch = true;
	
	// Set only by initWebView; used as the page address, the comment screen extra and the shared
	// link.
	private String shareUrl;
	
	@Override
	public int contentViewID() {
		return R.layout.experience_details;
	}

	@Override
	public void initView() {
		view_title = (TextView) findViewById(R.id.view_header_title_txt);
		
		iv_share = (ImageView) findViewById(R.id.view_header_share_image);
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setImageResource(R.drawable.experience_details_share);
		
		usefulLayout = (LinearLayout) findViewById(R.id.experience_details_useful_layout);
		
		switchLayout = (LinearLayout) findViewById(R.id.lin_useful_useless);
		
		userfulTextView = (TextView) findViewById(R.id.experience_details_useful_tv);
		
		uselessTextView = (TextView) findViewById(R.id.experience_details_useless_tv);
		
		useSwitchTextView = (TextView) findViewById(R.id.experience_details_switch_tv);
		
		
		experience_details_proBar = (ProgressBar) findViewById(R.id.experience_details_proBar);
		
		privateTextView = (TextView) findViewById(R.id.experience_details_private_txt);
		
		commentLayout = (LinearLayout) findViewById(R.id.experience_details_comment_layotu);
		
		commentTextView = (TextView) findViewById(R.id.experience_details_comment_txt);
		mWebView = (WebView) findViewById(R.id.experinence_details_webview);
		// Kept invisible until onPageFinished has run plus a 200 ms delay, so a half-drawn page is
		// not shown.
		mWebView.setVisibility(View.INVISIBLE);
		
		experinence_details_private_image = (ImageView) findViewById(R.id.experinence_details_private_image);
	}

	/**
	 * 初始化 WebView
	 */
	private void initWebView(String id) {
		{
			// settings 的设计
			mWebSettings = mWebView.getSettings();
			mWebSettings.setJavaScriptEnabled(true);//支持javascript
			mWebSettings.setLightTouchEnabled(true);  
			mWebView.setHapticFeedbackEnabled(false); 
			mWebSettings.setUseWideViewPort(true);
			mWebSettings.setLoadWithOverviewMode(true);
			//480dpi 屏幕使用 CLOSE 默认缩放
			DisplayMetrics dm = new DisplayMetrics();    
			getWindowManager().getDefaultDisplay().getMetrics(dm);     
			// Only exactly 480 dpi screens get the CLOSE zoom; every other density keeps the
			// default zoom.
			if(dm.densityDpi == 480){  
				mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			}
		}
		// Built from the id in the detail response, with for=app added; the same string is reused
		// later for sharing.
		shareUrl = "http://m.exp.app.example/wap/info?so_id=" + id + "&for=app";
		
		mWebView.loadUrl(shareUrl);
		
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				 // A fresh Handler is made on the callback thread, and the reveal is posted 200 ms
				 // after the page reports finished.
				 new Handler().postDelayed(new Runnable(){    

				        public void run() {    
				        	mWebView.setVisibility(View.VISIBLE); 
							loadComplete(); 
				        }    
				    }, 200); 
				
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, final String failingUrl) {
				// Replaces the failed page with an inline offline screen whose retry link sends
				// the WebView back to the URL that failed.
				StringBuilder error = new StringBuilder();
				error.append("<!DOCTYPE HTML><html xmlns=\"http://www.w3.org/1999/xhtml\">");
				error.append("<head>");
				error.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1,maximum-scale=1\" />");
				error.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
				error.append("<title>筛选</title>");
				error.append("<style type=\"text/css\">");
				error.append(".body{background-color:#f9f6f1;}");
				error.append(".zq_disconnected{text-align:center;margin-top:40%;}");
				error.append("zq_disconnected img{width:8%;margin-bottom:20px;}");
				error.append(".zq_disconnected p{margin-bottom:20px;}");
				error.append(".zq_disconnected .retry{display:inline-block;height:30px;line-height:30px;text-align:center;color:black;text-decoration:none;background:-webkit-gradient(linear,0 0,0 100%,from(#ff868F),to(#fe4e5b));box-shadow: 0px 1px 1px #888888,0px 1px 0px #e2e4ea inset;border-radius:2px;color:white;width:30%;}");
				
				
				
				error.append("</style></head>");
				
				error.append("<body><section class=\"zq_disconnected\" id=\"jobs_disconnected\"><img src=\"file:///android_asset/disconnected.png\"/><p class=\"text\">网络不可用，请连接网络后重试</p><a class=\"retry\" href=\"javascript:void(0);\" id=\"retry\">重试</a></section>");
				error.append("<script>");
				// failingUrl is escaped before it goes inside a double-quoted script string, so
				// quotes or angle brackets in the URL cannot end the string or the script element.
				error.append("var btn=document.getElementById('retry');btn.onclick=function(){window.location.href=\"" + escapeJsString(failingUrl) + "\";}");
				error.append("</script>");
				error.append("</body></html>");
				// Passing failingUrl as the history URL makes the offline page stand in for the
				// failed one in back navigation.
				view.loadDataWithBaseURL(null, error.toString(), "text/html", "utf-8", failingUrl);
			}
			
		});
		
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
					|| c == '&' || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void initListener() {
		// Any drag over the page collapses the two vote buttons into the compact percentage
		// switch; returning false leaves the touch for the WebView, so it still scrolls.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					switchLayout.setVisibility(View.GONE);
					useSwitchTextView.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		//收藏
		usefulLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				privateClick();
			}

		});
		//评论
		commentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentLayoutOnClick();
			}
		});
		
		//好用
		userfulTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userfulTextViewClick();
			}
		});
		
		//不好用
		uselessTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uselessTextViewClick();
			}
		});
		
		//滑动开关
		useSwitchTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the compact switch expands it back into the two vote buttons.
				switchLayout.setVisibility(View.VISIBLE);
				useSwitchTextView.setVisibility(View.GONE);
			}
		});
	}

	private void privateClick() {
		// Without a logged-in user, the login dialog opens with request code 1, and
		// onActivityResult reloads the record afterwards.
		if (JApplication.userDataInfo == null) {
			Intent in = new Intent(context, LoginDialogActivity.class);
			this.startActivityForResult(in, 1);
		} else {		
			// The endpoint follows the current state: a collected record is uncollected and an
			// uncollected one is collected; passing type exper marks this as a collect request in
			// usefulRequest.
			String url = experienceInfo.is_collected ? "http://m.exp.app.example/coll/uncoll"
					:"http://m.exp.app.example/coll/docoll";
			usefulRequest(url,"exper");
		}
	}
	
	private void userfulTextViewClick() {
		String url = "http://m.exp.app.example/useful/yes";
		// Clicking an option that is already chosen does nothing; only a new or flipped vote is
		// sent.
		if (experienceInfo.is_useful != 1) {
			// Logged only when flipping from an existing useless vote, and only once per instance
			// because of firstSwitch.
			if (experienceInfo.is_useless == 1 && firstSwitch) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("switch", "to_useful");
				MobclickAgent.onEvent(context, "use_switch", map);
				firstSwitch = false;
			}
			onUseUselessClick(url);
		}
	}
	
	private void uselessTextViewClick() {
		String url = "http://m.exp.app.example/useful/no";
		// Mirror of the useful click: ignored if useless is already chosen, and the switch event
		// fires only when flipping from useful.
		if (experienceInfo.is_useless != 1) {
			if (experienceInfo.is_useful == 1 && firstSwitch) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("switch", "to_useless");
				MobclickAgent.onEvent(context, "use_switch", map);
				firstSwitch = false;
			}
			onUseUselessClick(url);
		}
	}

	private void commentLayoutOnClick() {
		Intent in = new Intent(context, NCommentListActivity.class);
		in.putExtra("experienceInfo", experienceInfo);
		in.putExtra("shareUrl", shareUrl);
		startActivity(in);
	}
	
	// A non-null type means a collect toggle and a null type means a vote; the record id travels
	// in the oid header. Local state changes only after the server replies errno 0, so a failed
	// call leaves counters untouched.
	private void usefulRequest(final String url,final String type) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("oid", experienceInfo.so_id);
		
		if (type != null) {
			headers.put("type", type);
		}
		
		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(
				Request.Method.POST, url, NBaseEntity.class, headers,
				new Response.Listener<NBaseEntity>() {

					@Override
					public void onResponse(NBaseEntity response) {
						if (response.errno == 0) {
							Intent intent = new Intent("RECEIVER_EXPERIENCE_DETAILS");
						
							if (type != null) {
								// Flips the flag; the new value then decides whether the count
								// goes up or down, so two successful taps return it to the start.
								experienceInfo.is_collected = !experienceInfo.is_collected ? true : false;
								
								if (experienceInfo.is_collected) { //收藏
									experienceInfo.collection_count++;
									ToastUtil.show(context, "收藏成功");
								} else { //取消收藏															
									experienceInfo.collection_count--;
									ToastUtil.show(context, "取消收藏");
									// The broadcast carries del_private_item only on uncollect,
									// which lets a receiver drop the entry from a collection list.
									intent.putExtra("del_private_item", true);
								}
								initPrivateUI();
								
								//更新收藏数
								mWebView.loadUrl("javascript:changeCollectedNum('" + experienceInfo.collection_count + "')");
							} else {
								HashMap<String, String> map = new HashMap<String, String>();
								// The vote kind is taken from the endpoint URL, which must match
								// the string used in userfulTextViewClick exactly.
								if (url.equals("http://m.exp.app.example/useful/yes")) { //好用
									if (experienceInfo.is_useful != 1) {
										// At most one of is_useful and is_useless stays 1. For
										// example, useful 2 and useless 5 with a prior useless
										// vote becomes useful 3 and useless 4 after voting useful.
										experienceInfo.is_useful = 1;
										experienceInfo.useful ++;
										if (experienceInfo.is_useless == 1) { //如果之前不好用，切换为好用
											experienceInfo.is_useless = 0;
											experienceInfo.useless --;
										}
									}
									userfulTextView.setBackgroundResource(R.drawable.experience_details_useful_bg_checked);
									uselessTextView.setBackgroundResource(R.drawable.experience_details_useless_bg);
									map.put("opinion", "uesfull");
								} else { //不好用
									if (experienceInfo.is_useless != 1) {
										experienceInfo.is_useless = 1;
										experienceInfo.useless ++;
										if (experienceInfo.is_useful == 1) { //如果之前好用，切换为不好用
											experienceInfo.is_useful = 0;
											experienceInfo.useful --;
										}
									}
									uselessTextView.setBackgroundResource(R.drawable.experience_details_useless_bg_checked);
									userfulTextView.setBackgroundResource(R.drawable.experience_details_useful_bg);
									map.put("opinion", "uesless");
								}
								
								MobclickAgent.onEvent(context, "use_useless", map);
								
								userfulTextView.setText(Html.fromHtml("<font><small>好用</small></font>" + "<br>" + experienceInfo.useful));
								uselessTextView.setText(Html.fromHtml("<font><small>不好用</small></font>" + "<br>" + experienceInfo.useless));
								// Marks that the user has voted, which lets initPrivateUI show the
								// checked backgrounds on later refreshes.
								experienceInfo.is_attitude = true;
								initSwitchTextView(useSwitchTextView);
								initProBar();
							}
							
							intent.putExtra("experienceInfo", experienceInfo);
							// Sends the updated record; this activity's own receiver also gets it
							// and replaces experienceInfo with the copy.
							sendBroadcast(intent);
						} else {
							showToast("操作失败！");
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

	@Override
	public void onCreateBody() {
		view_title.setText("经验详情");
		
		mQueue = Volley.newRequestQueue(context);
		
		Intent intent = getIntent();
		if (intent != null) {
			experienceInfo = (ExperienceInfo) intent.getSerializableExtra("experienceInfo");
			// An explicit _id extra takes priority over the id inside the passed ExperienceInfo.
			String _id = intent.getStringExtra("_id");
			if (_id != null) {
				request(_id);
			} else {
				request(experienceInfo.so_id);
			}
		}
		
		IntentFilter intentFilter = new IntentFilter("RECEIVER_EXPERIENCE_DETAILS");
		// Registered here and unregistered in onDestroy, so it is active only while the activity
		// exists.
		registerReceiver(mBroadcastReceiver, intentFilter );
		
		MobclickAgent.onEvent(context, "experience_detail_page");
		
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the whole record is taken, and of the views only the comment count is
			// refreshed; other counters wait for the next initPrivateUI call.
			if (intent.hasExtra("experienceInfo")) {
				experienceInfo = null;
				experienceInfo = (ExperienceInfo) intent.getSerializableExtra("experienceInfo");
				commentTextView.setText("(" + experienceInfo.comment + ")");
			}
		}
	};
	
	private void initPrivateUI() {
		// Refreshes the collect icon and all counters from experienceInfo. Vote backgrounds change
		// only when is_attitude is set, so an unvoted record keeps the layout's default
		// backgrounds.
		if (experienceInfo.is_collected) {
			experinence_details_private_image.setImageResource(R.drawable.join_the_list);//已收藏
		} else {
			experinence_details_private_image.setImageResource(R.drawable.join_the_list_default);//未收藏
		}
		
		userfulTextView.setText(Html.fromHtml("<font><small>好用</small></font>" + "<br>" + experienceInfo.useful));
		uselessTextView.setText(Html.fromHtml("<font><small>不好用</small></font>" + "<br>" + experienceInfo.useless));
		commentTextView.setText("(" + experienceInfo.comment + ")");
		privateTextView.setText("(" + experienceInfo.collection_count + ")");
		
		if (experienceInfo.is_attitude) {
			if (experienceInfo.is_useful == 1) { //好用
				userfulTextView.setBackgroundResource(R.drawable.experience_details_useful_bg_checked);
				uselessTextView.setBackgroundResource(R.drawable.experience_details_useless_bg);
			}
			if (experienceInfo.is_useless == 1) { //不好用
				uselessTextView.setBackgroundResource(R.drawable.experience_details_useless_bg_checked);
				userfulTextView.setBackgroundResource(R.drawable.experience_details_useful_bg);
			}
		}
		initSwitchTextView(useSwitchTextView);
	}
	
	private void initProBar() {
		// With no votes the bar shows progress 50 without setting its max. Otherwise the max is
		// the total and the progress is the useful count, so useful 3 and useless 1 fill three
		// quarters of a bar of 4.
		if (experienceInfo.useful == 0 && experienceInfo.useless == 0) {
			experience_details_proBar.setProgress(50);
		} else {
			experience_details_proBar.setMax(experienceInfo.useless + experienceInfo.useful);
			experience_details_proBar.setProgress(experienceInfo.useful);
		}
	}
	
	private void initSwitchTextView(TextView tv) {
		double percentage = 0;
		if (experienceInfo.useful != 0) {
			// The percentage is useful times 100 over the total, so useful 3 and useless 1 shows
			// 75%. Only-useless votes leave 0%, and no votes at all shows 50%, which avoids
			// dividing by zero.
			percentage = experienceInfo.useful * 100 / (experienceInfo.useless + experienceInfo.useful);
		} else if (experienceInfo.useless == 0) {
			percentage = 50;
		}
		tv.setText(Html.fromHtml("<font><small>好用</small></font>" + "<br>" + (int) percentage + "%"));
	}
	
	private void onUseUselessClick(String url) {
		// The same login gate as collecting; a vote is sent as a request with no type.
		if (JApplication.userDataInfo == null) {
			Intent in = new Intent(context, LoginDialogActivity.class);
			this.startActivityForResult(in, 1);
		} else {		
			usefulRequest(url, null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreateBody and stops the Volley queue, so
		// pending responses are not delivered to a destroyed screen.
		unregisterReceiver(mBroadcastReceiver);
		mQueue.stop();
	}
	
	public void onClickShare(View v){
		String exp_url = "http://m.exp.app.example/wap/info?so_id=" + experienceInfo.so_id;
		String shareContent = "我在#示例网#发现了一个不错的家居经验【" + experienceInfo.title+"】" + exp_url;
		// Keeps a copy of the launcher icon on external storage and writes it only when the file
		// is missing, because the share call needs an image file path.
		String snsIcon=Environment.getExternalStorageDirectory().getPath() + "/mzhuqu/";
		File snsFile = new File(snsIcon + "appicon.png");
		if(!snsFile.exists()){
			ImageTools.savePhotoToSDCard(ImageTools.drawableToBitmap(context, R.drawable.ic_launcher),snsIcon, "appicon");
		}
		// The message text carries exp_url without for=app, while the link argument is the
		// shareUrl built in initWebView.
		ShareUtil.showShare(context, shareContent, shareUrl, snsFile.getAbsolutePath());
		HashMap<String,String>map=new HashMap<String, String>();
		map.put("activity", context.getClass().getSimpleName());
		MobclickAgent.onEvent(context, "share", map);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the result code equals the request code, the current record is fetched again so
		// login-dependent flags such as is_collected are refreshed.
		if(requestCode == resultCode){
			request(experienceInfo.so_id);
		}else{
			ToastUtil.show(context, "分享失败！");
		}
	}
	
	private void initExperienceData() {
		initPrivateUI();
		initProBar();
		
		// Broadcasts the freshly loaded record so other screens listening for this action can
		// update their copy.
		Intent intent = new Intent("RECEIVER_EXPERIENCE_DETAILS");
		intent.putExtra("experienceInfo", experienceInfo);//实体传递
		sendBroadcast(intent);
	}
	
	private void request(String so_id) {
		String url = "http://m.exp.app.example/solu/info";
		HashMap<String, String> headers = new HashMap<String, String>();
		// The id travels in a request header rather than in the URL.
		headers.put("so_id", so_id);
		FastJsonRequest<ExperienceDetailsEntity> fastJson = new FastJsonRequest<ExperienceDetailsEntity>(
				Request.Method.POST, url, ExperienceDetailsEntity.class, headers,
				new Response.Listener<ExperienceDetailsEntity>() {

					@Override
					public void onResponse(ExperienceDetailsEntity response) {
						if (response.errno == 0) {
							// Only errno 0 replaces the record and builds the page; any other
							// errno leaves the screen as it was.
							experienceInfo = null;
							experienceInfo = response.data;
							initWebView(experienceInfo.so_id);
							initExperienceData();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure the base class's loading text is hidden and its
						// layout shown, while the WebView stays invisible.
						error.printStackTrace();
						if(loadingTv!=null)
							loadingTv.setVisibility(View.GONE);
						if(layout!=null&&layout.getVisibility()!=View.VISIBLE)
							layout.setVisibility(View.VISIBLE);
					}
				});
		mQueue.add(fastJson);
	}
}
