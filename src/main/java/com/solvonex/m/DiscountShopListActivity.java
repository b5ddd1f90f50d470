/*
 * Shows the stores a discount applies to as numbered markers on an AMap map, above a scrolling
 * list. Stores come from a serialized intent extra, from a POST request keyed by brand_id, or from
 * both. When a fix is known, they are sorted nearest-first and given distance labels before
 * initData builds the markers and the adapter. markers and distributers share indexes (marker i is
 * store i, labelled i+1), so marker clicks, "RECEIVER_MAP_CHANGES" broadcasts and the zoom toggle
 * pick icons by index. Location flows through activate/deactivate, and each fix updates lp and
 * JApplication.aMapLocation.
 */
package com.solvonex.m;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.solvonex.m.adapter.DiscountShopMapAdapter;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.Distributer;
import com.solvonex.m.entity.MallShopListEntity;
import com.solvonex.m.volley.FastJsonRequest;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 优惠适用门店 地图与列表
 */
public class DiscountShopListActivity extends BaseActivity implements AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, View.OnClickListener,
		LocationSource, AMapLocationListener {
	/**
	 * Taken once from mapView in initView; setUpMap, initListener and every marker call need it
	 * non-null.
	 */
	private AMap aMap;
	private MapView mapView;
	private LocationManagerProxy mAMapLocationManager; // 定位

	private Context mContext = this;
	private TextView tv_marker;
	private TextView tv_use_store; // 适用门店
	/**
	 * Normal and selected marker layouts; tvMarker inflates either one as a TextView and writes
	 * the store number into it.
	 */
	private final int redTvResId = R.layout.layout_textview; // 正常模式
	private final int blueTvResId = R.layout.layout_textview_blue; // 选中模式
	private Marker currMarker; // 点击的覆盖物
	/**
	 * Filled only by initData, one entry per store in list order, so index i matches
	 * distributers.get(i).
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	private DiscountShopMapAdapter mAdapter; // listview 适配器
	private UiSettings mUiSettings;// 显示地图上的控件
	/**
	 * True while the list is collapsed and the map fills the screen; getInfoWindow hides its view
	 * whenever this is false.
	 */
	private boolean isBespread = false; // 自定义的气泡是否展开
	/**
	 * Last fix, null until the first one arrives; the position button does nothing until then.
	 */
	private LatLonPoint lp; // 定位的经纬度
	private LinearLayout lin_listview;
	private RelativeLayout rela_head; // 头
	private ListView relaData; // 门店列表

	private List<Distributer> distributers; // 市场下 所有地址
	/**
	 * Cleared on the first fix that finds stores loaded, so the adapter rebuild and camera jump in
	 * onLocationChanged happen once.
	 */
	private boolean isLocation = true; // 是否移动到定位点
	private RequestQueue mQueue;
	private String brand_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mapView is assigned only in initView, so initView must already have run or this throws
		// NullPointerException.
		mapView.onCreate(savedInstanceState);
		MobclickAgent.onEvent(context, "view_coupon_market_lis");
	}

	/**
	 * The android.location callbacks are left empty; AMap fixes arrive through the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 定位
	 * 
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null after deactivate, so fixes that arrive after onPause are dropped
		// entirely, including the global update.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			lp = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
			if (isLocation && distributers != null) { // 移动到第一家门店
				isLocation = false;
				// This runs only on the first fix once the stores are in, because isLocation is
				// cleared first. It centres on the first store, not on the user, and the rows of
				// stores listed before any fix get their distances.
				relaData.setAdapter(mAdapter = new DiscountShopMapAdapter(mContext, distributers, aLocation));
				Distributer buter = distributers.get(0);
				LatLng latLng = new LatLng(Double.valueOf(buter.latitude), Double.valueOf(buter.longitude));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			}
			// A latitude of exactly 0 is treated as no fix and is never stored. Only the first
			// usable fix in the app sends the home refresh broadcast; later ones just replace the
			// stored fix.
			if (JApplication.aMapLocation == null && aLocation.getLatitude() != 0) {
				JApplication.aMapLocation = aLocation;
				Intent intent = new Intent("com.solvonex.m.home.onRefresh"); // 定位成功刷新首页
				sendBroadcast(intent);
			} else if (aLocation.getLatitude() != 0) {
				JApplication.aMapLocation = aLocation;
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// deactivate nulls the manager, so each activation after a pause builds a fresh one,
		// asking for "lbs" fixes every 2000 ms or after a 10 m move.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Called from onPause as well as by the map; nulling the manager lets the next activate
		// start over.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 覆盖物点击时候,出现气泡,点击页面其他地方,气泡消失
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Markers exist only after initData, which also sets mAdapter, so the adapter is non-null
		// whenever a marker can be clicked.
		mAdapter.initLocal();
		currMarker = marker;
		// Recolours every marker by index: the clicked one blue, with its store flagged and the
		// list scrolled to it, all others red. For example, clicking marker i = 2 shows "3" in
		// blue and scrolls to row 2.
		for (int i = 0; i < markers.size(); i++) {
			Distributer buter = distributers.get(i);
			if (marker.equals(markers.get(i))) {
				if (null != aMap) {
					marker.setIcon(BitmapDescriptorFactory.fromView(tvMarker(blueTvResId, i)));
					buter.ischose = true;
					mAdapter.notifyDataSetChanged();
					relaData.setSelection(i); // listview 移动到点击覆盖物处
				}
			} else {
				markers.get(i).setIcon(BitmapDescriptorFactory.fromView(tvMarker(redTvResId, i)));
			}
		}
		// While the list is visible, any window the map opens for the click is closed again after
		// 200 ms. Returning false leaves the map's default click handling in place.
		if (!isBespread) {
			if (currMarker != null) {
				new Handler().postDelayed(new Runnable() { // 页面加载下 不初始化显示
							@Override
							public void run() {
								currMarker.hideInfoWindow();
							}
						}, 200);
			}
		}
		return false;
	}

	/**
	 * 初始化覆盖物
	 */
	private void initMarkers() {
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).setIcon(BitmapDescriptorFactory.fromView(tvMarker(redTvResId, i)));
		}
	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * 监听自定义infowindow窗口的infowindow事件回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Built fresh on every call. The title is the store name set in initData, and visibility
		// follows isBespread at the moment of the call.
		View infoWindow = getLayoutInflater().inflate(R.layout.map_info_window, null);
		TextView tv_title = (TextView) infoWindow.findViewById(R.id.tv_title);
		TextView tv_address = (TextView) infoWindow.findViewById(R.id.tv_address);
		tv_title.setText(marker.getTitle());
		tv_address.setText(marker.getSnippet());
		if (!isBespread) {
			infoWindow.setVisibility(View.GONE);
		} else {
			infoWindow.setVisibility(View.VISIBLE);
		}
		return infoWindow;
	}

	/**
	 * 普通地图点击事件
	 */
	@Override
	public void onMapClick(LatLng latng) {
		// Tapping bare map closes the window of the last selected marker, if it is open.
		if (currMarker != null && currMarker.isInfoWindowShown()) {
			currMarker.hideInfoWindow();
		}
	}

	/**
	 * infowindow点击事件
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * 页面所有 点击事件
	 */
	@Override
	public void onClick(View v) {
		LatLng latng;
		switch (v.getId()) {
		case R.id.back_btn: // 返回
			finish();
			break;
		case R.id.position: // 定位 返回目前位置
			if (lp != null) { // 尚未定位成功时不移动
				latng = new LatLng(lp.getLatitude(), lp.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latng));
			}
			break;
		case R.id.zoom: // 最大允许最小化,专做显示覆盖物
			// Expanded: the window opens, the header and store text hide, and the list gets height
			// 0 with no weight, so the map fills the screen. Collapsed: the list returns to height
			// 0 with weight 5.
			isBespread = !isBespread;
			if (isBespread) { // 隐藏listview
				if (currMarker == null && !markers.isEmpty()) {
					// With no marker clicked yet, the first store's marker is used, when one
					// exists.
					currMarker = markers.get(0);
				}
				if (currMarker != null) {
					currMarker.showInfoWindow();
				}
				rela_head.setVisibility(View.GONE);
				((ImageView) v).setImageResource(R.drawable.scale);
				lin_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
				tv_use_store.setVisibility(View.GONE);
			} else { // 显示listview
				// currMarker is still null here when no markers existed on expand.
				if (currMarker != null) {
					currMarker.hideInfoWindow();
				}
				rela_head.setVisibility(View.VISIBLE);
				((ImageView) v).setImageResource(R.drawable.zoom);
				lin_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 5));
				tv_use_store.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// setLocationSource(this) makes the map drive activate/deactivate, which supply the blue
		// dot's fixes.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.curr_posi));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 启动显示定位蓝点
	}

	/**
	 * 页面控件初始化
	 */
	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.view_header_title_txt);
		titleText.setText("地址列表页");
		tv_use_store = (TextView) findViewById(R.id.tv_use_store);
		mapView = (MapView) findViewById(R.id.map);

		if (aMap == null) {
			aMap = mapView.getMap();
			// Zoom 12 is set once; later camera moves use changeLatLng, which keeps this zoom.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(12)); // 地图比例
			aMap.setInfoWindowAdapter(this);
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setMyLocationButtonEnabled(false);
			setUpMap();
		}
		lin_listview = (LinearLayout) findViewById(R.id.lin_listview);
		rela_head = (RelativeLayout) findViewById(R.id.rela_head);
		relaData = (ListView) findViewById(R.id.lv_rela_data);
	}

	/**
	 * 所有监听初始化
	 */
	@Override
	public void initListener() {
		// aMap is created in initView, so that must run before this.
		aMap.setOnMapClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(onCameraChange);
		findViewById(R.id.position).setOnClickListener(this);
		findViewById(R.id.zoom).setOnClickListener(this);
	}

	@Override
	public int contentViewID() {
		return R.layout.poiaroundsearch_activity;
	}

	/**
	 * the other initial;
	 * 
	 */
	@Override
	public void onCreateBody() {
		// Both data paths may run. The intent list is shown at once, and a request result later
		// goes through initData again.
		mQueue = Volley.newRequestQueue(context);
		Intent intent = getIntent();
		if (intent.hasExtra("distributers")) {
			// Unchecked cast: the extra must hold a List of Distributer or a ClassCastException
			// follows.
			distributers = (List<Distributer>) intent.getSerializableExtra("distributers");
			initData();
		}
		if (intent.hasExtra("brand_id")) {
			brand_id = intent.getStringExtra("brand_id");
			request("http://g.shop.example/brand/index/store_json", brand_id);
		}
		IntentFilter intentFilter = new IntentFilter("RECEIVER_MAP_CHANGES");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mBroadcastReceiver, intentFilter);

		addActivity(this);
	}

	/**
	 * 初始化覆盖物 Listview 数据
	 */
	private void initData() {
		// The global fix may be null here; the first fix later rebuilds the adapter with a real
		// location in onLocationChanged.
		mAdapter = new DiscountShopMapAdapter(mContext, distributers, JApplication.aMapLocation);
		int size = distributers.size();
		String city = "";
		if (JApplication.aMapLocation != null) {
			if (JApplication.aMapLocation.getCity() != null) {
				city = JApplication.aMapLocation.getCity();
			}
		}
		// City is empty when there is no fix or it has no city. For example, name "A", city "B"
		// and 3 stores give "A B3" followed by the fixed suffix.
		tv_use_store.setText(String.format("%s %s%s家店通用", getIntent().getStringExtra("name"), city, size));
		for (int i = 0; i < size; i++) {
			Distributer buter = distributers.get(i);
			// Coordinates are strings parsed with Double.valueOf; a malformed value throws
			// NumberFormatException and stops the loop.
			LatLng latLng = new LatLng(Double.valueOf(buter.latitude), Double.valueOf(buter.longitude));
			MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).title(buter.name) // marker位置
					.icon(BitmapDescriptorFactory.fromView(tvMarker(redTvResId, i))).draggable(false); // 是否可拖动
			Marker marker = aMap.addMarker(options);
			marker.setObject(options);
			markers.add(marker);
			// The first store starts selected: flagged, drawn blue, and the camera centred on it.
			if (i == 0) {
				buter.ischose = true;
				marker.setIcon(BitmapDescriptorFactory.fromView(tvMarker(blueTvResId, i)));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			}
		}
		relaData.setAdapter(mAdapter);
	}

	/**
	 * 地图覆盖物
	 * 
	 * @param layoutid
	 * @return
	 */
	private TextView tvMarker(int layoutid, int position) {
		// Each call inflates a new view and overwrites tv_marker. Labels are 1-based, so position
		// 0 shows "1".
		tv_marker = (TextView) LayoutInflater.from(mContext).inflate(layoutid, null);
		tv_marker.setText("" + (position + 1));
		return tv_marker;
	}

	/**
	 * 请求网络接口 获取所有门店 按距离排序
	 * 
	 * @param url
	 * @param brand_id
	 */
	private void request(String url, String brand_id) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("brand_id", brand_id);
		FastJsonRequest<MallShopListEntity> fastJson = new FastJsonRequest<MallShopListEntity>(Request.Method.POST, url,
				MallShopListEntity.class, headers, new Response.Listener<MallShopListEntity>() {
					@Override
					public void onResponse(MallShopListEntity response) {
						// The list is built only when errno is 0 and it is non-empty; distances and
						// the nearest-first order only when a location fix exists. loadComplete runs
						// in every case.
						if (response.errno == 0 && response.data.list.size() > 0) {
							if (JApplication.aMapLocation != null) {
								initDistance(response.data.list); // 初始化距离
							} else {
								distributers = response.data.list;
								initData();
							}
						}
						loadComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// loadComplete runs after loadError, so both the success and failure paths
						// end with it.
						error.printStackTrace();
						loadError();
						loadComplete();
					}
				});
		mQueue.add(fastJson);
	}

	/**
	 * 初始化距离 排序
	 * 
	 * @param dblist
	 */
	private void initDistance(List<Distributer> dblist) {
		// Sorts in place by ascending straight-line distance from the global fix. Each comparison
		// recomputes both neighbours' distances, so every label is set by the time the sort ends.
		// For example, stores at 1500 m and 300 m swap, giving "300.0m" then "1.5km". Callers pass
		// only non-empty lists, so get(0) in the single-store branch is safe.
		distributers = dblist;
		int buterSize = distributers.size();
		LatLng myposi = new LatLng(JApplication.aMapLocation.getLatitude(), JApplication.aMapLocation.getLongitude());
		if (buterSize > 1) {
			for (int i = 0; i < buterSize; i++) {
				for (int j = 0; j < buterSize - 1 - i; j++) {
					Distributer buterj = distributers.get(j);
					LatLng latLngj = new LatLng(Double.valueOf(buterj.latitude), Double.valueOf(buterj.longitude));
					float disj = AMapUtils.calculateLineDistance(myposi, latLngj);
					buterj.distance = initDistanceUnit(disj);

					Distributer buterjad1 = distributers.get(j + 1);
					LatLng latLngad1 = new LatLng(Double.valueOf(buterjad1.latitude),
							Double.valueOf(buterjad1.longitude));
					float disjad1 = AMapUtils.calculateLineDistance(myposi, latLngad1);
					buterjad1.distance = initDistanceUnit(disjad1);

					if (disj > disjad1) {
						distributers.set(j, buterjad1);
						distributers.set(j + 1, buterj);
					}
				}
			}
		} else {
			Distributer buterj = distributers.get(0);
			LatLng latLngj = new LatLng(Double.valueOf(buterj.latitude), Double.valueOf(buterj.longitude));
			float disj = AMapUtils.calculateLineDistance(myposi, latLngj);
			buterj.distance = initDistanceUnit(disj);
		}
		initData();
	}

	/**
	 * 单位转换
	 * 
	 * @param distan
	 * @return
	 */
	@SuppressLint("NewApi")
	private String initDistanceUnit(float distan) {
		// Above 1000 m the value is shown in km with one decimal, rounded half up and grouped:
		// 1234 m gives "1.2km" and 1234567 m gives "1,234.6km". Up to 1000 m it is the raw float:
		// 300 gives "300.0m" and 1000 gives "1000.0m".
		DecimalFormat f = new DecimalFormat("#,##0.0");
		f.setRoundingMode(RoundingMode.HALF_UP);
		return distan > 1000 ? f.format(distan / 1000) + "km" : String.valueOf(distan) + "m";
	}

	// 定位之后的回调方法
	private LocationSource.OnLocationChangedListener mListener;

	/**
	 * 接收选中门店位置 地图移动到该门店
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// position indexes markers and distributers directly, so a value outside the list
			// throws. All icons reset to red before the chosen one turns blue, and the camera pans
			// over 1000 ms without changing ischose or any window.
			if (intent.hasExtra("position")) {
				int position = intent.getIntExtra("position", 0);
				initMarkers();
				currMarker = markers.get(position);
				markers.get(position).setIcon(BitmapDescriptorFactory.fromView(tvMarker(blueTvResId, position)));
				Distributer buter = distributers.get(position);
				LatLng latLng = new LatLng(Double.valueOf(buter.latitude), Double.valueOf(buter.longitude));
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 1000, new AMap.CancelableCallback() {
					@Override
					public void onFinish() {

					}

					@Override
					public void onCancel() {
					}
				});
			}
		}
	};

	AMap.OnCameraChangeListener onCameraChange = new AMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
		}

		@Override
		public void onCameraChangeFinish(CameraPosition cameraPosition) {
			LatLng target = cameraPosition.target;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while the activity is paused.
		deactivate();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Matches the registerReceiver in onCreateBody; without it the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(mBroadcastReceiver);
	}
}
