/*
 * Manages one MQTT callback connection, using the fusesource client, to a push broker with a
 * single topic subscription. init stores the caller's listeners, client id and login data,
 * configures the client, then opens the connection and subscribes once it connects; connectDone
 * fires only after the subscription succeeds. connect reopens with the stored values and
 * disconnect closes. The callbackConnection field marks a live connection, and each callback
 * clears it only while it still holds that callback's own connection, so a stale failure never
 * discards a newer one.
 */
package com.solvonex.im.mqtt;

import android.util.Log;

import com.solvonex.im.Output;
import com.solvonex.m.utils.Logger;

import org.fusesource.hawtdispatch.Dispatch;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

public class MainMQTT {
	
	private MQTT mqtt;
	/** The connection init opened, and what it was opened with (connect() opens it again). */
	private CallbackConnection callbackConnection;
	private Listener listener;
	private MQTTConnectListener mcListener;
	private String did;
	private Output.login pushInfo;

	public MainMQTT() {
		// mqtt is always null in a new object, so this always creates the client; every later init
		// reconfigures this same instance.
		if (mqtt == null) {
			mqtt = new MQTT();
		}
	}
	
	public void init(Listener listener, final MQTTConnectListener mcListener, String did, final Output.login pushInfo) {
		this.listener = listener;
		this.mcListener = mcListener;
		this.did = did;
		this.pushInfo = pushInfo;
		try {
			Output.login.authInfo auth = pushInfo.getAuth(0);
			mqtt.setHost("tcp://" + pushInfo.getHost() + ":" + pushInfo.getPort());
			mqtt.setClientId(did);
			mqtt.setKeepAlive((short) 60);
			mqtt.setUserName(auth.getUser());
			mqtt.setPassword(auth.getPass());
			mqtt.setWillQos(QoS.AT_LEAST_ONCE);//消息服务质量等级
			mqtt.setVersion("3.1");
			mqtt.setConnectAttemptsMax(10L);//重试次数
			mqtt.setReconnectAttemptsMax(3L);
			// Reconnect delays start at 10 ms and double on each attempt (10, 20, 40 ms), capped
			// at 30000 ms, for at most 3 reconnects after up to 10 initial connect attempts.
			mqtt.setReconnectDelay(10L);
			mqtt.setReconnectDelayMax(30 * 1000);
			mqtt.setReconnectBackOffMultiplier(2);
			mqtt.setReceiveBufferSize(65536);//设置接收消息的buffer大小
			mqtt.setSendBufferSize(65536);//发送消息的buffer大小
			mqtt.setTrafficClass(8);
			mqtt.setMaxReadRate(0);
			mqtt.setMaxWriteRate(0);
			// Client callbacks run on this dispatch queue, so listener and connectDone code runs
			// off the Android main thread.
			mqtt.setDispatchQueue(Dispatch.createQueue("foo"));
			final CallbackConnection callbackConnection = mqtt.callbackConnection();
			this.callbackConnection = callbackConnection;
			callbackConnection.listener(listener);
			callbackConnection.connect(new Callback<Void>() {
				@Override
				public void onFailure(Throwable value) {
					Logger.d("MainMQTT", "============连接失败："+value.getLocalizedMessage()+"============");
					// The field is cleared only if it still points at this attempt, because a
					// later init may have replaced it.
					if (MainMQTT.this.callbackConnection == callbackConnection) {
						MainMQTT.this.callbackConnection = null;
					}
				}
				@Override
				public void onSuccess(Void v) {
					final Topic[] topics = { new Topic(pushInfo.getTopic(), QoS.AT_LEAST_ONCE) };
					callbackConnection.subscribe(topics, new Callback<byte[]>() {
						@Override
						public void onSuccess(byte[] qoses) {
							Logger.d("MainMQTT", "========订阅成功=======");
							mcListener.connectDone();
						}
						@Override
						public void onFailure(Throwable value) {
							Logger.d("MainMQTT", "========订阅失败=======");
							// A failed subscribe closes the connection, so connectDone never fires
							// and a later connect() opens a fresh one.
							callbackConnection.disconnect(null);
							if (MainMQTT.this.callbackConnection == callbackConnection) {
								MainMQTT.this.callbackConnection = null;
							}
						}
					});
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void connect() {
		// An open (or opening) connection stays; after disconnect() a new one is opened.
		if (callbackConnection == null && pushInfo != null) {
			init(listener, mcListener, did, pushInfo);
		}
	}

	public void disconnect() {
		CallbackConnection callbackConnection = this.callbackConnection;
		if (callbackConnection == null) {
			return;
		}
		// The field is cleared before the asynchronous close, so connect() can open a new
		// connection at once and the old connection's late callbacks do not match it.
		this.callbackConnection = null;
		callbackConnection.disconnect(new Callback<Void>() {
			@Override
			public void onFailure(Throwable value) {
				Log.d("MQTT", "disconnect onFailure");
			}
			@Override
			public void onSuccess(Void v) {
				Log.d("MQTT", "disconnect onSuccess");
			}
		});
	}
	
	public interface MQTTConnectListener {
		public void connectDone();
	}

}
