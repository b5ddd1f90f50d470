/*
 * Shows shared experiences as a ViewPager with one page per tag. Above it sit a horizontally
 * scrolling row of tag labels and a highlight image that slides under the selected label.
 * onCreateBody creates a Volley queue and image loader and posts a request for the tag dictionary.
 * Its response joins the space tags and the func tags and passes them to initLinView, which builds
 * one label and one page per tag and only then attaches ExperiencePageAdapter. Label taps and page
 * swipes drive each other through onClick and onPageSelected. A popup tip under the complaints
 * button keeps appearing until the shared-preference key is_tucao is stored.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.ad.ADInstants;
import com.solvonex.m.adapter.ExperiencePageAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.ExperienceInfo;
import com.solvonex.m.entity.NTagDictionaryEntity;
import com.solvonex.m.entity.TidName;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExperienceChannelActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private HorizontalScrollView horiScroll;
	private LinearLayout lin_head_view;
	private ImageView imgTransBg;
	private ViewPager vPager_Sc;
	private List<View> pageList;
	private ExperiencePageAdapter mAdapter;
	private TextView curTxt;
	private List<TidName> data;
	private ImageView iv_next;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	
	/**
	 * offset holds the on-screen x of the first label, measured once on the first touch (hasOffset
	 * guards this). imgTransMod uses it to correct its checks for labels that are off screen.
	 */
	private int offset = 0;
	private int disWidth;
	private boolean hasOffset = false;
	private ImageView iv_share;
	private View rootView;
	private PopupWindow pop;
	/**
	 * This flag decides whether creatMakeTip actually displays the popup. onPause clears it when
	 * no popup exists yet, and onResume sets it again before rebuilding the popup.
	 */
	private boolean is_showtip = true;

	@Override
	public int contentViewID() {
		
		return R.layout.activity_experience;
	}

	@SuppressLint("InflateParams")
	@Override
	public void initView() {
		findViewById(R.id.view_header_back_image).setVisibility(View.GONE);
		iv_share = (ImageView) findViewById(R.id.view_header_collection_image);
		iv_share.setImageResource(R.drawable.make_complaints);
		iv_share.setVisibility(View.VISIBLE);
		
	    titleText = (TextView) findViewById(R.id.view_header_title_txt);
	    titleText.setVisibility(View.VISIBLE);
	    titleText.setText("经验分享");
		
		horiScroll = (HorizontalScrollView) findViewById(R.id.horiScroll);
		lin_head_view = (LinearLayout) findViewById(R.id.lin_head_view);
		vPager_Sc = (ViewPager) findViewById(R.id.vPager_Sc);
		imgTransBg = (ImageView) findViewById(R.id.imgTransBg);

		iv_next = (ImageView) findViewById(R.id.iv_next);

		vPager_Sc.setOnPageChangeListener(this);

		// The display width in pixels serves as the right edge when deciding whether a label is
		// off screen.
		disWidth = getWindowManager().getDefaultDisplay().getWidth();
		
	}

	@Override
	public void initListener() {
		iv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int next = vPager_Sc.getCurrentItem() + 1;
				if (next <= pageList.size()) {
					vPager_Sc.setCurrentItem(next);
				}
			}
		});
		iv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(context, "shits_btn_click");
				// Tapping while a tip exists stores is_tucao, which stops initLinView and onResume
				// from creating the tip again.
				if(pop != null){
					SharedPrefenceUtil.insertString(context, "is_tucao", "1");
					pop.dismiss();
				}
				startActivity(new Intent(getApplicationContext(), MakeComplaintsActivity.class));
			}
		});
		
		findViewById(R.id.experinence_upload_image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without user data a login dialog opens first, and onActivityResult continues to
				// the upload screen only when the result code is 1.
				if (JApplication.userDataInfo == null) {
					Intent in = new Intent(context,
							LoginDialogActivity.class);
					startActivityForResult(in, 1);
				} else {
					uploadImageViewOnClick();
				}
			}
		});
	}
	
	void initAD(){
	    new ADInstants(this).request("exp");
	}
	private void uploadImageViewOnClick() {
		MobclickAgent.onEvent(context, "upload_experience_click");
		Intent intent = new Intent(getApplicationContext(),ExperienceUploadActivity.class);
		intent.putExtra("createFlag", true);
		startActivity(intent);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreateBody() {
		pageList = new ArrayList<View>();
	    mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		
        initAD();
		// This must follow creation of mQueue, because the request is added to that queue.
		requestBaseData();
		
		IntentFilter intentFilter = new IntentFilter(
				"RECEIVER_EXPERIENCE_DETAILS");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The received item replaces content on the page currently shown. It is ignored until
			// the adapter exists, which means until tags have loaded.
			if(intent!=null&&intent.hasExtra("experienceInfo")){
				ExperienceInfo  experienceInfo = (ExperienceInfo) intent.getSerializableExtra("experienceInfo");
	            if(experienceInfo!=null&&mAdapter!=null){
	            	mAdapter.refresh(vPager_Sc.getCurrentItem(), experienceInfo);
	            }
			}
		}
		
	};

	@SuppressLint("NewApi")
	private void initLinView(List<TidName> list) {
		data = list;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(25, 10, 25, 10);
		for (int i = 0; i < data.size(); i++) {
			TextView tv = new TextView(context);
			tv.setLayoutParams(params);
			tv.setTextColor(getResources().getColor(R.color.text_gray_color));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(this);
			tv.setText(data.get(i).name);
			// The label's view id is its index, so onClick can map a tapped view back to both its
			// child position in lin_head_view and its page index.
			tv.setId(i);
			tv.setPadding(10, 10, 10, 10);
			lin_head_view.addView(tv);
			// Adding one page per label keeps pageList, data and the label children aligned by
			// index.
			pageList.add(createPage(context, R.layout.experience_pager_item));
			if (i == 0) {
				curTxt = tv;
				curTxt.setTag("0");
				// A one-millisecond animation with fillAfter places the highlight at x=40 under
				// the first label almost at once.
				TranslateAnimation move = new TranslateAnimation(
						imgTransBg.getLeft(), 40, 0, 0);
				move.setDuration(1);
				move.setFillAfter(true);
				imgTransBg.startAnimation(move);
				tv.setTextColor(getResources().getColor(R.color.green));
			}
			// 最后一个标签创建完后再设置适配器
			if (i == data.size() - 1) {
				mAdapter = new ExperiencePageAdapter(
						pageList, data, mQueue, mImageLoader, context);
				vPager_Sc.setAdapter(mAdapter);
				mAdapter.setFootView(footView);
				loadComplete();
				imgTransBg.setVisibility(View.VISIBLE);
				vPager_Sc.setVisibility(View.VISIBLE);
			}
		}
        String is_tucao = SharedPrefenceUtil.getString(context, "is_tucao");
        if(is_tucao == null){
        	creatMakeTip(iv_share);
        }
	}

	void requestBaseData(){
		FastJsonRequest<NTagDictionaryEntity> nEntity = new FastJsonRequest<NTagDictionaryEntity>(
		Request.Method.POST, "http://m.exp.app.example/tag/gettag", NTagDictionaryEntity.class,
		new HashMap<String, String>(), new Response.Listener<NTagDictionaryEntity>() {
			@Override
			public void onResponse(NTagDictionaryEntity response) {
				List<TidName> list = new ArrayList<TidName>();
				// Space tags come first and func tags after them, and this order sets the order of
				// the labels and the pages.
				list.addAll(response.data.space);
				list.addAll(response.data.func);
				initLinView(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// On a failed request the loading text is hidden and layout is made visible.
				if (loadingTv != null) {
					loadingTv.setVisibility(View.GONE);
				}
				if (layout != null) {
					if (layout.getVisibility() != View.VISIBLE) {
						layout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mQueue.add(nEntity);
	}
	private static View createPage(Context context, int layouResId) {
		return LayoutInflater.from(context).inflate(layouResId, null);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The tag "0" is set only on the first label, so the offset is taken from that label's
			// screen position on the first touch after the labels are built.
			if (curTxt != null && curTxt.getTag() != null
					&& curTxt.getTag() == "0" && !hasOffset) {
				int[] location = new int[2];
				curTxt.getLocationOnScreen(location);
				offset = location[0];
				Logger.i(context, "偏差值offset:" + offset);
				hasOffset = true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void imgTransMod(TextView endTxt) {
		// Both positions centre the highlight under a label. For example, a label with left 100
		// and width 80 under a highlight 40 wide gives 100 + 40 - 20 = 120.
		int startLeft = (curTxt.getLeft() + curTxt.getWidth() / 2)
				- imgTransBg.getWidth() / 2;
		int endLeft = (endTxt.getLeft() + endTxt.getWidth() / 2)
				- imgTransBg.getWidth() / 2;
		TranslateAnimation move = new TranslateAnimation(startLeft, endLeft, 0,
				0);
		move.setDuration(100);
		move.setFillAfter(true);
		imgTransBg.startAnimation(move);

		int[] location = new int[2];
		endTxt.getLocationOnScreen(location);
		// A label left of the visible area scrolls to its own left edge. One past the right edge
		// scrolls by its overshoot plus offset plus the width of iv_next, so it clears the arrow.
		// For example, a label at x 700 and 100 wide, with offset 20, arrow 40 and screen 720,
		// scrolls by 700 + 20 + 100 + 40 - 720 = 140.
		if (location[0] - offset < 0) {
			Logger.i(context, "超出左屏幕");
			horiScroll.smoothScrollTo(endTxt.getLeft(), 0);
		} else if(location[0] + endTxt.getWidth() > disWidth){
			Logger.i(context, "超出右屏幕");
			Logger.i(context, "移动像素点:" + (location[0] + offset + endTxt.getWidth() - disWidth));
			horiScroll.smoothScrollBy(location[0] + offset + endTxt.getWidth() + iv_next.getWidth()- disWidth, 0);
		}else{
			horiScroll.smoothScrollTo(horiScroll.getScrollX(), 0);
		}
		curTxt.setTextColor(getResources().getColor(R.color.text_gray_color));
		endTxt.setTextColor(getResources().getColor(R.color.green));
		curTxt = endTxt;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tag_name", data.get(position).name);
		MobclickAgent.onEvent(context, "expshare_tag_click",map);
		
		// A swipe performs a click on the matching label, so swipes and taps share the highlight
		// and scroll logic in onClick.
		lin_head_view.getChildAt(position).performClick();
	}

	@Override
	public void onClick(View v) {
		// The view's id is its index, set in initLinView.
		imgTransMod((TextView) lin_head_view.getChildAt(v.getId()));
		vPager_Sc.setCurrentItem(v.getId());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			  ExitUtil.ExitApp(context);
			  return true;
		    }
		   return super.onKeyDown(keyCode, event);
		}
	
	
	@Override
	public void onResume() {
		super.onResume();
		String is_tucao = SharedPrefenceUtil.getString(context, "is_tucao");
		// The tip is rebuilt only when the flag is still unset and a popup exists but is hidden,
		// which is the state onPause leaves behind after dismissing it.
		if(is_tucao==null){
			if(pop != null && !pop.isShowing()){
				pop = null;
				is_showtip = true;
				creatMakeTip(iv_share);	
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// When no popup exists yet, clearing is_showtip makes a creatMakeTip that runs while
		// paused, for example from a late tag response, build the popup without showing it.
		// onResume then finds it hidden and shows a new one.
		if(pop != null){
		  if(pop.isShowing()){
			 pop.dismiss();
		  }
		}else{
			is_showtip = false;
		}
	}
	void creatMakeTip(View v){
        Animation ani =  AnimationUtils.loadAnimation(context, R.anim.translate_top_iv_anim);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(params);
        iv.setPadding(0, 0, DensityUtil.dip2px(context, 20f), 0);
        iv.setImageResource(R.drawable.make_complaints_tip);
        iv.startAnimation(ani);
        // The popup is 50dp high and neither focusable nor outside-touchable, so touches on the
        // rest of the screen still reach the activity.
        pop = new PopupWindow(iv, LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, 50f), false);
        pop.setBackgroundDrawable(new BitmapDrawable()); 
        pop.setOutsideTouchable(false);  
        pop.setFocusable(false); 
        if(is_showtip){
            pop.showAsDropDown(v);	
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode: a result of 1 opens the upload screen and
		// any other result does nothing.
		if(resultCode == 1){
			uploadImageViewOnClick();
		}
	}
}
