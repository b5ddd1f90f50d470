/*
 * Shows one shop's details screen: it reads the shop id from the launching intent, asks the server
 * for the shop details and fills the header, tags, photo and product grids from the reply. Once
 * the details arrive it makes a second request for the users who collected the shop, and the same
 * request runs again after each successful collect or uncollect. All requests go through one
 * Volley queue owned by the activity, and the click handlers open maps, the dialer, photo and
 * product lists, or chat. Almost every action reads the storeDetai and shop fields, which stay
 * null until the detail reply arrives, so the handlers check them first.
 */
package com.solvonex.m;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.solvonex.im.Output;
import com.solvonex.im.SendActivity;
import com.solvonex.im.entity.MessageEntity;
import com.solvonex.im.view.CircleImageView;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.ArticleInfo;
import com.solvonex.m.entity.NBaseEntity;
import com.solvonex.m.entity.NGetPrivateEntity;
import com.solvonex.m.entity.NewStoreDetaiItemList;
import com.solvonex.m.entity.NewStoreInfoEntity;
import com.solvonex.m.entity.PhotoData;
import com.solvonex.m.entity.PicUrlInfo;
import com.solvonex.m.entity.ShopInfo;
import com.solvonex.m.entity.ShopPrivateInfo;
import com.solvonex.m.entity.StoreDetailEntity;
import com.solvonex.m.listener.LikeListener;
import com.solvonex.m.utils.BrowsingImageUtils;
import com.solvonex.m.utils.ImageDownloader;
import com.solvonex.m.utils.LoveImageUtil;
import com.solvonex.m.utils.NetImageUtil;
import com.solvonex.m.utils.ShareUtil;
import com.solvonex.m.utils.ToastUtil;
import com.solvonex.m.volley.FastJsonRequest;
import com.solvonex.m.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreDetailsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Shared downloader from ImageDownloader.getInstance; both inner adapters also use it to load
	 * their cells.
	 */
	private ImageDownloader imageDownloader;
	/**
	 * Created in onCreateBody before the first request and stopped in onDestroy; every request on
	 * this screen is added to this queue.
	 */
	private RequestQueue mQueue;
	/**
	 * Taken from the "_id" intent extra. It is sent as id, oid or shop_id in every request and in
	 * the intents started from this screen.
	 */
	private String shopId;
	/**
	 * Null until setData runs with a detail reply; its is_like flag is flipped locally after each
	 * successful like call.
	 */
	private StoreDetailEntity.StoreDetai storeDetai = null;

	private ImageView bannerImageView;
	private CircleImageView avatarImageView;
	private ImageView iv_love;
	private TextView nameTextView;
	private TextView addressTextView;
	private RatingBar recommendedRatingbar;

	private LinearLayout tagAllLayout;
	private TextView label_tv;
	private TextView style_tv;
	private TextView price_tv;
	private TextView feature_tv;
	private TextView timeTextView;
	private TextView specificAddressTextView;
	private TextView phoneTextView;
	private TextView noticeTextView;

	private RelativeLayout recommendedLayout;
	private Button recommendedBtn;
	private TextView recommendedTextView;
	private TextView storeNumberTextView;
	private NoScrollGridView storeGridview;
	private TextView commodityNumberTextView;
	private NoScrollGridView commodityGridview;

	private TextView emptyView;
	private TextView collectionNumberTextView;
	private ImageView collectionImageView;
	private NoScrollGridView collectionGridview;

	private TextView consultationBtn;
	private TextView mapBtn;
	private TextView phoneBtn;

	private RelativeLayout commentLayout;
	private TextView promptTxt;
	/**
	 * Rebuilt on every setData call in photo mode (flag true) and fed at most three photos.
	 */
	private LablelAdapter storeAdapter;
	private CommodityAdapter commodityAdapter;
	/**
	 * Also marks whether the collection grid has been filled before: setCollectionData scrolls to
	 * the top only while this is still null.
	 */
	private LablelAdapter collectionAdapter;
	/**
	 * Request code for the login dialog started when a logged-out user taps collect or consult.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;
	/**
	 * Same object as storeDetai.shop once setData runs; map, phone, gallery and share return early
	 * while it is null.
	 */
	ShopInfo shop;
	List<ShopPrivateInfo> list;
	/**
	 * Count string from the latest collection reply, passed on to PrivateListActivity; null until
	 * that reply arrives.
	 */
	private String pri_count;
	/**
	 * Used both as the bundle key for the ShopInfo passed to ShopPhotoActivity and as the like
	 * type sent by LoveImageUtil.
	 */
	private String SHOP_STR = "shop";
	/**
	 * Chosen on each tap in collectionImage and read again in the callback to decide which icons
	 * and toast to show.
	 */
	private String likeUrl = null ;

	@Override
	public int contentViewID() {
		return R.layout.store_details;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
		JApplication.inLocalMsgLog();
	}

	@Override
	public void initView() {
		// Assigned here because onCreateBody and the click handlers all use context for intents,
		// dialogs and the request queue.
		context = StoreDetailsActivity.this;
		// The header shows the share and collection icons instead of a title.
		findViewById(R.id.view_header_title_txt).setVisibility(View.GONE);
		findViewById(R.id.view_header_share_image).setVisibility(View.VISIBLE);
		iv_love = (ImageView) findViewById(R.id.view_header_collection_image);
		iv_love.setVisibility(View.VISIBLE);
		avatarImageView = (CircleImageView) findViewById(R.id.store_details_avatar_image);
		nameTextView = (TextView) findViewById(R.id.store_details_name_txt);
		addressTextView = (TextView) findViewById(R.id.store_details_address_txt);
		bannerImageView = (ImageView) findViewById(R.id.store_details_banner_image);

		recommendedRatingbar = (RatingBar) findViewById(R.id.store_details_recommended_ratingbar);
		//商铺标签布局
		tagAllLayout = (LinearLayout) findViewById(R.id.store_details_tag_all);
		label_tv = (TextView) findViewById(R.id.store_details_label_tv);
		style_tv = (TextView) findViewById(R.id.store_details_style_tv);
		price_tv = (TextView) findViewById(R.id.store_details_price_tv);
		feature_tv = (TextView) findViewById(R.id.store_details_feature_tv);

		timeTextView = (TextView) findViewById(R.id.store_details_time_txt);
		specificAddressTextView = (TextView) findViewById(R.id.store_details_specific_address_txt);
		phoneTextView = (TextView) findViewById(R.id.store_details_phone_txt);
		noticeTextView = (TextView) findViewById(R.id.store_details_notice_txt);
		recommendedLayout = (RelativeLayout)findViewById(R.id.store_details_recommended_layout);
		recommendedBtn = (Button) findViewById(R.id.store_details_recommended_btn);
		recommendedTextView = (TextView)findViewById(R.id.store_details_recommended_name_txt);
		storeNumberTextView = (TextView) findViewById(R.id.store_details_store_pictures_number);
		storeGridview = (NoScrollGridView) findViewById(R.id.store_details_store_pictures_gridview);
		commodityNumberTextView = (TextView) findViewById(R.id.store_details_commodity_pictures_number);
		commodityGridview = (NoScrollGridView) findViewById(R.id.store_details_commodity_pictures_gridview);
		emptyView = (TextView) findViewById(R.id.store_details_collection_emptyView);
		collectionNumberTextView = (TextView) findViewById(R.id.store_details_collection_pictures_number);
		collectionImageView = (ImageView) findViewById(R.id.store_details_collection_image);
		collectionGridview = (NoScrollGridView) findViewById(R.id.store_details_collection_pictures_gridview);

		consultationBtn = (TextView) findViewById(R.id.store_details_online_consultation_btn);
		mapBtn = (TextView) findViewById(R.id.store_details_map_btn);
		phoneBtn = (TextView) findViewById(R.id.store_details_phone_btn);
		commentLayout = (RelativeLayout) findViewById(R.id.store_details_comment_layout);
		promptTxt = (TextView) findViewById(R.id.store_details_prompt_txt);
	}

	@Override
	public void initListener() {
		// The header heart and the collection image below both end in doPrivateAction, so both
		// need a logged-in user.
		iv_love.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doPrivateAction();
			}
		});
		// 头部广告图点击放大
		bannerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the detail reply arrives, or on a shop with no banner list, do
				// nothing.
				if(storeDetai == null || storeDetai.shop==null){
					return;
				}
				ArrayList<String> urlList = new ArrayList<String>();
				List<PicUrlInfo> picUrlInfoList = storeDetai.shop.banner;
				if(picUrlInfoList == null){
					return;
				}
				// Collects every banner URL so the viewer can page through all of them, starting
				// at index 0, the image shown in the header.
				for (PicUrlInfo pu : picUrlInfoList  ) {
					urlList.add(pu.pic_url);
					
				}
				if(urlList == null || urlList.size()==0){	
					return;
				}
				BrowsingImageUtils.showImage(StoreDetailsActivity.this, 0, urlList);
			}
		});

		// 特定地址
		specificAddressTextView.setOnClickListener(this);
		// setData later calls setClickable(false) when the shop has no phone number; that runs
		// after this registration, which would otherwise make the view clickable again.
		phoneTextView.setOnClickListener(this);

		collectionImageView.setOnClickListener(this);
		// 编辑推荐
		recommendedBtn.setOnClickListener(this);
		recommendedTextView.setOnClickListener(this);
		storeNumberTextView.setOnClickListener(this);
		// Any cell opens the full shop gallery, whatever the position tapped.
		storeGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				store();
			}
		});
		commodityNumberTextView.setOnClickListener(this);
		commodityGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				commodity();
			}
		});
		collectionNumberTextView.setOnClickListener(this);
		collectionImageView.setOnClickListener(this);
		collectionGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				privatelist();
			}
		});
		// 在线咨询
		consultationBtn.setOnClickListener(this);
		// 地图
		mapBtn.setOnClickListener(this);
		// 电话
		phoneBtn.setOnClickListener(this);
		// 评论
		commentLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_details_online_consultation_btn://咨询
			// The button only reacts for shops whose can_im flag is set; a logged-out user gets
			// the login dialog, otherwise the shop staff lookup starts.
			if(storeDetai != null && storeDetai.shop != null && storeDetai.shop.can_im){//店铺支持在线咨询
			consultationBtn.setBackgroundResource(R.drawable.online_consultation_btn);
				if(JApplication.userDataInfo == null){
					Intent in = new Intent(context, LoginDialogActivity.class);
					startActivityForResult(in, REQUEST_CODE_LOGIN);
				}else{
					requestShopstaff();
					
				}	
			}
			
			break;
		case R.id.store_details_phone_btn://电话
			phone();
			break;
		case R.id.store_details_map_btn://地图
			map();
			break;
		case R.id.store_details_comment_layout://评论
			comment();
			break;
		case R.id.store_details_specific_address_txt://定位
			mapLocation();
			break;
		case R.id.store_details_phone_txt://电话
			callPhone();
			break;
		case R.id.store_details_recommended_btn://编辑推荐
			recommended();
			break;
		case R.id.store_details_recommended_name_txt://编辑推荐
			recommended();
			break;
		case R.id.store_details_store_pictures_number://店铺图库
			store();
			break;
		case R.id.store_details_commodity_pictures_number://商品图库
			commodity();
			break;
		case R.id.store_details_collection_pictures_number://收藏
			privatelist();
			break;
		case R.id.store_details_collection_image://收藏
			doPrivateAction();
			break;
		}
	}

	/**
	 * Same behaviour as map(); both read coordinates from shop.
	 */
	private void mapLocation(){
		if(shop == null){
			return;
		}
		startURI(shop.latitude,shop.longitude);
	}

	/**
	 * 在地图上显示店铺位置（纬度、经度）
	 * */
	public void startURI(String latitude,String longitude) {
		// If the map app with the checked package is installed, its own URI scheme is opened and
		// the intent is pinned to that package; otherwise the web map URL is opened in whatever
		// handles ACTION_VIEW. Coordinates go into the URI as the strings the server sent.
		if (getAppIn()) {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("androidamap://viewMap?" +"sourceApplication="+getApplicationName()+"&poiname="+shop.name+"&lat="+latitude+"&lon="+longitude+"&dev=0"));
			intent.setPackage("com.autonavi.minimap");
			startActivity(intent);
		} else {
			String url="http://mo.amap.com/?dev=0&q="+latitude+","+longitude+"&name="+shop.name;
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}

	}
	/*
	 * 检查手机上是否安装了高德地图  */
	public boolean getAppIn(){
		// getPackageInfo throws NameNotFoundException when the package is not installed, which
		// leaves packageInfo null and yields false.
		PackageInfo packageInfo = null;
		try {
			packageInfo  = getPackageManager().getPackageInfo("com.autonavi.minimap", 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo  = null;
			e.printStackTrace();
		}        //判断是否为null即可
		if(packageInfo  ==null){
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 获得当前app的名称
	 */
	public String getApplicationName() {
		// Looks up this app's own label, used as the sourceApplication parameter of the map URI.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName =
				(String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}
	private void callPhone(){
		// Reads the number from the text view as setData wrote it. ACTION_DIAL only opens the
		// dialer with the number filled in, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneTextView.getText().toString()));
		startActivity(intent);
	}
	private void recommended(){
	}
	/**
	 * Passes the whole ShopInfo as a Serializable under the "shop" key rather than only the id.
	 */
	private void store(){
		if(shop == null){
			return;
		}
		Intent intent = new Intent(context,ShopPhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(SHOP_STR, shop);
		 intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Only the shop id is passed; the product list screen loads its own data.
	 */
	private void commodity(){
		//商品
		Intent in = new Intent(context, NGoodListActivity.class);
		in.putExtra("shop_id", shopId);
		startActivity(in);
	}
	/**
	 * pri_count is still null if the collection reply has not arrived yet.
	 */
	private void privatelist(){
		Intent in = new Intent(context, PrivateListActivity.class);
		in.putExtra("shop_id", shopId);
		in.putExtra("pri_count", pri_count);
		startActivity(in);
	}
	/**
	 * Logged-out users get the login dialog for REQUEST_CODE_LOGIN; nothing is toggled in that
	 * case.
	 */
	private void doPrivateAction() {
		if (JApplication.userDataInfo == null) {
			Intent in = new Intent(context, LoginDialogActivity.class);
			startActivityForResult(in, REQUEST_CODE_LOGIN);
		} else {
			collectionImage();
		}
	}
	private void collectionImage(){
		// The endpoint follows the current local state: liked means unlike, anything else,
		// including a null storeDetai, means dolike.
		if(storeDetai!=null && storeDetai.is_like){
			likeUrl = "like/unlike";
		}else{
			likeUrl = "like/dolike";
		}
		LoveImageUtil.requestDolike(mQueue,SHOP_STR,shopId,likeUrl ,new LikeListener() {
			@Override
			public void response(NBaseEntity nBaseEntity) {
				// Only errno 0 changes anything: the local flag is flipped, the icons and toast
				// follow the endpoint that was called, and requestCollection refreshes the count
				// and avatars. Any other errno leaves the screen as it was.
				if(nBaseEntity.errno == 0){
					if(storeDetai != null){
						storeDetai.is_like = storeDetai.is_like ? false :true;
					}
					if("like/dolike".equals(likeUrl)){
						collectionImageView.setImageResource(R.drawable.store_details_collection_select);
						iv_love.setImageResource(R.drawable.view_header_collection_image_selected);
						ToastUtil.show(context,"收藏成功");
					}else{
						collectionImageView.setImageResource(R.drawable.store_details_collection_noselect);
						iv_love.setImageResource(R.drawable.view_header_collection_image_unselected);
						ToastUtil.show(context,"取消收藏");
					}
					requestCollection();
				}
			}
		});
	}
	/**检查商员
	 * **/
	void requestShopstaff(){
		// Indeterminate and not cancelable, so it stays until one of the two listeners below
		// dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(context, "提示", "正在加载，请稍等...", true, false);
		Response.Listener<Output.shopstaff> listener = new Response.Listener<Output.shopstaff>() {

			@Override
			public void onResponse(Output.shopstaff response) {
				progressDialog.dismiss();
				onlineConsultation(response);
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				error.printStackTrace();
			}
		};
		String url = "http://msg.homestore.example/gordo/shopstaff";

		// Created once per request; getParams fills it each time Volley asks for the body.
		Map<String, String> mParams = new HashMap<String, String>();

		// A plain Volley Request is subclassed because the reply is a protobuf message, not JSON.
		Request<Output.shopstaff> request = new Request<Output.shopstaff>(Request.Method.POST, url, errorListener){
			@Override
			protected Response<Output.shopstaff> parseNetworkResponse(NetworkResponse response) {

				byte[] data = response.data;
				Response<Output.shopstaff> result = null;

				try {
					// If parseFrom throws, the ParseError goes to errorListener, which only
					// dismisses the dialog, so no chat opens.
					Output.shopstaff staff = Output.shopstaff.parseFrom(data);
					result = Response.success(staff,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();

					result = Response.error(new ParseError(e));
				}

				return result;

			}

			@Override
			protected void deliverResponse(Output.shopstaff response) {
				listener.onResponse(response);
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Sent as form fields: the session key and ticket held in JApplication, the shop
				// id, and type "1".
				mParams.put("z_key", JApplication.Z_KEY);
				mParams.put("z_ticket", JApplication.Z_TICKET);
				mParams.put("id",shopId);
				mParams.put("type","1");
				return mParams;
			}
		};
		mQueue.add(request);
	}

	/**
	 * Opens chat with the first staff user in the reply; an empty user list returns before the
	 * intent is started.
	 */
	private void onlineConsultation(Output.shopstaff shop) {
		Intent intent = new Intent(getApplicationContext(), SendActivity.class);
		if (shop.getUserList().isEmpty()) {
			return;
		}
		Output.shopstaff.userInfo user = shop.getUserList().get(0);
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.etype = "1";
		messageEntity.eid = shopId;
		// Overwritten with true further down before the entity is sent.
		messageEntity.addFlag = false;
		messageEntity.name = user.getName();
		messageEntity.avator = user.getAvator();
		messageEntity.id = user.getUid();
		messageEntity.guid = user.getUid();
		messageEntity.storeInfo = new NewStoreInfoEntity();
		messageEntity.storeInfo.setName(storeDetai.shop.name);
		// Adds the first shop photo URL, or null when the shop has no photos.
		messageEntity.storeInfo.getPhoto().add(storeDetai.shop.photo_data != null && storeDetai.shop.photo_data.length > 0 ? storeDetai.shop.photo_data[0].url : null);
		messageEntity.addFlag = true;
		// The entity is stored only when msgLogMap already has an entry for this user and that
		// entry is empty; a missing entry leaves the map unchanged.
		if (JApplication.msgLogMap.get(user.getUid()) != null && JApplication.msgLogMap.get(user.getUid()).size() == 0) {
			JApplication.setMsgLog(user.getUid(), messageEntity);
		}

		intent.putExtra("sendEntity", messageEntity);
		intent.putExtra("num", 0);

		startActivity(intent);
	}
	private void map(){
		if(shop == null){
			return;
		}
		startURI(shop.latitude,shop.longitude);
	}
	private void phone(){
		if(shop == null){
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.tel));
		startActivity(intent);
	}
	private void comment(){

	}
	@Override
	public void onCreateBody(){
		// The queue must exist before request() runs, and shopId must be read before it because
		// the request body carries it.
		mQueue = Volley. newRequestQueue(context);
		imageDownloader =ImageDownloader.getInstance(context);
		shopId = getIntent().getStringExtra("_id");
		request();
		addActivity(this);
	}

	/*
	* 请求店铺详情
	* */

	private void request() {
		// The map handed to FastJsonRequest carries the shop id as "id".
		String url = "http://api.city.homestore.example/shop/detail";
		HashMap<String,String> headers = new HashMap<>();
		headers.put("id",shopId);

		final FastJsonRequest<StoreDetailEntity> fastJson = new FastJsonRequest<StoreDetailEntity>(Request.Method.POST,url.toString(), StoreDetailEntity.class,
				headers,
				new Response.Listener<StoreDetailEntity>() {

					@Override
					public void onResponse(StoreDetailEntity storeDetailEntity) {
						// setData runs before requestCollection so the detail views are filled
						// first; a reply with null data skips all three calls.
						if(storeDetailEntity != null && storeDetailEntity.data!=null){
							setData(storeDetailEntity.data);
							requestCollection();
							loadComplete();
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// loadComplete runs on error as well as on a usable reply.
						loadComplete();
						error.printStackTrace();
					}
				});
		mQueue.add(fastJson);
	}
	/**
	 * Asks for the users who collected this shop, with type "shop", the shop id as oid and the
	 * fixed num "4". Runs after the first detail load and after each successful like toggle.
	 */
	private  void requestCollection(){
		String url = "http://api.city.homestore.example/like/getlike";
		HashMap<String,String> headers = new HashMap<>();
		headers .put("type","shop");
		headers.put("oid",shopId);
		headers.put("num","4");
		FastJsonRequest<NGetPrivateEntity> fastJson = new FastJsonRequest<NGetPrivateEntity>(Request.Method.POST,
				url, NGetPrivateEntity.class, headers, new Response.Listener<NGetPrivateEntity>() {
			@Override
			public void onResponse(NGetPrivateEntity nGetPrivateEntity) {
				if(nGetPrivateEntity!=null && nGetPrivateEntity.data!=null){
					setCollectionData(nGetPrivateEntity.data);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				arg0.printStackTrace();
			}
		});
		mQueue.add(fastJson);
	}
	/*
	* 设置店铺详情数据
	* */

	private void setData(final StoreDetailEntity.StoreDetai storeDetai) {
		if (storeDetai != null) {
			this.storeDetai  = storeDetai;
			String item_count = null;
			if(storeDetai.shop != null){
				shop = storeDetai.shop;
				item_count = shop.item_count;
				// Reads logo_data.url directly, so the detail reply is expected to include logo
				// data for every shop.
				imageDownloader.download(shop.logo_data.url,avatarImageView);
				nameTextView.setText(shop.name);
				addressTextView.setText(shop.category);
				if(shop.banner != null&&shop.banner.size()>0){
					// Sizes the banner view from 460 by 130 before the first banner image loads.
					NetImageUtil.fitViewForDisplay(bannerImageView, 460, 130);
					imageDownloader.download(shop.banner.get(0).pic_url, bannerImageView);
				}

				// shop.star is parsed with Integer.valueOf, so it must hold an integer string such
				// as "4"; a value like "4.5" throws NumberFormatException.
				recommendedRatingbar.setRating(Integer.valueOf(shop.star));
				//时间
				String timeStr = "时间        " + shop.open_time;
				timeTextView.setText(getTimeTxtStyle(timeStr));
				//地址
				specificAddressTextView.setText("  " + shop.address);
				// With no phone number, the text view shows a placeholder with its phone icon and
				// stops taking clicks.
				if(shop.tel != null&&shop.tel.length()!=0){
					phoneTextView.setText("  " + shop.tel);
				}else{
					phoneTextView.setText("  " + "暂无联系方式");
					Drawable drawableLeft = this.getResources().getDrawable(R.drawable.store_details_phone);
					phoneTextView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,null,null,null);
					phoneTextView.setClickable(false);
				}
				// The prefix is five characters long, matching the 0 to 5 range getNoticeTxtStyle
				// highlights.
				String notice = "店铺公告：" + shop.notice;
				noticeTextView.setText(getNoticeTxtStyle(notice));

				// The label starts with the photo count, and the length of its digits tells
				// getLableTxtStyle how much to highlight: 12 photos give "12张店铺图片" with index 2.
				if (shop.photo_data!= null && shop.photo_data.length != 0) {
					int storeNumber = shop.photo_data.length;
					String storeStr = storeNumber + "张店铺图片";
					storeNumberTextView.setVisibility(View.VISIBLE);
					storeNumberTextView.setText(getLableTxtStyle(String.valueOf(storeNumber).length(), storeStr));
					// The grid shows at most three photos: with more than three the first three
					// are copied, otherwise the server array is used as is.
					PhotoData[] photoData = new PhotoData[3];
					if(shop.photo_data.length>3){
						for (int i =0;i<3;i++){
							photoData[i] = shop.photo_data[i];
						}
					}else{
						photoData = shop.photo_data ;
					}

					storeAdapter = new LablelAdapter(context, null, photoData,true);
					storeGridview.setAdapter(storeAdapter);
				} else {
					storeNumberTextView.setVisibility(View.GONE);
				}
			}
			if (storeDetai.article != null) {
				ArticleInfo article = storeDetai.article;
				if (article.editor_title != null&& article.editor_button != null ) {
					recommendedLayout.setVisibility(View.VISIBLE);
					//编辑推荐
					recommendedBtn.setText(article.editor_button);
					recommendedTextView.setText(article.editor_title);
				} else {
					recommendedLayout.setVisibility(View.GONE);
				}
			}else{
				recommendedLayout.setVisibility(View.GONE);
			}
			// The label uses the server's item_count string rather than item_list.length;
			// item_count stays null if the reply has no shop object.
			if (storeDetai.item_list!= null && storeDetai.item_list.length != 0) {

				String commodityStr = item_count + "张商品图片";
				commodityNumberTextView.setVisibility(View.VISIBLE);
				commodityNumberTextView.setText(getLableTxtStyle(item_count.length(), commodityStr));
				commodityAdapter = new CommodityAdapter(context, storeDetai.item_list);
				commodityGridview.setAdapter(commodityAdapter);
			} else {
				commodityNumberTextView.setVisibility(View.GONE);
			}
			//标签
			if(storeDetai.shop_recom_info != null){
				tagAllLayout.setVisibility(View.VISIBLE);
				label_tv.setText(storeDetai.shop_recom_info.label);
				style_tv.setText(storeDetai.shop_recom_info.style);
				price_tv.setText(storeDetai.shop_recom_info.price);
				feature_tv.setText(storeDetai.shop_recom_info.feature);
			}else{
				tagAllLayout.setVisibility(View.GONE);
			}
			// Both collect icons are set from the server's is_like, the same pair collectionImage
			// switches after a toggle.
			if (storeDetai.is_like) {
				collectionImageView.setImageResource(R.drawable.store_details_collection_select);
				iv_love.setImageResource(R.drawable.view_header_collection_image_selected);
			} else {
				collectionImageView.setImageResource(R.drawable.store_details_collection_noselect);
				iv_love.setImageResource(R.drawable.view_header_collection_image_unselected);
			}

		}
	}
	/**
	 * Replaces pri_count and list on every reply, so after a like toggle they reflect the
	 * refreshed server data.
	 */
	private void setCollectionData(NGetPrivateEntity.PrivateEnenty privateEnenty){
		list=null;
		pri_count = privateEnenty.count;
		list =privateEnenty.list ;
		if (privateEnenty !=null&&  privateEnenty.list!= null && privateEnenty.list.size() > 0) {
			// Highlights the digits of count: "35" gives "35人收藏" with index 2.
			int index = privateEnenty.count.length();
			String collectionStr = privateEnenty.count + "人收藏";
			collectionNumberTextView.setVisibility(View.VISIBLE);
			collectionNumberTextView.setText(getLableTxtStyle(index, collectionStr));
			// Scrolls to the top only on the first non-empty result, while no collection adapter
			// exists yet; later refreshes keep the scroll position.
			if(collectionAdapter==null){
				ScrollView sView = (ScrollView) findViewById(R.id.base_layout);
				sView.scrollTo(0,0);
			}
			collectionAdapter = new LablelAdapter(context, list, null, false);
			collectionGridview.setAdapter(collectionAdapter);
			emptyView.setVisibility(View.GONE);
		} else {
			// With no collectors the label shows a zero with index 1 and the empty view appears;
			// the grid's adapter is not replaced.
			String collectionStr ="0" +  "人收藏";
			collectionNumberTextView.setVisibility(View.VISIBLE);
			collectionNumberTextView.setText(getLableTxtStyle(1, collectionStr));
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 时间的
	 */
	private SpannableString getTimeTxtStyle(String timeStr) {
		// Bolds characters 0 and 1, the two-character label at the start of the time string.
		SpannableString spannableString = new SpannableString(timeStr);
		StyleSpan blueSpan = new StyleSpan(Typeface.BOLD);
		spannableString.setSpan(blueSpan, 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannableString;
	}

	/**
	 * 店铺公告 的字体
	 */
	private SpannableString getNoticeTxtStyle(String noticeStr) {
		// Colours and bolds characters 0 to 4, the prefix added in setData. When the text is
		// longer than that, characters from index 6 to the end get the address colour.
		SpannableString spannableString = new SpannableString(noticeStr);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.store_details_notice_color)), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (noticeStr.length() > 5) {
			spannableString.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.store_details_address_txt_color)), 6,
					noticeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannableString;
	}

	/**
	 * 商铺的,收藏人数标签
	 */
	private SpannableString getLableTxtStyle(int index, String lableStr) {
		// Characters 0 to index get the notice colour, bold and 18dip size; characters from index
		// + 1 to the end get the address colour. For "12人收藏" with index 2, "12" is highlighted and
		// characters 3 onward take the address colour.
		SpannableString spannableString = new SpannableString(lableStr);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.store_details_notice_color)), 0, index,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.store_details_address_txt_color)), index + 1,
				lableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	//店铺图片及收藏适配器
	public class LablelAdapter extends BaseAdapter{
		private List<ShopPrivateInfo> list;
		private PhotoData[] photoData;
		private LayoutInflater layoutInflater;
		private boolean falg;

		public LablelAdapter(Context context,List<ShopPrivateInfo> list,PhotoData[] photoData,boolean falg){
			this.falg = falg;
			this.photoData = photoData;
			this.list = list;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count comes from whichever source falg selects.
			return falg?photoData.length:list.size();
		}

		@Override
		public Object getItem(int i) {
			return falg?photoData[i]:list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if(view == null){
				view = layoutInflater.inflate(R.layout.store_details_label, null);
				viewHolder = new ViewHolder();
				viewHolder.lablel_image = (ImageView) view.findViewById(R.id.store_details_lablel_image);
				viewHolder.avatar_image = (CircleImageView) view.findViewById(R.id.store_details_avatar_image);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			// Each mode shows one image view and hides the other, so a recycled cell never shows
			// both.
			if(falg){
				viewHolder.lablel_image.setVisibility(View.VISIBLE);
				viewHolder.avatar_image.setVisibility(View.GONE);
				PhotoData photo_data = (PhotoData) this.getItem(i);
				// Sizes the cell from 600 by 280 and 2 through NetImageUtil before the photo loads
				// into it.
				NetImageUtil.fitViewForDisplayPart(viewHolder.lablel_image, 600, 280,2);
				imageDownloader.download(photo_data.url, viewHolder.lablel_image);
			}else{
				viewHolder.lablel_image.setVisibility(View.GONE);
				viewHolder.avatar_image.setVisibility(View.VISIBLE);
				ShopPrivateInfo shopPrivateInfo = (ShopPrivateInfo) this.getItem(i);
				imageDownloader.download(shopPrivateInfo.avator, viewHolder.avatar_image);
			}
			return view;
		}
		class ViewHolder{
			public ImageView lablel_image;
			public CircleImageView  avatar_image;
		}
	}
	//商品信息适配器
	public class CommodityAdapter extends BaseAdapter{
		private NewStoreDetaiItemList[] item_list;
		private LayoutInflater layoutInflater;

		public CommodityAdapter(Context context,NewStoreDetaiItemList[] item_list){
			this.item_list = item_list;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return item_list.length;
		}

		@Override
		public NewStoreDetaiItemList getItem(int position) {
			return item_list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.store_details_commodity, null);
				viewHolder = new ViewHolder();
				viewHolder.commodity_image = (ImageView) convertView.findViewById(R.id.store_details_commodity_image);
				viewHolder.commodity_txt = (TextView) convertView.findViewById(R.id.store_details_commodity_txt);
				viewHolder.price_txt = (TextView) convertView.findViewById(R.id.store_details_commodity_price_txt);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			NewStoreDetaiItemList item = (NewStoreDetaiItemList) this.getItem(position);
			// Items without photo_data skip the image; otherwise only the first entry's thumb_url
			// is loaded.
			if (item.photo_data != null) {
				NetImageUtil.fitViewForDisplayPart(viewHolder.commodity_image, 600, 320,2);
				imageDownloader.download(item.photo_data[0].thumb_url, viewHolder.commodity_image);
			}
			viewHolder.commodity_txt.setText(item.name);
			// Prefixes the server price string with the yen sign.
			String price = "￥" + item.price;
			viewHolder.price_txt.setText(price);
			return convertView;
		}
		class ViewHolder{
			public ImageView commodity_image;
			public TextView commodity_txt;
			public TextView price_txt;
		}
	}

	/**
	 * Its public (View) signature fits an android:onClick binding in a layout; nothing in this
	 * class calls it. The share text embeds the shop name and URL, and the image is the first shop
	 * photo or null.
	 */
	public void onClickShare(View v){
		if(shop == null){
			return;
		}

		String text = "我在示例家居网" + " 发现了这个小店 " + "“"+shop.name+"”" + "我很喜欢，分享给大家！"+shop.url;
		ShareUtil.showShare(context,text,shop.url,shop.photo_data != null && shop.photo_data.length > 0 ? shop.photo_data[0].url : null);
	}

}
