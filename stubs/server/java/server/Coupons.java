package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

/**
 * Coupons (g.homeapp.example): the list (brand/ajaxcoupon/ajaxlist), its filters (ajaxfilterList),
 * filtered and searched lists (screenList), hot words (searchWord), a coupon's details (detail),
 * the picture code (brand/coupon/getCode, checkCode) and getting a coupon (brand/coupon/Download);
 * a brand's stores (brand/index/store_json). Each coupon has a daily stock (daily_limit); what is
 * left today is its "useful" count. Seed content: data/coupons.json.
 */
public final class Coupons {
	/** Letters of the picture code: none that read alike (0/O, 1/I). */
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final Random RANDOM = new SecureRandom();
	/** Released unless a test holds the stores' reply (holdStores). */
	private static volatile CountDownLatch storesHeld = new CountDownLatch(0);

	static void install(Server s) {
		Store st = s.store();
		JSONObject seed = st.seed("coupons");

		// G14: every coupon, page by page.
		s.route("g", "/brand/ajaxcoupon/ajaxlist", r -> page(seed, st.table("coupons", "coupons"), r));

		// G17: the filter tables: categories, styles and markets with their branches.
		s.route("g", "/brand/ajaxcoupon/ajaxfilterList", r -> Server.ndata(seed.getJSONObject("filters")));

		// G16: coupons of a category, style and market branch ("" or "0" = any) whose brand or title
		// holds the keyword (brand).
		s.route("g", "/brand/ajaxcoupon/screenList", r -> {
			String cate = r.str("cate"), style = r.str("style"), market = r.str("market");
			String word = r.str("brand").trim().toLowerCase();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject c : st.table("coupons", "coupons")) {
				if (any(cate) || cate.equals(c.getString("cate"))) {
					if (any(style) || style.equals(c.getString("style"))) {
						if (any(market) || inMarket(st, c.getString("brand_id"), market)) {
							if (word.isEmpty() || c.getString("brand_name").toLowerCase().contains(word)
									|| c.getString("title").toLowerCase().contains(word)) {
								found.add(c);
							}
						}
					}
				}
			}
			return page(seed, found, r);
		});

		// G15: the hot words of the coupon search.
		s.route("g", "/brand/ajaxcoupon/searchWord", r -> {
			JSONObject data = new JSONObject(true);
			data.put("word", seed.getJSONArray("hot_words"));
			return Server.ndata(data);
		});

		// G18: one coupon with its stores and notices; each request is a view.
		s.route("g", "/brand/ajaxcoupon/detail", r -> {
			JSONObject c = st.find("coupons", "coupons", "id", r.str("id"));
			if (c == null) {
				return Server.errno(1, "优惠券不存在");
			}
			c.put("views", c.getIntValue("views") + 1);
			JSONObject info = info(c);
			List<JSONObject> stores = stores(st, c.getString("brand_id"));
			info.put("shop_count", stores.size());
			info.put("distr_id", c.getString("brand_id"));
			info.put("distributers", stores);
			info.put("notice", seed.getJSONArray("notice"));
			JSONObject data = new JSONObject(true);
			data.put("coupon_info", info);
			return Server.ndata(data);
		});

		// G19: a new picture code for this client's cookie session, as a PNG.
		s.route("g", "/brand/coupon/getCode", r -> {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
			}
			Map<String, Object> session = r.session();
			session.put("coupon_code", code.toString());
			session.remove("coupon_verified");
			JSONObject issued = new JSONObject();
			issued.put("code", code.toString());
			st.table("coupons", "captchas").add(issued);
			return new Server.Reply("image/png", picture(code.toString()));
		});

		// G20: checks the code against the session's; a wrong code is used up (the app fetches a new one).
		s.route("g", "/brand/coupon/checkCode", r -> {
			Map<String, Object> session = r.session();
			Object code = session.get("coupon_code");
			if (code == null || !code.toString().equalsIgnoreCase(r.str("code").trim())) {
				session.remove("coupon_code");
				return Server.errno(1, "验证码错误");
			}
			session.put("coupon_verified", Boolean.TRUE);
			return Server.errno(0, "");
		});

		// G21: a signed-in user gets a coupon with the checked code; the code is used up either way.
		s.route("g", "/brand/coupon/Download", r -> {
			Map<String, Object> session = r.session();
			Object code = session.remove("coupon_code");
			Object verified = session.remove("coupon_verified");
			JSONObject u = r.user();
			if (u == null) {
				return Server.errno(1, "请先登录");
			}
			if (code == null || verified == null || !code.toString().equalsIgnoreCase(r.str("code").trim())) {
				return Server.errno(1, "验证码错误，请重新输入");
			}
			return take(st, r.str("id"), u.getString("uid"), r.str("mobile").trim());
		});

		// G5: every store of a brand.
		storesHeld = new CountDownLatch(0);
		s.route("g", "/brand/index/store_json", r -> {
			storesHeld.await(10, TimeUnit.SECONDS);
			JSONObject data = new JSONObject(true);
			data.put("list", stores(st, r.str("brand_id")));
			data.put("have_next", false);
			return Server.ndata(data);
		});
	}

	private static boolean any(String v) {
		return v.isEmpty() || v.equals("0");
	}

	/** Whether the brand has a store in the market branch. */
	private static boolean inMarket(Store st, String brand, String branch) {
		for (JSONObject o : st.table("coupons", "stores")) {
			if (brand.equals(o.getString("brand_id")) && branch.equals(o.getString("market_id"))) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> stores(Store st, String brand) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : st.table("coupons", "stores")) {
			if (brand.equals(o.getString("brand_id"))) {
				out.add(o);
			}
		}
		return out;
	}

	/** One page (p, n) of coupons as DiscountListEntity reads it. */
	private static JSONObject page(JSONObject seed, List<JSONObject> all, Req r) {
		int n = Math.max(1, r.num("n", 10));
		int p = Math.max(1, r.num("p", 1));
		int from = Math.min(all.size(), (p - 1) * n), to = Math.min(all.size(), from + n);
		JSONArray list = new JSONArray();
		for (JSONObject c : all.subList(from, to)) {
			list.add(info(c));
		}
		JSONObject data = new JSONObject(true);
		data.put("page", p);
		data.put("size", n);
		data.put("have_next", to < all.size());
		data.put("total", String.valueOf(all.size()));
		data.put("banner", seed.getString("banner"));
		data.put("list", list);
		return Server.ndata(data);
	}

	/** A coupon as DiscountInfo reads it, with today's counts. */
	private static JSONObject info(JSONObject c) {
		today(c);
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "id", "md5", "brand_name", "title", "description", "amount", "rules", "ext", "img" }) {
			o.put(k, c.getString(k));
		}
		o.put("views", c.getString("views"));
		o.put("downloads", c.getString("downloads"));
		o.put("useful", useful(c));
		o.put("daily_downloads", c.getString("daily_downloads"));
		o.put("daily_limit", c.getString("daily_limit"));
		return o;
	}

	/** Starts a new day's count when the date has changed since the coupon was last counted. */
	private static void today(JSONObject c) {
		String day = LocalDate.now().toString();
		if (c.getString("day") != null && !day.equals(c.getString("day"))) {
			c.put("daily_downloads", 0);
		}
		c.put("day", day);
	}

	/** What is left of today's stock. */
	private static int useful(JSONObject c) {
		return Math.max(0, c.getIntValue("daily_limit") - c.getIntValue("daily_downloads"));
	}

	/** Gives one of today's coupons to a mobile number (once a day each) and counts it. */
	private static JSONObject take(Store st, String id, String uid, String mobile) {
		JSONObject c = st.find("coupons", "coupons", "id", id);
		if (c == null) {
			return Server.errno(1, "优惠券不存在");
		}
		if (!mobile.matches("1[3-9]\\d{9}")) {
			return Server.errno(1, "手机号格式不正确");
		}
		today(c);
		if (useful(c) <= 0) {
			return Server.errno(1, "今天已售罄，明天再来哦~");
		}
		List<JSONObject> taken = st.table("coupons", "downloads");
		for (JSONObject d : taken) {
			if (id.equals(d.getString("coupon_id")) && mobile.equals(d.getString("mobile")) && c.getString("day").equals(d.getString("day"))) {
				return Server.errno(1, "该手机号今天已领取过这张优惠券");
			}
		}
		JSONObject d = new JSONObject(true);
		d.put("coupon_id", id);
		d.put("uid", uid);
		d.put("mobile", mobile);
		d.put("day", c.getString("day"));
		taken.add(d);
		c.put("daily_downloads", c.getIntValue("daily_downloads") + 1);
		c.put("downloads", c.getIntValue("downloads") + 1);
		// No SMS exists here: the coupon goes to the log.
		System.out.println("[server] coupon " + id + " sent to " + mobile);
		return Server.errno(0, "领取成功");
	}

	/** The code drawn as a picture: tilted letters over noise lines. */
	static byte[] picture(String code) throws Exception {
		int w = 120, h = 44;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xF4F4F4));
		g.fillRect(0, 0, w, h);
		g.setStroke(new BasicStroke(1.2f));
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80)));
			g.drawLine(RANDOM.nextInt(w), RANDOM.nextInt(h), RANDOM.nextInt(w), RANDOM.nextInt(h));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < code.length(); i++) {
			Graphics2D c = (Graphics2D) g.create();
			c.translate(10 + i * 27, 32);
			c.rotate((RANDOM.nextInt(41) - 20) * Math.PI / 180);
			c.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
			c.drawString(String.valueOf(code.charAt(i)), 0, 0);
			c.dispose();
		}
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	/** Test hook: the picture code the server issued last, or null. */
	public static String captcha() {
		List<JSONObject> issued = Server.get().store().table("coupons", "captchas");
		return issued.isEmpty() ? null : issued.get(issued.size() - 1).getString("code");
	}

	/** Test hook: another user gets a coupon (as Download does once the code is checked); returns errno. */
	public static int download(String id, String mobile) {
		return take(Server.get().store(), id, "0", mobile).getIntValue("errno");
	}

	/** Test hook: a coupon's counts as the server keeps them: downloads, daily_downloads, useful, views. */
	public static Map<String, Integer> counts(String id) {
		JSONObject c = Server.get().store().find("coupons", "coupons", "id", id);
		today(c);
		Map<String, Integer> m = new HashMap<>();
		m.put("downloads", c.getIntValue("downloads"));
		m.put("daily_downloads", c.getIntValue("daily_downloads"));
		m.put("useful", useful(c));
		m.put("views", c.getIntValue("views"));
		return m;
	}

	/**
	 * Test hook: a brand's stores are answered only once released (or after 10 s), as over a slow
	 * network. The server answers one request at a time, so the others wait too.
	 */
	public static void holdStores() {
		storesHeld = new CountDownLatch(1);
	}

	public static void releaseStores() {
		storesHeld.countDown();
	}

	/** Test hook: the mobile numbers a coupon went to. */
	public static List<String> takenBy(String id) {
		List<String> out = new ArrayList<>();
		for (JSONObject d : Server.get().store().table("coupons", "downloads")) {
			if (id.equals(d.getString("coupon_id"))) {
				out.add(d.getString("mobile"));
			}
		}
		return out;
	}
}
