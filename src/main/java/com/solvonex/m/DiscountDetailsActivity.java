/*
 * Shows one brand coupon, chosen by the "_id" extra of the starting intent, and lets a user claim
 * it with a phone number and a picture code. onCreateBody builds a Volley queue that keeps cookies
 * and posts the detail request. Its answer goes to initData, which fills the views, loads a
 * picture code, shows the download counters and, when a location fix exists, sorts the shops
 * nearest first. A claim runs as a fixed chain: tv_down_free, then requestCouponAuth, codeIsRigth,
 * creatRuleDialog and requestCoupon. The shared field info holds the loaded coupon, and the
 * counters change it in place.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.DiscountDetailsEntity;
import com.solvonex.m.entity.Distributer;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.utils.DensityUtil;
import com.solvonex.m.utils.MTextUtils;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.utils.UtilTools;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * @ClassName: DiscountDetailsActivity
 * @Description: 优惠卷下载页面
 * 
 */
public class DiscountDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_logo;
	private TextView tv_title;
	private TextView tv_sub_title;
	private TextView tv_price;
	private TextView tv_full_reduce;

	private TextView tv_rule_switch;
	private TextView tv_rule;

	private TextView tv_cpupon_use;// 优惠卷使用情况页面

	private TextView tv_shop_name;
	private TextView tv_shop_addre;
	private TextView tv_call;
	private TextView tv_more_shop;
	private TextView tv_nearest_shop_distance;// 距离最近店的距离

	private TextView tv_notice1;// 公告内容
	private TextView tv_notice2;// 公告内容
	private TextView tv_notice3;// 公告内容
	private TextView tv_map_addr;// 地图定位地址
	private TextView tv_use_rule;// 使用规则

	private TextView tv_down_again;// 再次下载

	private LinearLayout lin_call;
	private LinearLayout lin_more_shop;
	private LinearLayout lin_addr;// 地图定位地址父容器布局
	private ImageView iv_map;// 地图
	private ImageView iv_finish;// 售完标识
	private ImageView iv_auth_code;// 验证码图片

	private LinearLayout lin_down_code;

	private EditText et_auth_code;// 验证码编辑框
	private EditText et_phone_num;// 手机号编辑

	private ImageLoader mImageLoader;
	private TextView tv_down_free;
	private RequestQueue mQueue;
	private Context mContext = this;
	/**
	 * Set to true when any request starts and reset to false only when the detail request fails,
	 * so onRefresh repeats the detail request only after such a failure.
	 */
	protected boolean isLastRequest = false;
	/**
	 * Whether the rules panel is open; flipped on each tv_rule_switch click and passed to
	 * initRulesSwitch.
	 */
	private boolean isHsow = false;
	private ScrollView scrollview;// 优惠券详情滚动容器
	private ImageView view_header_share_image; // 分享图标
	/**
	 * Coupon loaded by the detail request; null until that answer arrives, and most click handlers
	 * read it without a check.
	 */
	private DiscountDetailsEntity.DiscountDetails.DiscountInfo info;
	protected List<DiscountDetailsEntity.DiscountDetails.DiscountInfo> disList;
	/**
	 * Coupon id from the starting intent; it is sent with the detail and download requests and put
	 * in the broadcast after a successful claim.
	 */
	private String _id;// 领取优惠券界面id
	/**
	 * Shop list handed to the shop list screen; after initDistance runs it is the same list object
	 * as info.distributers, sorted nearest first.
	 */
	private List<Distributer> distributers;
	/**
	 * Daemon timer that fetches a new picture code on a fixed period; cancelled in onDestroy.
	 */
	Timer timer;

	/**
	 * Period in milliseconds for the picture code refresh: 600000 ms is ten minutes.
	 */
	private final int ONE_MINUTE_TIME = 600000;

	/**
	 * Layout inflated for this screen.
	 */
	@Override
	public int contentViewID() {
		return R.layout.activity_discount_details;
	}

	/**
	 * Looks up every view once; the listeners and data steps that follow assume these fields are
	 * set.
	 */
	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("住趣会员品牌优惠券");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_sub_title = (TextView) findViewById(R.id.tv_sub_title);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_full_reduce = (TextView) findViewById(R.id.tv_full_reduce);

		tv_rule_switch = (TextView) findViewById(R.id.tv_rule_switch);
		tv_rule = (TextView) findViewById(R.id.tv_rule);

		tv_down_free = (TextView) findViewById(R.id.tv_down_free);
		tv_cpupon_use = (TextView) findViewById(R.id.tv_cpupon_use);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_addre = (TextView) findViewById(R.id.tv_shop_addre);
		tv_call = (TextView) findViewById(R.id.tv_call);
		tv_more_shop = (TextView) findViewById(R.id.tv_more_shop);
		tv_nearest_shop_distance = (TextView) findViewById(R.id.tv_nearest_shop_distance);

		tv_notice1 = (TextView) findViewById(R.id.tv_notice1);
		tv_notice2 = (TextView) findViewById(R.id.tv_notice2);
		tv_notice3 = (TextView) findViewById(R.id.tv_notice3);
		tv_map_addr = (TextView) findViewById(R.id.tv_map_addr);
		tv_use_rule = (TextView) findViewById(R.id.tv_use_rule);
		tv_down_again = (TextView) findViewById(R.id.tv_down_again);
		iv_finish = (ImageView) findViewById(R.id.iv_finish);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		view_header_share_image = (ImageView) findViewById(R.id.view_header_share_image);

		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_auth_code = (ImageView) findViewById(R.id.iv_auth_code);
		iv_map = (ImageView) findViewById(R.id.iv_map);
		lin_call = (LinearLayout) findViewById(R.id.lin_call);
		lin_more_shop = (LinearLayout) findViewById(R.id.lin_more_shop);
		lin_down_code = (LinearLayout) findViewById(R.id.lin_down_code);
		lin_addr = (LinearLayout) findViewById(R.id.lin_addr);

		scrollview = (ScrollView) findViewById(R.id.scrollview);

	}

	/**
	 * Registers this activity as the click handler for the fixed controls; the shop controls get
	 * their listeners later, in initDistanceList, and only when shops exist.
	 */
	@Override
	public void initListener() {

		tv_rule_switch.setOnClickListener(this);
		tv_down_free.setOnClickListener(this);
		tv_map_addr.setOnClickListener(this);
		tv_use_rule.setOnClickListener(this);
		tv_down_again.setOnClickListener(this);
		iv_auth_code.setOnClickListener(this);
		tv_notice2.setOnClickListener(this);
		tv_notice3.setOnClickListener(this);

		// et_auth_code获得焦点时，检查是否已填写手机号，并滚动到下载区域
		et_auth_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String code = et_phone_num.getText().toString().trim();
					if (code.length() <= 0) {
						ToastUtil.show(mContext, "请输入手机号！");
						et_phone_num.requestFocus();
					}
					// The scroll target is the current scroll offset plus the code row's screen y,
					// less 300 px, so the row ends up about 300 px below the screen top. For
					// example, a row at screen y 1200 with scrollY 500 scrolls to 1400. The scroll
					// still happens when focus was just sent back to the phone field.
					int[] location = new int[2];
					lin_down_code.getLocationOnScreen(location);
					scrollview.smoothScrollTo(0, location[1] - 300
							+ scrollview.getScrollY());
				}
			}

		});

	}

	/**
	 * Runs after the views and listeners are set up; it prefills the phone, starts the detail load
	 * and starts the picture code timer.
	 */
	@Override
	public void onCreateBody() {

		// Prefills the phone field from the logged-in user, if there is one; an empty mobile
		// leaves the field as it is.
		if (JApplication.userDataInfo != null) {
			String mobile = JApplication.userDataInfo.user_info.mobile;
			if (mobile.length() > 0) {
				et_phone_num.setText(mobile);
			}
		}

		view_header_share_image.setVisibility(View.VISIBLE);

		// Volley runs requests side by side (the logo and the picture code load together), so the
		// client needs a connection manager that several threads can share.
		DefaultHttpClient httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		// One cookie store for the whole queue, so a cookie set by any answer, such as the picture
		// code fetch, goes out with the later checkCode and Download posts.
		CookieStore cookieStore = new BasicCookieStore();
		httpclient.setCookieStore(cookieStore);
		HttpStack httpStack = new HttpClientStack(httpclient);

		mQueue = Volley.newRequestQueue(context, httpStack);
		Intent intent = getIntent();
		// The image loader is created only on this path, and initData, which uses it, is reached
		// only through the request started here.
		if (intent.hasExtra("_id")) {
			_id = intent.getStringExtra("_id");
			mImageLoader = new ImageLoader(mQueue, new BitmapCache());
			request(_id);
		}
		// The first run comes one full period after start, so the first picture code comes from
		// initData and not from the timer.
		timer = new Timer(true);
		timer.schedule(task, ONE_MINUTE_TIME, ONE_MINUTE_TIME);
		statisticsEvent("coupon_detail");

	}

	// 友盟统计事件
	 private void statisticsEvent(String id) {
		 MobclickAgent.onEvent(context, id);
	 }

	/**
	 * Fills the screen from the detail answer; the order matters because initDownLayout,
	 * initDownTimes and initDistanceList all read the info field set first.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initData(DiscountDetailsEntity.DiscountDetails data) {
		info = data.coupon_info;
		ImageLoader.ImageListener iv_head_listener = ImageLoader.getImageListener(iv_logo,
				R.drawable.def_bg, R.drawable.def_bg);
		mImageLoader.get(info.img, iv_head_listener);

		requestForAuthCode();// 请求验证码

		tv_title.setText(info.brand_name);
		tv_sub_title.setText(info.title);
		tv_full_reduce.setText(info.rules);
		// Appends to whatever text tv_price already has, then adds the unit with a 12-size font
		// span.
		tv_price.append(info.amount + "");
		MTextUtils.addFontSpan(tv_price, " 元", 12);
		tv_rule.setText(Html.fromHtml(info.description));

		tv_more_shop.setText("查看全部" + info.distributers.size() + "家店铺");

		// The first two notices are always read; the third is shown only when the list has more
		// than two entries.
		tv_notice1.setText(info.notice.get(0));
		tv_notice2.setText(info.notice.get(1));
		if (info.notice.size() > 2) {
			tv_notice3.setText(info.notice.get(2));
		}

		// Runs before the counters are drawn, so a coupon with useful 0 is greyed and its download
		// button loses its listener right away.
		initDownLayout();// 初始化下载按钮布局

		initDownTimes(false);// 优惠券下载次数处理
		initDistanceList();

		et_auth_code.setVisibility(View.VISIBLE);
		et_phone_num.setVisibility(View.VISIBLE);
	}

	/**
	 * @Title: initDownLayout
	 * @Description: 优惠券售完时处理界面数据显示
	 * @return void 返回类型
	 */
	private void initDownLayout() {

		// useful is the remaining count; at 0 the price turns grey, the download button stops
		// taking clicks, the sold-out mark appears and both buttons read as coming soon.
		// tv_down_again keeps its listener and still scrolls.
		if (info.useful == 0) {

			tv_price.setTextColor(getResources().getColor(R.color.gray));
			tv_down_free.setOnClickListener(null);
			iv_finish.setVisibility(View.VISIBLE);
			initNoDiscoupon(tv_down_free);
			initNoDiscoupon(tv_down_again);
		}
	}

	/**
	 * @Title: initDistanceList
	 * @Description: 店铺位置择优选择入口，以及最近的一家店面的电话、名称、位置显示方法入口
	 * @return void 返回类型
	 */
	private void initDistanceList() {
		// With no shops, no shop listeners are set and the shop name, address and phone views stay
		// unfilled.
		if (info.distributers.size() > 0) {

			tv_more_shop.setOnClickListener(this);// 查看全部店铺
			lin_call.setOnClickListener(this);
			lin_more_shop.setOnClickListener(this);
			// Without a location fix the list is kept in server order, and the nearest-shop views
			// are not filled, because only initDistance fills them.
			if (JApplication.aMapLocation != null) {
				initDistance(info.distributers);
			} else {
				distributers = info.distributers;
			}
		}
	}

	/**
	 * @Title: initDownTimes
	 * @Description: 初始化号卡下载次数动态显示方法
	 * @param isAdd
	 * @return void 返回类型
	 */
	private void initDownTimes(boolean isAdd) {
		// With isAdd true, the counts that arrive as numeric strings are parsed, raised by one and
		// stored back, and useful drops by one. For example, daily_downloads "3" becomes "4",
		// downloads "120" becomes "121" and useful 10 becomes 9. A string that is not numeric
		// throws NumberFormatException here.
		if (isAdd) {
			info.daily_downloads = String.valueOf(Integer
					.valueOf(info.daily_downloads) + 1);
			info.downloads = String.valueOf(Integer.valueOf(info.downloads) + 1);
			info.useful--;
		}
		// Rebuilds the whole counter text from empty: daily count over daily limit in a large
		// span, then today's downloads and remaining count in red, then totals for downloads and
		// views in a style span.
		tv_cpupon_use.setText("");
		MTextUtils.addFontSpan(tv_cpupon_use, info.daily_downloads + "/"
				+ info.daily_limit, 23);
		tv_cpupon_use.append(" 张\n今日已下载 ");
		MTextUtils.addForeColorSpan(mContext, tv_cpupon_use,
				info.daily_downloads, R.color.red);

		tv_cpupon_use.append(" 张，剩余 ");
		MTextUtils.addForeColorSpan(mContext, tv_cpupon_use, info.useful + "",
				R.color.red);
		tv_cpupon_use.append(" 张\n累计下载 ");
		MTextUtils.addStyleSpan(tv_cpupon_use, String.valueOf(info.downloads));
		tv_cpupon_use.append(" 次           累计浏览 ");
		MTextUtils.addStyleSpan(tv_cpupon_use, String.valueOf(info.views));
		tv_cpupon_use.append(" 次");
	}

	/**
	 * @Title: initNoDiscoupon
	 * @Description: 优惠券售完时的相关初始化编辑
	 * @return void 返回类型
	 */
	private void initNoDiscoupon(TextView tv) {
		// Padding is converted from 10 and 25 dp to pixels so the sold-out border looks the same
		// on every screen density.
		int padTB = DensityUtil.dip2px(context, 10);
		int padLR = DensityUtil.dip2px(context, 25);
		tv.setBackgroundResource(R.drawable.dis_finish_border);
		tv.setTextColor(getResources().getColor(R.color.gray));
		tv.setPadding(padLR, padTB, padLR, padTB);
		tv.setText("敬请期待");
	}

	/**
	 * @Title: requestForAuthCode
	 * @Description: 请求验证码入口
	 * @return void 返回类型
	 */
	private void requestForAuthCode() {
		// Every picture code fetch, whether it comes from a tap, a retry or the timer, first goes
		// through the one-second rate counter.
		requestTimes();
		String url = "http://g.coupons.example/brand/coupon/getCode";
		// Passing 0, 0 as the maximum width and height asks Volley to keep the image at its full
		// decoded size; on failure the default image is shown so the old code is no longer
		// visible.
		ImageRequest request = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						iv_auth_code.setImageBitmap(bitmap);
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						iv_auth_code.setImageResource(R.drawable.def_bg);
					}
				});
		mQueue.add(request);
	}

	/**
	 * @Title: initDistance
	 * @Description: 初始化与商店的距离详情
	 * @param dblist
	 *            商店集合
	 * @return void 返回类型
	 */
	private void initDistance(List<Distributer> dblist) {
		// Keeps a reference to the same list, so the swaps below reorder info.distributers too,
		// and later get(0) calls return the nearest shop.
		distributers = dblist;
		int buterSize = distributers.size();
		double latitude = JApplication.aMapLocation.getLatitude();// 获取纬度
		double longitude = JApplication.aMapLocation.getLongitude();// 获取经度
		// Only an exact 0,0 fix counts as no location; then distances are neither computed nor
		// sorted, but the first shop is still shown.
		if (latitude != 0 || longitude != 0) {
			LatLng myposi = new LatLng(latitude, longitude);// 两个坐标转成latLng格式之后进行计算
			// The caller makes sure the list is not empty, so the else branch only has to handle
			// exactly one shop.
			if (buterSize > 1) {
				// Bubble sort by straight-line distance from the user. Each comparison works out
				// both distances again and stores the formatted text on each shop, so every shop
				// ends up with a distance label. The cost is quadratic in the number of shops.
				for (int i = 0; i < buterSize; i++) {// 冒泡选择法
					for (int j = 0; j < (buterSize - 1 - i); j++) {
						Distributer buterj = distributers.get(j);
						LatLng latLngj = new LatLng(
								Double.valueOf(buterj.latitude),
								Double.valueOf(buterj.longitude));
						float disj = AMapUtils.calculateLineDistance(myposi,
								latLngj);
						// The label is stored on the Distributer object itself, so it moves with
						// the shop when the two are swapped.
						buterj.distance = initDistanceUnit(disj);

						Distributer buterjad1 = distributers.get(j + 1);
						LatLng latLngad1 = new LatLng(
								Double.valueOf(buterjad1.latitude),
								Double.valueOf(buterjad1.longitude));
						float disjad1 = AMapUtils.calculateLineDistance(
								myposi, latLngad1);
						buterjad1.distance = initDistanceUnit(disjad1);

						// Only a strictly larger distance swaps, so shops at equal distance keep
						// their server order.
						if (disj > disjad1) {
							distributers.set(j, buterjad1);
							distributers.set((j + 1), buterj);
						}
					}
				}
			} else {
				Distributer buterj = distributers.get(0);
				LatLng latLngj = new LatLng(Double.valueOf(buterj.latitude),
						Double.valueOf(buterj.longitude));
				float disj = AMapUtils.calculateLineDistance(myposi, latLngj);
				buterj.distance = initDistanceUnit(disj);
			}
		}
		// After the sort, index 0 is the nearest shop; its phone, name, address and distance label
		// fill the header row that lin_call dials.
		Distributer buter = info.distributers.get(0);
		tv_call.setText(buter.tel);
		tv_shop_name.setText(buter.name);
		tv_shop_addre.setText(buter.address);
		if (buter.distance != null) {
			tv_nearest_shop_distance.setText(" " + buter.distance);
		}
	}

	/**
	 * @Title: initDistanceUnit
	 * @Description: 从米自动转换米或者千米
	 * @param distan
	 *            原来的米值
	 * @return String 带千米或者米的字符串
	 */
	@SuppressLint("NewApi")
	private String initDistanceUnit(float distan) {

		// Distances over 1000 m are divided by 1000 and rounded half up to one decimal with
		// grouping, for example 1534.2 becomes "1.5km". Shorter distances are the raw float plus
		// "m", for example "850.5m". Exactly 1000 gives "1000.0m".
		DecimalFormat f = new DecimalFormat("#,##0.0");
		f.setRoundingMode(RoundingMode.HALF_UP);
		return distan > 1000 ? f.format(distan / 1000) + "km" : distan + "m";
	}

	/**
	 * @Description:请求优惠券详情并显示
	 * */
	void request(String id) {
		// Marks a load as in progress so onRefresh won't start a second one.
		isLastRequest = true;
		String url = "http://g.coupons.example/brand/ajaxcoupon/detail";
		HashMap<String, String> headers = new HashMap<String, String>();
		// The coupon id goes to FastJsonRequest in the map that it takes as headers.
		headers.put("id", id);
		FastJsonRequest<DiscountDetailsEntity> fastJson = new FastJsonRequest<DiscountDetailsEntity>(
				Request.Method.POST, url, DiscountDetailsEntity.class, headers,
				new com.android.volley.Response.Listener<DiscountDetailsEntity>() {
					@Override
					public void onResponse(DiscountDetailsEntity response) {
						// Clears the loading state before filling views; initData assumes
						// response.data and its coupon_info are present.
						loadComplete();
						initData(response.data);
					}
				},
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						arg0.printStackTrace();
						// Clearing the flag is what lets the next onRefresh retry the detail
						// request.
						isLastRequest = false;
						loadError();
					}
				});
		mQueue.add(fastJson);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Refresh repeats the detail request only when the last detail load failed.
		if (!isLastRequest) {
			request(_id);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Description: 展开合并使用规则按钮控制
	 */
	@SuppressLint("NewApi")
	private void initRulesSwitch(boolean isShow) {
		// The open state uses the fold icon and shows the rules text; the closed state uses the
		// unfold icon and hides it with GONE so it takes no space.
		int resId;
		if (isShow) {
			resId = R.drawable.coupon_details_rules_fold_icon;
			tv_rule_switch.setText("点击收起使用规则");
			tv_rule.setVisibility(View.VISIBLE);
		} else {
			resId = R.drawable.coupon_details_rules_unfold_icon;
			tv_rule_switch.setText("点击查看使用规则");
			tv_rule.setVisibility(View.GONE);
		}
		Drawable drawableRight = mContext.getResources().getDrawable(resId);
		tv_rule_switch.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawableRight, null);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Shared by the scroll cases, which all use the same rule: target screen y plus current
		// scroll offset, less 300 px.
		int[] location;
		switch (v.getId()) {
		case R.id.tv_notice3:
			statisticsEvent("coupon_telephone_market");
			break;
		case R.id.tv_notice2:
			statisticsEvent("coupon_telephone_solvonex");
			break;
		case R.id.tv_map_addr:// 定位到定位地点按钮
			// Scrolls the map address section into view.
			location = new int[2];
			lin_addr.getLocationOnScreen(location);
			scrollview.smoothScrollTo(0, location[1] - 300
					+ scrollview.getScrollY());
			break;
		case R.id.tv_use_rule:// 定位到结束线
			initRulesSwitch(true);
			location = new int[2];
			iv_finish.getLocationOnScreen(location);
			scrollview.smoothScrollTo(0, location[1] - 300
					+ scrollview.getScrollY());
			break;
		case R.id.tv_down_again:// 定位到下载按钮
			location = new int[2];
			lin_down_code.getLocationOnScreen(location);
			scrollview.smoothScrollTo(0, location[1] - 300
					+ scrollview.getScrollY());
			break;
		case R.id.tv_rule_switch:// 使用规则展开与合并
			// Flips the open state and redraws the rules switch to match.
			isHsow = isHsow ? false : true;
			initRulesSwitch(isHsow);
			break;
		case R.id.iv_auth_code:// 重新获取验证码
			requestForAuthCode();
			break;
		case R.id.tv_down_free:// 免费获取
			// With no logged-in user, opens the login dialog with request code 1 and stops there;
			// the claim chain starts only for a logged-in user.
			if (JApplication.userDataInfo == null) {
				Intent intent = new Intent(context, LoginDialogActivity.class);
				intent.putExtra("show_tv", "还不是住趣会员，请先手机号注册哦~");
				startActivityForResult(intent, 1);
			} else {
				// The typed code is trimmed before it is checked on the server; the phone number
				// is read later, in codeIsRigth.
				String code = et_auth_code.getText().toString().trim();
				requestCouponAuth(code);// 验证码验证，并开启请求优惠券主要信息
			}
			break;
		case R.id.lin_more_shop:// 更多店铺显示列表
			changeToShopLis();
			break;
		case R.id.lin_call:// 拨打电话
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call;
			// the number is the first shop's, which is the nearest when a location fix was
			// available.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ info.distributers.get(0).tel));
			mContext.startActivity(intent);
			break;
		case R.id.tv_more_shop:// 更多店铺显示列表
			changeToShopLis();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Stops the refresh timer, and then the queue, so neither runs after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		// Stops the queue's worker threads; this assumes onCreateBody created mQueue.
		mQueue.stop();
		super.onDestroy();
	}

	/**
	 * @Title: changeToShopLis
	 * @Description: 跳到全部店铺显示列表
	 * @return void 返回类型
	 */
	private void changeToShopLis() {
		Intent intent = new Intent(mContext, DiscountShopListActivity.class);
		// The list is passed whole as a Serializable extra, in whatever order initDistance left
		// it.
		intent.putExtra("distributers", (Serializable) distributers);
		intent.putExtra("name", info.brand_name);
		startActivity(intent);
	}

	/**
	 * @Title: requestCoupon
	 * @Description: 领取优惠券（提交最终信息）
	 * @param id
	 *            优惠券id
	 * @param mobile
	 *            手机号
	 * @param code
	 *            输入的验证码
	 * @return void 返回类型
	 */
	void requestCoupon(final String id, final String mobile, final String code) {
		// The final claim post sends the coupon id, the phone and the picture code.
		isLastRequest = true;
		String url = "http://g.coupons.example/brand/coupon/Download";
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("id", id);
		headers.put("mobile", mobile);
		headers.put("code", code);
		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(
				Request.Method.POST, url, NBaseEntity.class, headers,
				new com.android.volley.Response.Listener<NBaseEntity>() {
					@Override
					public void onResponse(NBaseEntity response) {
						// errno 0 is success: the confirm dialog opens, the counters go up by one
						// and the code field is cleared for a new code. errno 1 shows the server's
						// message. Any other errno shows nothing.
						if (response.errno == 0) {
							sendSuccessDialog(null, null);
							initDownTimes(true);// 更新下载次数
							et_auth_code.setText("");// 清空验证码
							et_auth_code.requestFocus();// 重置焦点
							statisticsEvent("coupon_download_success");
						} else if (response.errno == 1) {
							UtilTools.sendErrorDialog(mContext,
									response.errmsg, R.string.str_know);
							statisticsEvent("coupon_download_failure");
						}
						// A new picture code is fetched after every answer, success or not.
						requestForAuthCode();
					}
				},
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						arg0.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * @Title: requestCouponAuth
	 * @Description: 优惠券验证码验证，未通过时刷新验证码，通过后进入领取流程
	 * @param code
	 *            要验证的验证码
	 * @return void 返回类型
	 */
	void requestCouponAuth(final String code) {
		// Checks the picture code alone, before any stock, city or phone checks.
		isLastRequest = true;
		String url = "http://g.coupons.example/brand/coupon/checkCode";
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("code", code);
		FastJsonRequest<NBaseEntity> fastJson = new FastJsonRequest<NBaseEntity>(
				Request.Method.POST, url, NBaseEntity.class, headers,
				new com.android.volley.Response.Listener<NBaseEntity>() {
					@Override
					public void onResponse(NBaseEntity response) {
						// Only errno 1 counts as a wrong code; it gets a toast, a new picture code
						// and focus back on the code field.
						if (response.errno == 1) {
							ToastUtil.show(mContext, "验证码错误！");
							requestForAuthCode();
							et_auth_code.requestFocus();
						} else {
							// Every other errno counts as a correct code and moves on to the city
							// and stock checks.
							codeIsRigth(code);
						}
					}

				},
				new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						arg0.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * @Title: codeIsRigth
	 * @Description: 验证码验证通过后的处理
	 * @param code
	 * @return void 返回类型
	 */
	private void codeIsRigth(String code) {
		// Continues only when there is no location fix or the fix's city code equals "010"; any
		// other city gets a notice dialog and the claim stops.
		if (JApplication.aMapLocation == null
				|| JApplication.aMapLocation.getCityCode().equals("010")) {

			String mobile = et_phone_num.getText().toString().trim();

			// A remaining count of 0 blocks the rules dialog with a sold-out toast.
			if (info.useful != 0) {
				creatRuleDialog(_id, mobile, code);
			} else {
				ToastUtil.show(mContext, "今天已售罄，明天再来哦~");
			}
		} else {
			String title = "温馨提示";
			String content = "非常抱歉，该优惠券目前不支持您所在的城市的下载，敬请期待！谢谢~";
			sendSuccessDialog(title, content);
		}
	}

	/**
	 * @Title: creatRuleDialog
	 * @Description: 编写优惠券使用规则。点击同意后，发送真正的下载信息
	 * @param id
	 *            优惠券id
	 * @param mobile
	 *            手机号
	 * @param code
	 *            验证码
	 * @return void 返回类型
	 */
	@SuppressLint("NewApi")
	private void creatRuleDialog(final String id, final String mobile,
			final String code) {
		// The input checks run in order and each one stops the method. An empty id returns with no
		// message; a code that is not exactly 4 characters, or a phone number that
		// UtilTools.isMobileNO rejects, shows a toast.
		if (id.length() == 0) {
			return;
		} else if (code.length() != 4) {
			ToastUtil.show(mContext, "请正确输入验证码！");
			return;
		} else if (!UtilTools.isMobileNO(mobile)) {
			ToastUtil.show(mContext, "请正确输入手机号！");
			return;
		}

		View v = View.inflate(context, R.layout.dialog_rule, null);
		final Dialog dialog = new Dialog(context, R.style.myDialog);

		dialog.getWindow().setBackgroundDrawableResource(
				R.color.transparent_color);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(v);

		// The dialog width is the display width less 100 px, and its height fits the content.
		dialog.getWindow().setLayout(JApplication.displayWidth - 100,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();

		final TextView tv_dialog_down = (TextView) v
				.findViewById(R.id.tv_dialog_down);

		final CheckBox cb_dia = (CheckBox) v.findViewById(R.id.cb_dia);
		TextView tv_dia_rule = (TextView) v.findViewById(R.id.tv_dia_rule);
		tv_dia_rule.setText(Html.fromHtml(info.description));
		// The agree button is dimmed to 0.4 alpha while the checkbox is unchecked, as a sign that
		// it needs the box ticked first.
		cb_dia.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tv_dialog_down.setAlpha(1F);
				} else {
					tv_dialog_down.setAlpha(0.4F);
				}
			}
		});
		tv_dialog_down.setOnClickListener(new View.OnClickListener() {// 同意按钮

					@Override
					public void onClick(View v) {
						// The download request goes out only when the box is ticked; otherwise the
						// checkbox shakes and the dialog stays open.
						if (cb_dia.isChecked()) {
							requestCoupon(id, mobile, code);
							dialog.cancel();
						} else {
							Animation shake = AnimationUtils.loadAnimation(
									mContext, R.anim.shake);
							cb_dia.startAnimation(shake);
						}
					}
				});
		v.findViewById(R.id.tv_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		});
		// Returning false leaves every key, back included, to the dialog's default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * @Title: sendSuccessDialog
	 * @Description: 成功领取优惠券后的提示
	 * @return void 返回类型
	 */
	private void sendSuccessDialog(String title, String content) {
		// Used in two modes. With both title and content null it confirms a claim and keeps the
		// layout's default text; with both set it shows that notice instead.
		final Dialog dialog = new Dialog(mContext);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		dialog.setContentView(R.layout.dialog_send_message);
		// Text is replaced only when both title and content are given.
		if (title != null && content != null) {
			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
			tv_title.setText(title);
			TextView tv_content = (TextView) dialog
					.findViewById(R.id.tv_dia_rule);
			tv_content.setText(content);
		}
		dialog.findViewById(R.id.tv_dialog_down).setOnClickListener(
				new View.OnClickListener() {// 确定按钮
					@Override
					public void onClick(View v) {
						// Only in the confirm mode does OK reapply the sold-out layout, in case
						// this claim took the last coupon, and broadcast the id, remaining count
						// and total downloads under "RECEIVER_DISCOUPON_NUM".
						if (title == null && content == null) {
							initDownLayout();
							Intent intent = new Intent(
									"RECEIVER_DISCOUPON_NUM");
							intent.putExtra("_id", _id);
							intent.putExtra("disnum", info.useful);
							intent.putExtra("downloads", info.downloads);
							sendBroadcast(intent);
						}
						dialog.cancel();
					}
				});
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Sets the dialog width to 95% of the display width; the height stays as the window's
		// attributes already give it.
		p.width = (int) (JApplication.displayWidth * 0.95);
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	/**
	 * @Title: onClickShare
	 * @Description: 分享的点击事件
	 * @param v
	 *            视图
	 * @return void 返回类型
	 */
	public void onClickShare(View v) {
		// Does nothing until the coupon detail has loaded into info; the shared link is built from
		// info.id.
		if (info != null) {
			statisticsEvent("coupen_share");
			String url = "http://g.coupons.example/brand/wapcoupon/detail?id="
					+ info.id;
			String text = "我在#住趣家居#发现了一张超值住趣会员品牌优惠券，快去免费下载，享受超多优惠~~" + url;
			ShareUtil.showShare(context, text, url, R.drawable.share_icon);
		}
	}

	/**
	 * Runs on the Timer's background thread and calls requestForAuthCode from there.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			requestForAuthCode();
		}
	};
	/**
	 * Number of extra calls counted inside the current one-second window.
	 */
	private int time = 0;
	/**
	 * Start time, in milliseconds, of the current counting window.
	 */
	private long exitTime = 0;

	// 一秒内连续请求计数，达到5次时提示操作太频繁
	public void requestTimes() {
		// The window is fixed from its first call, not sliding. A call more than 1000 ms after the
		// window start opens a new window and sets the count to 0; any other call adds one. For
		// example, calls at 0, 200, 400, 600, 800 and 900 ms reach 5 at 900 and show the warning.
		if ((System.currentTimeMillis() - exitTime) > 1000) {
			exitTime = System.currentTimeMillis();
			time = 0;
		} else {
			// The warning appears only when the count equals 5, so later calls in the same window
			// raise no second dialog.
			time++;
			if (time == 5) {
				UtilTools.sendErrorDialog(mContext,
						"您操作太频繁，请稍后再试", R.string.str_know);
			}
		}
	}

}
