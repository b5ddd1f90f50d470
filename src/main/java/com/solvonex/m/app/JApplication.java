/*
 * Application subclass that keeps app-wide state in static fields and uploads usage event
 * statistics. onCreate does the following in order: fills the static context, package name,
 * version and network type; restores the stored login through LocalizationUtils; reloads the
 * message-log map and the event list from serialized files in external storage; saves the device
 * id to the PushService preferences; and starts Fresco. It then starts a handler loop that calls
 * pushEventStat at once and again every 120 seconds. Events enter eventStatList through
 * addEventStat and are grouped by module id. They are sent as JSON in the query string of a
 * FastJsonRequest and leave the list only after a response with errno 0. The in... methods write
 * the two caches to their files and the out... methods read them back.
 */
package com.solvonex.m.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.solvonex.im.Output;
import com.solvonex.im.entity.MessageEntity;
import com.solvonex.m.entity.ActiveTypeListEntity;
import com.solvonex.m.entity.NewBaseEntity;
import com.solvonex.m.entity.UserDataInfo;
import com.solvonex.m.entity.UserInfoEntity;
import com.solvonex.m.entity.module.EventStatInfo;
import com.solvonex.m.entity.module.EventStatLocalInfo;
import com.solvonex.m.utils.LocalizationUtils;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.utils.NetConnectionUtil;
import com.solvonex.m.volley.FastJsonRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class JApplication extends Application{
	/**
	 * Set to the Application itself in onCreate; pushEventStat uses it for Volley and
	 * TelephonyManager, and the timer task stops rescheduling if it is null when the task runs.
	 */
	public static Context mContext;
	
	public static String version;
	public static String UID;
	public static String MOBILE;
	public static String networkType;
	public static AMapLocation aMapLocation;
	public static Output.login pushLoginEntity; 
	public static Output.login imLoginEntity;
	public static boolean activeIsFrush = false;
	public static String packageName;
	
	public static String storeID = null;
	public static String storeName = null;
	public static String storeAddress = null;
	public static int displayWidth;
	public static int displayHeight;
	public static int statusBarHeight;
	public static List<String> pictrueList;
	public static int pictrueSelectIdx;
	public static ActiveTypeListEntity activeTypeList;
	public static String loginType = null;
	public static boolean isShowEleven = false;
	public static Map<String,String> sActiveType;
	public static LinkedList<MessageEntity> messageQueen = new LinkedList<MessageEntity>();
	/**
	 * Message history per uid, filled by setMsgLog, replaced whole by outLocalMsgLog when the
	 * cache file holds a readable map, and written out whole by inLocalMsgLog.
	 */
	public static HashMap<String, ArrayList<MessageEntity>> msgLogMap = new HashMap<String, ArrayList<MessageEntity>>();
	
	public static UserDataInfo userDataInfo;
	/**
	 * Z_KEY and Z_TICKET come from the stored user info in onCreate; pushEventStat adds both to
	 * the upload query only when Z_KEY is non-null.
	 */
	public static String Z_KEY;
	public static String Z_TICKET;
	
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	/**
	 * Pending event records: addEventStat appends, outLocalEventStat may replace the list at
	 * startup, and a successful upload removes the prefix it sent.
	 */
	public static ArrayList<EventStatLocalInfo> eventStatList = new ArrayList<EventStatLocalInfo>();
	
	/**
	 * Volley queue created on the first non-empty upload and reused by every later one.
	 */
	private static RequestQueue sEventQueue;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		packageName = getPackageName();
		version = getVersion();
		networkType = NetConnectionUtil.getNetType(mContext);
		String userJsonStr = LocalizationUtils.getUserInfo(this);
		// Null when no login is stored, in which case userDataInfo, Z_KEY and Z_TICKET keep their
		// null defaults.
		if(userJsonStr != null){
			UserInfoEntity userInfoEntity = JSON.parseObject(userJsonStr, UserInfoEntity.class);
			userDataInfo = userInfoEntity.data;
			Z_KEY = userDataInfo.z_key;
			Z_TICKET = userDataInfo.z_ticket;
		}
		// Both caches are restored before the task is posted below, so events pending from earlier
		// sessions are part of the first upload.
		outLocalMsgLog();
		outLocalEventStat();
		// ANDROID_ID is saved under deviceID in the private PushService preferences; commit writes
		// it synchronously before startup continues.
		String mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences.Editor mEditor = getSharedPreferences("PushService",MODE_PRIVATE).edit();
		mEditor.putString("deviceID", mDeviceID);
		mEditor.commit();
		Fresco.initialize(mContext);
		// Runs task on the main looper after onCreate returns; because task reposts itself, the
		// first upload happens right away and the next ones follow every 120 seconds.
		handler.post(task);
	}

	/**
	 * Created while the Application object is constructed on the main thread, so every posted run
	 * of task happens on the main looper.
	 */
	private Handler handler = new Handler();
	
	private Runnable task = new Runnable() {
        @Override
        public void run() {
            if(mContext != null){
			    // Reposting first keeps the 120-second cycle (1000 × 120 ms) going; the chain ends
			    // only when mContext is null at run time.
			    handler.postDelayed(this,1000 * 120);//120秒
			    pushEventStat();
            }
        }
    };
    
	/**
	 * Reads versionName for this package and also stores it in the static version field; on any
	 * failure it prints the trace, returns an empty string and leaves the field unchanged.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;

			return version;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}
	
	public boolean app_is_active = false;

	/**
	 * Only appends in memory; the entry goes out with the next pushEventStat and reaches disk only
	 * when inLocalEventStat is called.
	 */
	public void addEventStat(EventStatLocalInfo esli){
		eventStatList.add(esli);
	}
	
	/**
	 * Creates the uid's list on its first message and appends after that; a repeated entity is
	 * added again, not merged.
	 */
	public static void setMsgLog(String uid, MessageEntity msgEntity){
		ArrayList<MessageEntity> log4uid = msgLogMap.get(uid);
		if(log4uid == null){
			log4uid = new ArrayList<MessageEntity>();
			log4uid.add(msgEntity);
			msgLogMap.put(uid, log4uid);
		}else{
			log4uid.add(msgEntity);
		}
	}
	@SuppressLint("NewApi")
	public static void inLocalMsgLog(){
		// FileOutputStream truncates msg_logs.ser, so each call replaces the previous snapshot
		// with the whole map; a non-serializable value makes writeObject throw an IOException,
		// which is printed.
		File extDir = Environment.getExternalStorageDirectory();
		String filename = "msg_logs.ser"; // 缓存文件名
		File fullFilename = new File(extDir, filename); // 创建文件对象
		ObjectOutputStream out = null;
		try {
			fullFilename.createNewFile();
			fullFilename.setWritable(true);
			out = new ObjectOutputStream(new FileOutputStream(fullFilename));
			out.writeObject(msgLogMap); // 写入对象
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On a first run createNewFile leaves an empty file, the stream header read throws, and the
	 * catch keeps the map already in memory; any read or cast failure ends the same way.
	 */
	public static void outLocalMsgLog() {
		File extDir = Environment.getExternalStorageDirectory();
		String filename = "msg_logs.ser"; // 缓存文件名
		File fullFilename = new File(extDir, filename); // 创建文件对象
		ObjectInputStream in = null;
		try {
			fullFilename.createNewFile();
			fullFilename.setReadable(true);
			in = openObjectInput(fullFilename);
			msgLogMap = (HashMap<String, ArrayList<MessageEntity>>) in.readObject();
			// A stored null is swapped for an empty map so later get and put calls on msgLogMap do
			// not hit null.
			if(msgLogMap == null){
				msgLogMap = new HashMap<String, ArrayList<MessageEntity>>();
			}
			Logger.d("JAapplication", msgLogMap.toString());
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			if (in != null)
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
		}
	}
	/**
	 * Instance method, unlike its static reader; it writes the whole eventStatList to
	 * event_stats.ser and replaces the previous snapshot.
	 */
	public void inLocalEventStat(){
		File extDir = Environment.getExternalStorageDirectory();
		String filename = "event_stats.ser"; // 缓存文件名
		File fullFilename = new File(extDir, filename); // 创建文件对象
		ObjectOutputStream out = null;
		try {
			fullFilename.createNewFile();
			fullFilename.setWritable(true);
			out = new ObjectOutputStream(new FileOutputStream(fullFilename));
			out.writeObject(eventStatList); // 写入对象
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as outLocalMsgLog for event_stats.ser: the list is replaced only when a whole
	 * object reads back, and otherwise the current list is kept.
	 */
	public static void outLocalEventStat() {
		File extDir = Environment.getExternalStorageDirectory();
		String filename = "event_stats.ser"; // 缓存文件名
		File fullFilename = new File(extDir, filename); // 创建文件对象
		ObjectInputStream in = null;
		try {
			fullFilename.createNewFile();
			fullFilename.setReadable(true);
			in = openObjectInput(fullFilename);
			eventStatList = (ArrayList<EventStatLocalInfo>)in.readObject();
			if(eventStatList == null){
				eventStatList = new ArrayList<EventStatLocalInfo>();
			}
			Logger.d("JAapplication", JSON.toJSONString(eventStatList));
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			if (in != null)
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
		}
	}
	
	/**
	 * Only classes under java.lang, java.util, java.math or com.solvonex are resolved, and the form
	 * protobuf writes its messages in (MessageEntity.userInfo). Anything else,
	 * and any proxy class, throws InvalidClassException, which the callers catch, keeping the
	 * current collection. Array names are unwrapped first: "[Ljava.lang.String;" becomes
	 * "java.lang.String", while "[I" leaves the one-letter primitive "I", which passes.
	 */
	private static ObjectInputStream openObjectInput(File file) throws IOException {
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// Strips every array dimension: "[[Ljava.util.Map;" first becomes
				// "Ljava.util.Map;" and, in the next step, "java.util.Map", which passes the
				// prefix check.
				while (name.startsWith("[")) {
					name = name.substring(1);
				}
				if (name.startsWith("L") && name.endsWith(";")) {
					name = name.substring(1, name.length() - 1);
				} else if (name.length() == 1) {
					return super.resolveClass(desc);
				}
				if (name.startsWith("java.lang.") || name.startsWith("java.util.")
						|| name.startsWith("java.math.") || name.startsWith("com.solvonex.")
						|| name.startsWith("com.google.protobuf.GeneratedMessage")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException(desc.getName(), "Unexpected class in cache file");
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in cache file");
			}
		};
	}

	@SuppressLint("UseSparseArrays")
	public void pushEventStat(){
		// While the list is empty nothing is sent and no request queue is created.
		if(eventStatList.size() == 0)return;
		HashMap<Integer, EventStatInfo> map = new HashMap<Integer, EventStatInfo>();
		for(EventStatLocalInfo esli : eventStatList){
			EventStatInfo esi = map.get(esli.module_id);
			if(esi == null){
				esi = new EventStatInfo();
				esi.module_id = esli.module_id;
				esi.time_interval.add(esli.time_interval);
				map.put(esli.module_id, esi);
			}else{
				esi.module_id = esli.module_id;
				esi.time_interval.add(esli.time_interval);
			}
		}
		List<EventStatInfo> listValue = new ArrayList<EventStatInfo>();
		for(Iterator<Integer> it = map.keySet().iterator(); it.hasNext();){ 
			Integer key = it.next();
			listValue.add(map.get(key));
		}
		
		if(sEventQueue == null){
			sEventQueue = Volley.newRequestQueue(mContext);
		}
		final RequestQueue mQueue = sEventQueue;
		// Clicks added while the upload is on its way stay for the next one.
		final int sent = eventStatList.size();
		String url = "https://g.appstats.example/statistics/client/event";
		// The query carries the device id from TelephonyManager, the version, a fixed mode of 2,
		// the network type read once at startup, and the screen size, which reads 0x0 until
		// displayWidth and displayHeight are set. It also carries the grouped events as a JSON
		// string.
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		url += "?device_id=" + tm.getDeviceId();
		url += "&version=" + version;
		url += "&mode=" + 2;
		url += "&network=" + networkType;
		url += "&resolution=" + displayWidth + "x" + displayHeight;
		url += "&event=" + JSON.toJSONString(listValue);
		// Location and key pairs are added only when present, so an upload may go out without
		// them.
		if(aMapLocation != null){
			url += "&lon=" + aMapLocation.getLongitude();
			url += "&lat=" + aMapLocation.getLatitude();
		}
		if(Z_KEY != null){
			url += "&z_key=" + Z_KEY;
			url += "&z_ticket=" + Z_TICKET;
		}
		FastJsonRequest<NewBaseEntity> request = new FastJsonRequest<NewBaseEntity>(url, NewBaseEntity.class,
				new Response.Listener<NewBaseEntity>() {
					@Override
					public void onResponse(NewBaseEntity response) {
						// Only errno 0 clears the entries sent. Failed or rejected uploads keep
						// them for the next round.
						if (response.getErrno() == 0) {
							eventStatList.subList(0, sent).clear();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only prints the trace; nothing is removed, so the same
						// entries go out in the next 120-second cycle.
						error.printStackTrace();
					}
				});
		// Queued asynchronously; Volley delivers the response callbacks on the main thread by
		// default.
		mQueue.add(request);
	}

}
