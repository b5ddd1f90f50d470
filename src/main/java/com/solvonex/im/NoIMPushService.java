/*
 * Runs an Android service that keeps an MQTT connection open, turns each pushed message into a
 * notification and reports it to the server over HTTP with Volley. The connection lives in the
 * static mqtt field and is built or reconnected from onCreate and start(), and is torn down by
 * stop(). When a connection completes, mcListener asks the server for offline messages. Both HTTP
 * calls build their form parameters from initHeaderMap, which relies on the static context set by
 * actionStart, so actionStart must run before any message or connection arrives.
 */
package com.solvonex.im;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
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
import com.solvonex.im.entity.NoPushMessageEntity;
import com.solvonex.im.entity.PushEntity;
import com.solvonex.im.mqtt.MainMQTT;
import com.solvonex.im.notification.Notice;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Listener;

public class NoIMPushService extends Service {

	private static final String ACTION_START = ".START";
	private static final String ACTION_STOP = ".STOP";
	public static final String TAG = "NoIMPushService";
	public static final String PREF_DEVICE_ID = "deviceID";
	public static String NOTIF_TITLE = "示例";

	private static final String ACTION_RECONNECT = ".RECONNECT";

	/**
	 * Set only by start() and cleared only by stop(), so a repeated start or stop returns early
	 * after a warning.
	 */
	private boolean mStarted;

	private SharedPreferences mPrefs;
	private RequestQueue mQueue;

	/**
	 * Static, so one connection is shared by every instance of the service; stop() nulls it so the
	 * next start builds a fresh one through init.
	 */
	public static MainMQTT mqtt;

	/**
	 * Receives MQTT events; onPublish parses the JSON payload as a PushEntity and the topic
	 * segments as a NoPushMessageEntity.
	 */
	Listener listener = new Listener() {
		@Override
		public void onPublish(UTF8Buffer topic, Buffer payload,
				Runnable onComplete) {
			try {
				Logger.d(getApplicationContext(),
						"=============receive msg================"
								+ new String(payload.toByteArray()));
				String s = new String(payload.toByteArray());
				PushEntity pushEntity = JSON.parseObject(s, PushEntity.class);
				Logger.d(TAG, "Got message: " + s);
				Logger.d(TAG, "Got topic: " + topic.toString());
				// The delivery is acknowledged only after the JSON parse succeeds; if the parse
				// throws, the catch below skips both the acknowledgement and the notification.
				onComplete.run();

				// For the topic "x/dev/m7/tpl/1700/ext", send[1] is "dev", send[2] is "m7" and
				// send[4] parses to 1700. A topic with fewer than six segments or a non-numeric
				// fifth segment throws into the catch after the acknowledgement, so no receipt is
				// sent and no notification is shown.
				String[] send = topic.toString().split("\\/");

				NoPushMessageEntity se = new NoPushMessageEntity();
				se.device_id = send[1];
				se.message_id = send[2];
				se.template = send[3];
				se.time = Long.parseLong(send[4]);
				se.extra = send[5];

				// Reports the message id back to the server before the notification is built.
				NoIMPushService.this.received(se.message_id);

				Notice.getInstance();
				// Uses the static context from actionStart rather than the service context.
				Notice.createPushNotification(context, pushEntity);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable value) {
			// A failure drops the shared connection.
			System.out.println("===========connect failure===========");
			mqtt.disconnect();
		}

		@Override
		public void onDisconnected() {
			System.out.println("====mqtt disconnected=====");
		}

		@Override
		public void onConnected() {
			System.out.println("====mqtt connected=====");
		}
	};

	/**
	 * After each completed connection, fetches messages that were queued on the server while the
	 * device was offline.
	 */
	MainMQTT.MQTTConnectListener mcListener = new MainMQTT.MQTTConnectListener() {
		@Override
		public void connectDone() {
			requestIMOfflines();
		}
	};

	/**
	 * Assigned only in actionStart and read by onPublish and initHeaderMap.
	 */
	static private Context context;

	public static void actionStart(Context ctx) {
		context = ctx;
		Intent i = new Intent(ctx, NoIMPushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, NoIMPushService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.d(TAG, "Creating service");
		long start = System.currentTimeMillis();

		// Initialize members
		
		mQueue = Volley
				.newRequestQueue(getApplicationContext());
		mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
		// a persistent identifier for this device
		String deviceID = mPrefs.getString(PREF_DEVICE_ID, null);

		// Create the connection once; reconnect if it already exists.
		if (mqtt == null) {
			mqtt = new MainMQTT();
			mqtt.init(listener, mcListener, deviceID, JApplication.pushLoginEntity);// 创建mqtt
		}else{
			mqtt.connect();
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Only the stop and start actions are handled; any other action, including the reconnect
		// action, changes nothing.
		Logger.d(TAG, "Service started with intent=" + intent);

		if (intent != null) {
			if (intent.getAction().equals(ACTION_STOP) == true) {
				stop();
				stopSelf();
			} else if (intent.getAction().equals(ACTION_START) == true) {
				start();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 开始服务
	private synchronized void start() {
		Logger.d(TAG, "Starting service...");

		if (mStarted == true) {
			Logger.w(TAG, "Attempt to start connection that is already active");
			return;
		}

		// Null when no device id has been stored under this preference key.
		String deviceID = mPrefs.getString(PREF_DEVICE_ID, null);

		// Create the connection once; reconnect if it already exists.
		if (mqtt == null) {
			mqtt = new MainMQTT();
			mqtt.init(listener, mcListener, deviceID,  JApplication.pushLoginEntity);// 创建mqtt
		}else{
			mqtt.connect();
		}

		mStarted = true;
	}

	// 停止服务
	private synchronized void stop() {
		if (mStarted == false) {
			Logger.w(TAG, "Attempt to stop connection not active.");
			return;
		}

		if (mqtt != null) {
			mqtt.disconnect();
			// Clearing the static reference makes the next onCreate or start() call init again
			// instead of reconnect.
			mqtt = null;
		}

		mStarted = false;
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "Service destroyed (started=" + mStarted + ")");

		// Stop the services, if it has been started
		if (mStarted == true) {
			stop();
		}
	}

	public void cancelReconnect() {
		Intent i = new Intent();
		i.setClass(this, NoIMPushService.class);
		i.setAction(ACTION_RECONNECT);
		// Builds an intent matching the reconnect action with request code 0, so cancel removes
		// any alarm registered with an equal PendingIntent.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			// A missing NetworkInfo extra counts as no connectivity; the result is only logged.
			boolean hasConnectivity = (info != null && info.isConnected()) ? true
					: false;

			Logger.d(TAG,
					"Connectivity changed: connected=" + hasConnectivity);
		}
	};

	void received(final String mid) {

		// Posts the received message id so the server can mark it as delivered.
		Logger.d("FastJsonRequest",
				"https://msg.example/push/received");

		Request<Output.received> request = new Request<Output.received>(Request.Method.POST,
				"https://msg.example/push/received",
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {

				// Takes a fresh map from initHeaderMap on each call, so adding mid does not affect
				// other requests; Volley form-encodes these parameters as the POST body.
				Map<String, String> mParams = NoIMPushService.this
						.initHeaderMap();
				mParams.put("mid", mid);
				if (mParams != null)
					Logger.d("FastJsonRequest", mParams.keySet().toString());
				return mParams;
			}

			// Decodes the body as the protobuf Output.received; a decode failure becomes a
			// ParseError, which Volley hands to the error listener above, and that listener only
			// prints the stack trace.
			@Override
			protected Response<Output.received> parseNetworkResponse(
					NetworkResponse response) {
				byte[] data = response.data;
				Response result = null;
				try {
					Output.received sendMsg = Output.received.parseFrom(data);
					result = Response.success(sendMsg,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					result = Response.error(new ParseError(e));
				}
				return result;
			}

			@Override
			protected void deliverResponse(Output.received response) {

				Logger.d("getErrorno", response.getErrorno() + "");
			}
		};
		mQueue.add(request);
	}

	public void requestIMOfflines() {

		// Sends the same parameters as received() but without a message id, and decodes the reply
		// as Output.offlines.
		Logger.d(this, "---offine---");

		Request<Output.offlines> request = new Request<Output.offlines>(Request.Method.POST,
				"https://msg.example/push/offlines",
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> mParams = NoIMPushService.this
						.initHeaderMap();

				if (mParams != null)
					Logger.d("FastJsonRequest", mParams.keySet().toString());
				return mParams;
			}

			@Override
			protected Response<Output.offlines> parseNetworkResponse(
					NetworkResponse response) {
				byte[] data = response.data;
				Response result = null;
				try {
					Output.offlines sendMsg = Output.offlines.parseFrom(data);
					result = Response.success(sendMsg,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					result = Response.error(
							new ParseError(e));
				}
				return result;
			}

			@Override
			protected void deliverResponse(Output.offlines response) {

				// Only an errno of zero is logged; other values and the rest of the reply are not
				// acted on here.
				int error = response.getErrorno();
				if (error == 0) {
					Logger.d(getApplication(), "offlines:success");
				}
			}
		};
		mQueue.add(request);
	}

	Map<String, String> initHeaderMap() {
		// Builds the common form parameters for both requests.
		Map<String, String> mParams = new HashMap<String, String>();
		
		// The session values are sent only after JApplication.userDataInfo has been set; otherwise
		// the request carries only the device fields.
		if(JApplication.userDataInfo!=null){
			mParams.put("z_key",JApplication.userDataInfo.z_key);
			mParams.put("z_ticket",JApplication.userDataInfo.z_ticket);
		}
		// Depends on the static context from actionStart; getDeviceId on the TelephonyManager
		// supplies device_id, while mode and version are fixed strings.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		mParams.put("mode","2");
		mParams.put("device_id",tm.getDeviceId());
		mParams.put("version", "1.5");
		return mParams;
	}

}
