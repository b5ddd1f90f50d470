/*
 * Registers the chat handlers: the msg routes answer with Output protobuf builders, and the shop
 * and item lookups answer fastjson objects through found. Messages and pushes are rows in Store's
 * chat tables with a received flag. send and push add a row and publish it at once, the two
 * received routes set the flag, and the two offlines routes publish again every unflagged row for
 * that user or device_id, so a row goes out on each offlines call until it is confirmed. The
 * /gordo/send checks run in order as errorno 1 to 5, so the busy counter is spent only by a send
 * that passed the first four. The test hooks synchronize on Server.get() before touching the
 * store, and copy hands back shallow HashMap copies of the rows.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvonex.im.Output;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat with store staff and pushes (msg.homeapp.example, protobuf from Output.proto), and the shop
 * and item lookups the app makes for an incoming chat message (e.homeapp.example). Messages go out
 * on the broker in the form the app's topic parsers read:
 * gordo/&lt;receiver&gt;/&lt;sender&gt;/&lt;sender&gt;/&lt;mid&gt;/&lt;seconds&gt;/&lt;etype&gt;&lt;two-digit length&gt;&lt;eid&gt;
 * with the text as payload, and pushes as x/&lt;device id&gt;/&lt;message id&gt;/&lt;template&gt;/&lt;seconds&gt;/&lt;extra&gt;
 * with PushEntity JSON (push/login in {@link Home} hands out x/&lt;device id&gt;/#). Whatever the app
 * has not confirmed through received is published again when it asks for offlines.
 * Seed content: data/chat.json (shop staff, shops, items); the accounts are the users of users.json.
 */
public final class Chat {
	/** Test hook state: how many of the next sends are refused as "busy". */
	private static int busy;

	static void install(final Server s) {
		final Store st = s.store();
		busy = 0;

		// P1: the IM login hands out the broker and the user's own topic.
		s.route("msg", "/gordo/login", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return null;
			}
			return Output.login.newBuilder()
					.setHost(Server.MQTT_HOST).setPort(String.valueOf(Server.MQTT_PORT))
					.setTopic("gordo/" + u.getString("uid") + "/#")
					.addAuth(Output.login.authInfo.newBuilder().setUser(u.getString("uid")).setPass(r.str("z_ticket")))
					.addUser(Output.login.userInfo.newBuilder().setUid(u.getString("uid")).setName(u.getString("nick")).setAvator(u.getString("avatar")))
					.build();
		});

		// P7: the staff who answer a shop's chat (id = shop id, type 1 = shop).
		s.route("msg", "/gordo/shopstaff", r -> {
			Output.shopstaff.Builder b = Output.shopstaff.newBuilder();
			for (JSONObject f : st.table("chat", "staff")) {
				if (f.getString("shop").equals(r.str("id"))) {
					JSONObject u = st.userById(f.getString("uid"));
					b.addUser(Output.shopstaff.userInfo.newBuilder().setUid(u.getString("uid")).setName(u.getString("nick")).setAvator(u.getString("avatar")));
				}
			}
			return b.build();
		});

		// P5: an account as a chat partner (type 1 = shop staff, with their brand and shop).
		s.route("msg", "/gordo/accountinfo", r -> {
			Output.accountInfo.Builder b = Output.accountInfo.newBuilder();
			JSONObject u = st.userById(r.str("uid"));
			if (r.user() == null) {
				return b.setErrorno(1).build();
			} else if (u == null) {
				return b.setErrorno(3).build();
			}
			JSONObject f = st.find("chat", "staff", "uid", u.getString("uid"));
			return b.setErrorno(0).addUser(Output.accountInfo.userInfo.newBuilder().setUid(u.getString("uid"))
					.setType(f == null ? 0 : f.getIntValue("type")).setName(u.getString("nick")).setAvator(u.getString("avatar"))
					.setBrand(f == null ? "" : f.getString("brand")).setShop(f == null ? "" : f.getString("shop"))).build();
		});

		// P6: a message to tid about a shop (etype 1) or an item (etype 2): kept and published.
		// The timespan is always numeric, the app parses it on failures too.
		s.route("msg", "/gordo/send", r -> {
			Output.sendMsg.Builder b = Output.sendMsg.newBuilder().setTimespan(String.valueOf(System.currentTimeMillis() / 1000));
			JSONObject u = r.user();
			if (u == null) {
				return b.setErrorno(1).build();
			} else if (r.str("msg").trim().isEmpty()) {
				return b.setErrorno(2).build();
			} else if (st.userById(r.str("tid")) == null || r.str("tid").equals(u.getString("uid"))) {
				return b.setErrorno(3).build();
			} else if (about(st, r.str("etype"), r.str("eid")) == null) {
				return b.setErrorno(4).build();
			} else if (busy > 0) {
				busy--;
				return b.setErrorno(5).build();
			}
			JSONObject m = send(s, u.getString("uid"), r.str("tid"), r.str("msg"), r.str("etype"), r.str("eid"));
			return b.setErrorno(0).setMid(m.getString("mid")).setTimespan(m.getString("timespan")).build();
		});

		// P8: the app confirms a message it has taken in.
		s.route("msg", "/gordo/received", r -> {
			JSONObject u = r.user();
			JSONObject m = st.find("chat", "messages", "mid", r.str("mid"));
			if (u == null) {
				return received(1);
			} else if (m == null || !m.getString("to").equals(u.getString("uid"))) {
				return received(3);
			}
			m.put("received", true);
			return received(0);
		});

		// P9: after subscribing, the app gets again what it has not confirmed.
		s.route("msg", "/gordo/offlines", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Output.offlines.newBuilder().setErrorno(1).build();
			}
			for (JSONObject m : st.table("chat", "messages")) {
				if (m.getString("to").equals(u.getString("uid")) && !m.getBooleanValue("received")) {
					publish(s, m);
				}
			}
			return Output.offlines.newBuilder().setErrorno(0).build();
		});

		// P3: the device confirms a push.
		s.route("msg", "/push/received", r -> {
			JSONObject p = st.find("chat", "pushes", "mid", r.str("mid"));
			if (p == null || !p.getString("device_id").equals(r.str("device_id"))) {
				return received(3);
			}
			p.put("received", true);
			return received(0);
		});

		// P4: after subscribing, the device gets again the pushes it has not confirmed.
		s.route("msg", "/push/offlines", r -> {
			for (JSONObject p : st.table("chat", "pushes")) {
				if (p.getString("device_id").equals(r.str("device_id")) && !p.getBooleanValue("received")) {
					publishPush(s, p);
				}
			}
			return Output.offlines.newBuilder().setErrorno(0).build();
		});

		// U2, U3: the shop or item an incoming message is about.
		s.route("e", "/city/shop/get", r -> found(st.find("chat", "shops", "id", r.str("shop_id")), "店铺不存在"));
		s.route("e", "/city/item/info", r -> found(st.find("chat", "items", "id", r.str("id")), "商品不存在"));
	}

	/** The shop (etype 1) or item (etype 2) a message is about, or null. */
	private static JSONObject about(Store st, String etype, String eid) {
		if ("1".equals(etype)) {
			return st.find("chat", "shops", "id", eid);
		} else if ("2".equals(etype)) {
			return st.find("chat", "items", "id", eid);
		}
		return null;
	}

	private static Output.received received(int errorno) {
		return Output.received.newBuilder().setErrorno(errorno).build();
	}

	/** {errno:0, data} or {errno:1, errmsg, data:{}}, as NewBaseEntity reads it. */
	private static JSONObject found(JSONObject data, String missing) {
		if (data == null) {
			JSONObject o = Server.errno(1, missing);
			o.put("data", new JSONObject());
			return o;
		}
		return Server.ndata(data);
	}

	/** Keeps a message and publishes it on the receiver's topic. */
	private static JSONObject send(Server s, String from, String to, String text, String etype, String eid) {
		JSONObject m = new JSONObject(true);
		m.put("mid", "m" + s.store().newId());
		m.put("from", from);
		m.put("to", to);
		m.put("msg", text);
		m.put("etype", etype);
		m.put("eid", eid);
		m.put("timespan", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("received", false);
		s.store().table("chat", "messages").add(m);
		publish(s, m);
		return m;
	}

	private static void publish(Server s, JSONObject m) {
		String eid = m.getString("eid");
		s.publish("gordo/" + m.getString("to") + "/" + m.getString("from") + "/" + m.getString("from") + "/" + m.getString("mid") + "/"
				+ m.getString("timespan") + "/" + m.getString("etype") + String.format("%02d", eid.length()) + eid,
				m.getString("msg").getBytes(StandardCharsets.UTF_8));
	}

	private static void publishPush(Server s, JSONObject p) {
		s.publish("x/" + p.getString("device_id") + "/" + p.getString("mid") + "/" + p.getString("template") + "/" + p.getString("time")
				+ "/" + p.getString("extra"), p.getString("body").getBytes(StandardCharsets.UTF_8));
	}

	/** Test hook: a shop's staff member answers a customer in the chat about the shop; returns the mid. */
	public static String reply(String staffUid, String customerUid, String text) {
		Server s = Server.get();
		synchronized (s) {
			JSONObject f = s.store().find("chat", "staff", "uid", staffUid);
			return send(s, staffUid, customerUid, text, "1", f.getString("shop")).getString("mid");
		}
	}

	/**
	 * Test hook: pushes a PushEntity (icon, view_type, title, content, action {id, type, page, url})
	 * to a device; returns the push's message id.
	 */
	public static String push(String deviceId, Map<String, Object> entity) {
		Server s = Server.get();
		synchronized (s) {
			JSONObject p = new JSONObject(true);
			p.put("mid", "p" + s.store().newId());
			p.put("device_id", deviceId);
			p.put("template", "t1");
			p.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			p.put("extra", "0");
			p.put("body", JSON.toJSONString(entity));
			p.put("received", false);
			s.store().table("chat", "pushes").add(p);
			publishPush(s, p);
			return p.getString("mid");
		}
	}

	/** Test hook: the next n sends are refused as busy (errorno 5). */
	public static void busy(int sends) {
		synchronized (Server.get()) {
			busy = sends;
		}
	}

	/** Test hook: the chat messages the server keeps (mid, from, to, msg, etype, eid, timespan, received). */
	public static List<Map<String, Object>> messages() {
		return copy("messages");
	}

	/** Test hook: the pushes the server keeps (mid, device_id, template, time, extra, body, received). */
	public static List<Map<String, Object>> pushes() {
		return copy("pushes");
	}

	private static List<Map<String, Object>> copy(String table) {
		Server s = Server.get();
		synchronized (s) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (JSONObject o : s.store().table("chat", table)) {
				out.add(new HashMap<String, Object>(o));
			}
			return out;
		}
	}
}
