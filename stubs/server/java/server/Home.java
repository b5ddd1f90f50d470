package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvonex.im.Output;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start and the home feed: home modules (api/home_module), ads (aladdin/placed), the switch
 * config (config/switch), click statistics (statistics/client/event), the position the app reports
 * (config/checkusinfo) and the push login (push/login). Seed content: data/home.json.
 */
public final class Home {
	/** Released unless a test holds the click statistics' reply (holdEvents). */
	private static volatile CountDownLatch eventsHeld = new CountDownLatch(0);

	static void install(Server s) {
		Store st = s.store();
		JSONObject seed = st.seed("home");

		// A1: the modules, page by page.
		s.route("api", "/api/home_module", r -> {
			JSONArray all = seed.getJSONArray("modules");
			int size = seed.getIntValue("page_size");
			int page = Math.max(1, r.num("page", 1));
			int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
			JSONObject data = new JSONObject(true);
			data.put("have_next", to < all.size());
			data.put("modules", all.subList(from, to));
			return Server.data(data);
		});

		// C1: the ad of a page, or none.
		s.route("city", "/aladdin/placed", r -> Server.ndata(seed.getJSONObject("ads").getJSONObject(r.str("pages"))));

		// C2: the switches the app applies on its next start.
		s.route("city", "/config/switch", r -> Server.data(seed.getJSONObject("config")));

		// G32: module click statistics, uploaded every 120 s; kept as they come.
		eventsHeld = new CountDownLatch(0);
		s.route("g", "/statistics/client/event", r -> {
			eventsHeld.await(10, TimeUnit.SECONDS);
			JSONObject e = new JSONObject(true);
			e.putAll(r.params);
			st.table("home", "events").add(e);
			return Server.errno(0, "");
		});

		// The position the app reports after its first location fix.
		s.route("city", "/config/checkusinfo", r -> {
			JSONObject e = new JSONObject(true);
			e.putAll(r.params);
			st.table("home", "positions").add(e);
			return Server.errno(0, "");
		});

		// P2: the push login hands out the broker and the device's topic.
		s.route("msg", "/push/login", r -> Output.login.newBuilder()
				.setHost(Server.MQTT_HOST).setPort(String.valueOf(Server.MQTT_PORT))
				.setTopic("x/" + r.str("device_id") + "/#")
				.addAuth(Output.login.authInfo.newBuilder().setUser("push").setPass(r.str("device_id")))
				.build());
	}

	/** Test hook: makes the third tab the coupon list (true) or the experience channel (false). */
	public static void couponTab(boolean coupons) {
		Server.get().store().seed("home").getJSONObject("config").getJSONObject("bottom").getJSONObject("coupon")
				.put("replace", coupons ? 1 : 0);
	}

	/** Test hook: the home module at that index opens a page ("exp" album, "brand_detail", …) with this id. */
	public static void moduleOpens(int index, String page, String id) {
		JSONObject action = Server.get().store().seed("home").getJSONArray("modules").getJSONObject(index).getJSONObject("action");
		action.put("page", page);
		action.put("id", id);
	}

	/** Test hook: shows a page's ad as a banner (1) or a full-screen dialog (2). */
	public static void adViewType(String page, int viewType) {
		Server.get().store().seed("home").getJSONObject("ads").getJSONObject(page).put("view_type", viewType);
	}

	/** Test hook: the feed's banner modules have no banners. */
	public static void emptyBanners() {
		for (Object m : Server.get().store().seed("home").getJSONArray("modules")) {
			if ("banner".equals(((JSONObject) m).getString("type"))) {
				((JSONObject) m).put("banner_data", new JSONArray());
			}
		}
	}

	/** Test hook: the click statistics are answered only once released (or after 10 s), as over a slow network. */
	public static void holdEvents() {
		eventsHeld = new CountDownLatch(1);
	}

	public static void releaseEvents() {
		eventsHeld.countDown();
	}

	/** Test hook: the click statistics and positions the app has sent, as text. */
	public static String received(String table) {
		StringBuilder s = new StringBuilder();
		for (JSONObject o : Server.get().store().table("home", table)) {
			s.append(o.getInnerMap()).append('\n');
		}
		return s.toString();
	}
}
