/*
 * Runs a background service that holds a static MQTT connection through MainMQTT and turns each
 * chat push into a stored message and a notification. Each topic is decoded into a MessageEntity,
 * which a chain of Volley requests then fills in. Shop or commodity details come first, chosen by
 * the entity type in the topic, and the sender's account info comes second. Only a successful
 * account lookup queues the message in JApplication.messageQueen, broadcasts to the app,
 * acknowledges receipt, logs it and shows it. START and STOP intents from actionStart and
 * actionStop are guarded by mStarted, and each completed connect triggers a request for offline
 * messages.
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
import android.widget.Toast;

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
import com.solvonex.im.entity.MessageEntity;
import com.solvonex.im.mqtt.MainMQTT;
import com.solvonex.im.notification.Notice;
import com.solvonex.m.app.JApplication;
import com.solvonex.m.entity.CommodityEntity;
import com.solvonex.m.entity.NewStoreInfo;
import com.solvonex.m.utils.Logger;
import com.solvonex.m.volley.FastJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Listener;

public class PushService extends Service {

	private static final String ACTION_START = ".START";
	private static final String ACTION_STOP = ".STOP";
	public static final String TAG = "PushService";
	public static final String PREF_DEVICE_ID = "deviceID";
	public static String NOTIF_TITLE = "示例";

	private static final String ACTION_RECONNECT = ".RECONNECT";

	/**
	 * True from a completed start until the next stop, so duplicate START or STOP intents only log
	 * a warning.
	 */
	private boolean mStarted;

	private SharedPreferences mPrefs;
	private RequestQueue mQueue;

	/**
	 * Static so the connection outlives one service instance; only stop sets it back to null, and
	 * start reconnects any instance still held here.
	 */
	private static MainMQTT mqtt;

	/**
	 * Passed to MainMQTT.init; onPublish is the start of the chain that ends in
	 * requestAccountInfo.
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
				Logger.d(TAG, "Got message: " + s);
				Logger.d(TAG, "Got topic: " + topic.toString());
				// Acknowledged to the MQTT client before parsing, so a message that fails below
				// still counts as delivered.
				onComplete.run();
				// Segments are read by position: 2 id, 3 guid, 4 mid, 5 timespan as a long, 6
				// extra; segments 0 and 1 are not read. A topic with fewer than seven segments or
				// a non-numeric timespan throws and is only printed by the catch below.
				String[] send = topic.toString().split("\\/");

				MessageEntity se = new MessageEntity();
				se.id = send[2];
				se.guid = send[3];
				se.mid = send[4];
				se.timespan = Long.parseLong(send[5]);
				char[] extra = send[6].toCharArray();

				// extra: entity type char, two-digit length, then the entity id
				se.etype = String.valueOf(extra[0]);
				String length = String.valueOf(extra[1])
						+ String.valueOf(extra[2]);
				// For example extra "10512345zz" gives etype "1", length "05" = 5, and eid "12345"
				// from characters 3 to 7; anything past 3 + length is ignored. An extra shorter
				// than 3 + length throws, and the catch below swallows it.
				int lgh = Integer.parseInt(length);
				String content = "";
				for (int i = 3; i < lgh + 3; i++) {
					content = content + extra[i];
				}
				se.eid = content;

				// The raw payload text is kept on the entity as its message body.
				se.msg = s;
				// Type "1" looks up a shop; every other type looks up a commodity. Both paths
				// continue into requestAccountInfo only when the lookup succeeds.
				if (se.etype.equals("1")) {
					requestShopInfo(se);
				} else {
					requestCommodityInfo(se);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable value) {
			System.out.println("===========connect failure===========");
			// A failed connection is only disconnected; no retry is scheduled here.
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
	 * Called by MainMQTT after each completed connect, so offline messages are fetched on every
	 * reconnect.
	 */
	MainMQTT.MQTTConnectListener mcListener = new MainMQTT.MQTTConnectListener() {
		@Override
		public void connectDone() {
			requestIMOfflines();
		}
	};

	/**
	 * Set only by actionStart and read when showing a notification, so actionStart must have run
	 * before messages are processed.
	 */
	static private Context context;

	public static void actionStart(Context ctx) {
		context = ctx;
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		// A STOP intent goes through onStart so stop can disconnect before stopSelf ends the
		// service.
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Only the request queue and preferences are set up here; the connection waits for a START
		// intent.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Logger.d(TAG, "Service started with intent=" + intent);

		if (intent != null) {
			// STOP disconnects and then ends the service; actions other than START and STOP are
			// ignored.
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
		// Synchronized with stop so that the mStarted check and the connection setup run as one
		// step.
		Logger.d(TAG, "Starting service...");

		if (mStarted == true) {
			Logger.w(TAG, "Attempt to start connection that is already active");
			return;
		}

		// This class never writes PREF_DEVICE_ID, so this is null unless the value is stored
		// elsewhere.
		String deviceID = mPrefs.getString(PREF_DEVICE_ID, null);

		// Create the connection once; reconnect if it already exists.
		if (mqtt == null) {
			mqtt = new MainMQTT();
			mqtt.init(listener, mcListener, deviceID, JApplication.imLoginEntity);// 创建mqtt
		} else {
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
			// Clearing the static field makes the next start build and init a new MainMQTT.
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

	/**
	 * AlarmManager matches pending intents by class, action and request code, so this rebuilds the
	 * RECONNECT intent to cancel an alarm that used it.
	 */
	public void cancelReconnect() {
		Intent i = new Intent();
		i.setClass(this, PushService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/**
	 * Only logs the reported connectivity state; it does not reconnect.
	 */
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			boolean hasConnectivity = (info != null && info.isConnected()) ? true
					: false;

			Logger.d(TAG,
					"Connectivity changed: connected=" + hasConnectivity);
		}
	};

	/**
	 * Acknowledges one message id using the session key and ticket held in JApplication's static
	 * fields, and reads back a protobuf reply whose error number is only logged.
	 */
	void received(final String mid) {
		Logger.d("FastJsonRequest",
				"http://msg.example/gordo/received");

		Request<Output.received> request = new Request<Output.received>(Request.Method.POST,
				"http://msg.example/gordo/received",
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> mParams = new HashMap<String, String>();
				mParams.put("z_key", JApplication.Z_KEY);
				mParams.put("z_ticket", JApplication.Z_TICKET);
				mParams.put("mid", mid);
				if (mParams != null)
					Logger.d("FastJsonRequest", mParams.keySet().toString());
				return mParams;
			}

			@Override
			protected Response<Output.received> parseNetworkResponse(
					NetworkResponse response) {
				byte[] data = response.data;
				Response result = null;
				try {
					// An unparseable body becomes a ParseError, which Volley sends to the error
					// listener above, and that listener only prints it.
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

	/**
	 * Looks up the sender by se.guid. This is the last step of the chain and the only place where
	 * a push becomes a visible message.
	 */
	void requestAccountInfo(final MessageEntity se) {

		Request<Output.accountInfo> request = new Request<Output.accountInfo>(Request.Method.POST,
				"http://msg.example/gordo/accountinfo",
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> mParams = new HashMap<String, String>();
				mParams.put("z_key", JApplication.Z_KEY);
				mParams.put("z_ticket", JApplication.Z_TICKET);
				mParams.put("uid", se.guid);
				if (mParams != null)
					Logger.d("FastJsonRequest", mParams.keySet().toString());
				return mParams;
			}

			@Override
			protected Response<Output.accountInfo> parseNetworkResponse(
					NetworkResponse response) {
				byte[] data = response.data;
				Response result = null;
				try {
					// A body that is not a valid protobuf reaches the error listener as a
					// ParseError, and the chain stops there silently.
					Output.accountInfo sendMsg = Output.accountInfo.parseFrom(data);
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
			protected void deliverResponse(Output.accountInfo response) {

				int error = response.getErrorno();

				if (error == 0) {

					// Only the first user in the reply is read. Both id and guid are overwritten
					// with its uid, so later steps key the message by that uid.
					se.id = response.getUser(0).getUid();
					se.guid = response.getUser(0).getUid();
					se.type = response.getUser(0).getType();
					se.name = response.getUser(0).getName();
					se.avator = response.getUser(0).getAvator();
					se.brand = response.getUser(0).getBrand();
					se.shop = response.getUser(0).getShop();
					// The entity is queued before the broadcast, because the broadcast carries no
					// extras and receivers can only find the message in this queue.
					JApplication.messageQueen.add(se);
					Intent intent = new Intent();
					intent.setAction("com.solvonex.im.receverMsg");
					PushService.this.sendBroadcast(intent);
					// The receipt is sent only after both lookups have succeeded, so a push whose
					// lookups fail is never acknowledged over HTTP.
					PushService.this.received(se.mid);

					JApplication.setMsgLog(se.guid, se);
					// Uses the static context saved by actionStart.
					Notice.getInstance().show(context, se);
				}
			}
		};
		mQueue.add(request);
	}

	/**
	 * Fetches the shop named by the entity id for the sender guid. FastJsonRequest is given
	 * NewStoreInfo.class and the map, and this request sends no session key or ticket.
	 */
	public void requestShopInfo(final MessageEntity se) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("shop_id", se.eid);
		map.put("own_uid", se.guid);
		FastJsonRequest<NewStoreInfo> request = new FastJsonRequest<NewStoreInfo>(
				Request.Method.POST,
				"http://e.example/city/shop/get",
				NewStoreInfo.class, map,
				new Response.Listener<NewStoreInfo>() {

					@Override
					public void onResponse(final NewStoreInfo response) {

						// Errno 0 stores the shop data and continues to the account lookup; any
						// other code shows the server's message as a toast and ends the chain.
						if (response.getErrno() == 0) {
							se.storeInfo = response.getData();
							Logger.d(getApplicationContext(),
									"se.storeInfo.Name" + se.storeInfo.getName());
							requestAccountInfo(se);
						} else {
							Toast.makeText(getApplicationContext(),
									response.getErrmsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});

		mQueue.add(request);
	}

	/**
	 * Fetches the commodity named by the entity id using the static session key and ticket, and
	 * continues to the account lookup on success.
	 */
	public void requestCommodityInfo(final MessageEntity se) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", se.eid);
		map.put("z_key", JApplication.Z_KEY);
		map.put("z_ticket", JApplication.Z_TICKET);
		FastJsonRequest<CommodityEntity> request = new FastJsonRequest<CommodityEntity>(
				Request.Method.POST,
				"http://e.example/city/item/info",
				CommodityEntity.class, map,
				new Response.Listener<CommodityEntity>() {

					@Override
					public void onResponse(final CommodityEntity response) {

						// A non-zero errno shows the server's message and ends the chain, so that
						// push is neither stored nor acknowledged.
						if (response.getErrno() == 0) {
							se.commodityInfo = response.data;
							Logger.d(getApplicationContext(),
									"commodityInfo.Name"
											+ se.commodityInfo.name);
							requestAccountInfo(se);
						} else {
							Toast.makeText(getApplicationContext(),
									response.getErrmsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		mQueue.add(request);
	}

	/**
	 * Requests messages queued while offline, sending only the session key and ticket.
	 */
	public void requestIMOfflines() {

		Request<Output.offlines> request = new Request<Output.offlines>(Request.Method.POST,
				"http://msg.example/gordo/offlines",
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> mParams = new HashMap<String, String>();
				mParams.put("z_key", JApplication.Z_KEY);
				mParams.put("z_ticket", JApplication.Z_TICKET);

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

				// A zero error number is only logged; the reply's content and any non-zero code
				// are not acted on.
				int error = response.getErrorno();
				if (error == 0) {
					Logger.d(getApplication(), "offlines:success");
				}
			}
		};
		mQueue.add(request);
	}

}
