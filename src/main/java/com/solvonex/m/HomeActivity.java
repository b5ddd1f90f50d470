/*
 * Builds a home screen from one network request whose payload fills three lists: an auto-scrolling
 * banner, shared-experience cards and featured-goods cards. onCreateBody creates the bitmap cache,
 * the Volley queue and the image loader before it calls request(), so all three exist when the
 * response arrives. initData copies the lists into fields, and the three builders then read those
 * fields. Swipe-to-refresh runs the same request again, and both the success path and the error
 * path stop the spinner. A separate update check, started in initView, can show a banner that
 * downloads a newer version.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.solvonex.m.adapter.ImageAdapter;
import com.solvonex.m.entity.ADInfo;
import com.solvonex.m.entity.CollectInfo;
import com.solvonex.m.entity.GoodInfo;
import com.solvonex.m.entity.HomeEntity;
import com.solvonex.m.entity.HomeInfo;
import com.solvonex.m.entity.TagInfo;
import com.solvonex.m.entity.ThumbInfo;
import com.solvonex.m.utils.ExitUtil;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.SharedPrefenceUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.volley.ImageLoader;
import com.solvonex.m.widget.CircleFlowIndicator;
import com.solvonex.m.widget.ViewFlow;

import java.util.List;

/**
 * 首页
 */
@Deprecated
@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	// 用户体会分享
	private LinearLayout exLL;

	/**
	 * Clickable "more" rows: expMore switches tab and broadcasts, and comdtyMore opens the
	 * featured list.
	 */
	private View expMore, comdtyMore;
	// 小编精选商品
	private LinearLayout commodityLL;
	private Context mContext = this;
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private ImageAdapter imageAdapter;
	protected List<ADInfo> adList;
	protected List<CollectInfo> collectList;
	protected List<GoodInfo> goodList;

	/**
	 * Bitmap cache bounded in bytes and handed only to the banner adapter; card images go through
	 * mImageLoader instead.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	// 网络请求队列
	private RequestQueue mQueue;
	// 图片加载器
	private ImageLoader mImageLoader;
	private LayoutInflater inflater;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Preference key under which the last successful home payload is stored as a JSON string.
	 */
	private final String HOMEDATA = "home_data";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public int contentViewID() {
		return R.layout.activity_main;
	}

	@Override
	public void initView() {
		titleText.setText(R.string.tab_home);
		exLL = (LinearLayout) findViewById(R.id.home_ex_recommend_ll);
		expMore = findViewById(R.id.home_ex_more_ll);
		comdtyMore = findViewById(R.id.home_commodity_more_ll);
		commodityLL = (LinearLayout) findViewById(R.id.home_commodity_recommend_ll);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		inflater = LayoutInflater.from(mContext);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		// Pulling down calls this class's onRefresh, which only calls request() again.
		swipeLayout.setOnRefreshListener(this);

		swipeLayout.setColorScheme(R.color.holo_red_light,
				R.color.holo_green_light, R.color.holo_blue_bright,
				R.color.holo_orange_light);

		// Turning off the library's own popup leaves the listener below as the only place an
		// update is shown.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// A null updateInfo skips every status, so even the time-out toast appears only
				// when a response object came back.
				if(updateInfo != null) {
					TextView updateText = (TextView) findViewById(R.id.update_text_view);
					final LinearLayout updateLin = (LinearLayout) findViewById(R.id.update_lin_view);
					switch (updateStatus) {
					// Statuses 0 and 2 are handled the same way: the banner shows the new version
					// and a tap hides it and starts the download. Any other status is ignored.
					case 0: // has update
						updateLin.setVisibility(View.VISIBLE);
						updateText.setText("  亲,请更新至最新版本v"+updateInfo.version);
						updateLin.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateLin.setVisibility(View.GONE);
								UmengUpdateAgent.startDownload(context, updateInfo);
							}
						});
						break;
					case 2: // none wifi
						updateLin.setVisibility(View.VISIBLE);
						updateText.setText("  亲,请更新至最新版本v"+updateInfo.version);
						updateLin.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateLin.setVisibility(View.GONE);
								UmengUpdateAgent.startDownload(context, updateInfo);
							}
						});
						
						break;
					case 3: // time out
						Toast.makeText(context, "检查更新超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
			}
		});
		// Called after the listener is set, so the listener is already in place when a result
		// comes back.
		UmengUpdateAgent.update(this);
	}

	@Override
	public void initListener() {
		expMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to another tab through changeTab, then broadcasts this action so that
				// screen can react.
				changeTab(1, 1);
				sendBroadcast(new Intent("com.solvonex.m.ExpSharingAcitivty"));
			}
		});

		comdtyMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FeaturedActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreateBody() {
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// The memory class is in megabytes, so the cache gets one eighth of it in bytes. For
		// example, 64 gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are weighed by their real byte count, so the capacity above is a byte
				// budget, not an entry count.
				return bitmap.getByteCount();
			}
		};

		// The queue must exist before the image loader wraps it and before request() adds to it.
		mQueue = Volley.newRequestQueue(mContext);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		request();
		addActivity(this);
	}

	void initAD() {
		imageAdapter = new ImageAdapter(this, adList, mMemoryCache, mQueue);
		viewFlow.setAdapter(imageAdapter);
		// The side buffer is set to the number of banner images.
		viewFlow.setmSideBuffer(adList.size()); // 实际图片张数，
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(2000);
		viewFlow.setSelection(3000); // 设置初始位置
		// Called last, so the timer starts only after the adapter, indicator, interval and start
		// position are set.
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	/** 初始化Collect 列表 */
	void initCollectList() {
		// The old cards are cleared first, so a refresh replaces the list instead of appending to
		// it.
		exLL.removeAllViews();
		for (final CollectInfo ci : collectList) {
			View exItem = inflater
					.inflate(R.layout.home_experience_item, null);
			TextView exTitle = (TextView) exItem
					.findViewById(R.id.home_ex_title_tv);
			LinearLayout exTagLL = (LinearLayout) exItem
					.findViewById(R.id.home_ex_tag_ll);
			LinearLayout exPictureLL = (LinearLayout) exItem
					.findViewById(R.id.home_ex_picture_list_ll);
			ImageView exUersAvatarIV = (ImageView) exItem
					.findViewById(R.id.home_ex_uers_avatar_iv);
			TextView exUersNameTV = (TextView) exItem
					.findViewById(R.id.home_ex_uers_name_tv);
			TextView exUersRoleNameTV = (TextView) exItem
					.findViewById(R.id.home_ex_uers_role_name_tv);
			TextView exCommentNumIV = (TextView) exItem
					.findViewById(R.id.home_ex_comment_num_tv);
			TextView exLikeNumIV = (TextView) exItem
					.findViewById(R.id.home_ex_like_num_tv);
			TextView exLookNumIV = (TextView) exItem
					.findViewById(R.id.home_ex_look_num_tv);

			exTitle.setText(ci.title);

			// def_bg is used both while the avatar loads and if it fails to load.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					exUersAvatarIV, R.drawable.def_bg, R.drawable.def_bg);
			mImageLoader.get(ci.userinfo.avatar, listener);
			exUersNameTV.setText(ci.userinfo.nick);
			exUersRoleNameTV.setText(ci.userinfo.role_name);
			exCommentNumIV.setText(ci.cmt_num);
			exLikeNumIV.setText(ci.like_num);
			exLookNumIV.setText(ci.viewCount);
			// Each tag becomes a single-line, fixed-size TextView with a "#" prefix. Margins and
			// padding are raw pixel values.
			for (TagInfo ti : ci.tags) {
				TextView tagTV = new TextView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 5, 0);
				tagTV.setLayoutParams(lp);
				tagTV.setMaxLines(1);
				tagTV.setPadding(15, 0, 15, 0);
				tagTV.setWidth((int) getResources().getDimension(
						R.dimen.tag_width));
				tagTV.setHeight((int) getResources().getDimension(
						R.dimen.tag_height));
				tagTV.setTextColor(getResources().getColor(R.color.tag_text));
				tagTV.setText("#" + ti.tagname);
				tagTV.setGravity(Gravity.CENTER);
				tagTV.setBackgroundResource(R.drawable.xiankuang1);
				exTagLL.addView(tagTV);
			}
			// i picks the i-th picture view for the i-th thumbnail.
			int i = 0;
			for (ThumbInfo ti : ci.thumbs) {
				// The view id is found by adding i to the first picture id, so this relies on the
				// picture ids being consecutive. It also relies on the layout having at least as
				// many picture views as the thumbnails that arrive.
				ImageView iv = (ImageView) exPictureLL
						.findViewById(R.id.home_ex_picture_iv0 + i);
				NetImageUtil.fitViewForDisplayPart(iv, 180, 210, 3);
				listener = ImageLoader.getImageListener(iv, R.drawable.def_bg,
						R.drawable.def_bg);
				// Thumbnail URLs are built from each image's md5 and extension at the home
				// thumbnail size.
				String url = NetImageUtil.createThb2Url(ti.img_md5, ti.ext,
						NetImageUtil.HOME_EX_THUMB_MEASURE);
				mImageLoader.get(url, listener);
				i++;
			}

			// A tap on the whole card opens the experience detail screen with the full
			// CollectInfo.
			exItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ExperienceViewActivity.class);
					intent.putExtra("collect_info", ci);
					mContext.startActivity(intent);
				}
			});

			// The avatar, nick and role name all open the same personal-center screen for the
			// card's user.
			exUersAvatarIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							NewPerCenterActivity.class);
					intent.putExtra("user_info", ci.userinfo);
					mContext.startActivity(intent);
				}
			});

			exUersNameTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							NewPerCenterActivity.class);
					intent.putExtra("user_info", ci.userinfo);
					mContext.startActivity(intent);
				}
			});
			
			exUersRoleNameTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							NewPerCenterActivity.class);
					intent.putExtra("user_info", ci.userinfo);
					mContext.startActivity(intent);
				}
			});

			exLL.addView(exItem);
		}
	}

	/** 初始化Good 列表 */
	void initGoodList() {
		// The old goods cards are cleared first for the same reason as in the experience list.
		commodityLL.removeAllViews();
		for (final GoodInfo gi : goodList) {
			View comItem = inflater.inflate(R.layout.home_commodity_item, null);
			LinearLayout comPictureListLL = (LinearLayout) comItem
					.findViewById(R.id.home_com_picture_list_ll);
			TextView comTitleTv = (TextView) comItem
					.findViewById(R.id.home_com_title_tv);
			TextView comContentTv = (TextView) comItem
					.findViewById(R.id.home_com_content_tv);
			TextView exCommentNumIV = (TextView) comItem
					.findViewById(R.id.home_com_comment_num_tv);
			TextView exLikeNumIV = (TextView) comItem
					.findViewById(R.id.home_com_like_num_tv);
			TextView exLookNumIV = (TextView) comItem
					.findViewById(R.id.home_com_look_num_tv);
			comTitleTv.setText(gi.title);
			comContentTv.setText(gi.brief);
			exCommentNumIV.setText(gi.cmt_num);
			exLikeNumIV.setText(gi.like_num);
			exLookNumIV.setText(gi.viewCount);

			int i = 0;
			// Goods image entries are used directly as URLs, unlike the experience thumbnails,
			// which are built from md5 and extension.
			for (String url : gi.star_items) {
				ImageView iv = (ImageView) comPictureListLL
						.findViewById(R.id.home_com_item_id0 + i);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
						R.drawable.def_bg, R.drawable.def_bg);
				mImageLoader.get(url, listener);
				i++;
			}
			comItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(context, GoodListViewActivity.class);
					// The GoodInfo is passed under the extra key "collect_info".
					in.putExtra("collect_info", gi);
					startActivity(in);
				}
			});
			commodityLL.addView(comItem);
		}
	}

	/**
	 * Copies the payload's lists into fields before building, because the three builders read the
	 * fields, not hi.
	 */
	private void initData(HomeInfo hi) {
		adList = hi.big_img_list;
		collectList = hi.collect_list;
		goodList = hi.goods_list;

		initAD();
		initCollectList();
		initGoodList();
		// The loading state and the spinner end only after all three sections are built.
		loadComplete();
		swipeLayout.setRefreshing(false);
	}

	private void request() {
		FastJsonRequest<HomeEntity> fastJson = new FastJsonRequest<HomeEntity>(
				"http://api.m.homeapp.example/api/home",
				HomeEntity.class, new Response.Listener<HomeEntity>() {
					@Override
					public void onResponse(HomeEntity response) {
						// Only the data part of the response is rendered and stored.
						HomeInfo hi = response.data;
						initData(hi);
						// The payload is saved after rendering, so nothing is stored if initData
						// throws.
						SharedPrefenceUtil.insertString(context, HOMEDATA, JSON.toJSONString(hi));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the previously built sections stay as they were, and only the
						// loading state and spinner end.
						error.printStackTrace();
						loadComplete();
						swipeLayout.setRefreshing(false);
					}
				});
		mQueue.add(fastJson);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to ExitUtil, so the default behaviour of finishing this
		// activity does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			ExitUtil.ExitApp(context);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRefresh() {
		request();
	}
}
