package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * City articles and shops, their items and special topics (api.city…), the likes each user keeps
 * on them (type shop, acc = article, item, feature), and the pages the app's web views load: the
 * campaign page that talks to the app's JS bridge (g…/discount/demo/index), a topic and an item
 * (m…/feature/detail, m…/item/feature_item). Seed content: data/city.json.
 */
public final class City {
	private static final List<String> LIKE_TYPES = Arrays.asList("shop", "acc", "item", "feature");
	/** Released unless a test holds the article replies (holdArticles). */
	private static volatile CountDownLatch articlesHeld = new CountDownLatch(0);

	static void install(Server s) {
		Store st = s.store();
		JSONObject seed = st.seed("city");

		// C3: the city home's pictures and recommended shops.
		s.route("city", "/article/index", r -> {
			JSONObject index = seed.getJSONObject("index");
			JSONArray pics = new JSONArray();
			for (Object url : index.getJSONArray("pics")) {
				JSONObject p = new JSONObject(true);
				p.put("pic_url", url);
				pics.add(p);
			}
			JSONArray shops = new JSONArray();
			for (Object id : index.getJSONArray("shops")) {
				shops.add(storeInfo(st.find("city", "shops", "id", id)));
			}
			JSONObject data = new JSONObject(true);
			data.put("pic_list", pics);
			data.put("shop_list", shops);
			data.put("have_next", false);
			return Server.ndata(data);
		});

		// C4: the articles, newest first, page by page.
		s.route("city", "/article/list", r -> {
			List<JSONObject> all = st.table("city", "articles");
			int size = Math.max(1, r.num("size", 10));
			List<JSONObject> page = page(all, r.num("page", 1), size);
			JSONArray list = new JSONArray();
			for (JSONObject a : page) {
				list.add(articleListInfo(st, a));
			}
			JSONObject data = new JSONObject(true);
			data.put("article_list", list);
			data.put("have_next", r.num("page", 1) * size < all.size());
			return Server.ndata(data);
		});

		// C5: one article with its shop; each view counts. Previous and next go round the list.
		articlesHeld = new CountDownLatch(0);
		s.route("city", "/article/detail", r -> {
			articlesHeld.await(10, TimeUnit.SECONDS);
			List<JSONObject> all = st.table("city", "articles");
			JSONObject a = st.find("city", "articles", "id", r.str("id"));
			if (a == null) {
				return Server.errno(1, "文章不存在");
			}
			a.put("view_count", String.valueOf(a.getIntValue("view_count") + 1));
			JSONObject shop = st.find("city", "shops", "id", a.getString("shop_id"));
			int i = all.indexOf(a);
			JSONObject data = new JSONObject(true);
			data.put("article", articleInfo(st, a));
			data.put("shop", shopInfo(st, shop));
			data.put("is_like", liked(st, r.user(), "acc", a.getString("id")));
			data.put("shop_recom_info", recomInfo(shop));
			data.put("prev_article_id", all.get((i + all.size() - 1) % all.size()).getString("id"));
			data.put("next_article_id", all.get((i + 1) % all.size()).getString("id"));
			return Server.ndata(data);
		});

		// C6: a shop with its newest items and the article written about it.
		s.route("city", "/shop/detail", r -> {
			JSONObject shop = st.find("city", "shops", "id", r.str("id"));
			if (shop == null) {
				return Server.errno(1, "店铺不存在");
			}
			JSONArray items = new JSONArray();
			for (JSONObject i : itemsOf(st, shop.getString("id"))) {
				if (items.size() < 4) {
					items.add(item(i));
				}
			}
			JSONObject article = new JSONObject(true);
			for (JSONObject a : st.table("city", "articles")) {
				if (a.getString("shop_id").equals(shop.getString("id"))) {
					article = articleInfo(st, a);
					break;
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("is_like", liked(st, r.user(), "shop", shop.getString("id")));
			data.put("shop", shopInfo(st, shop));
			data.put("item_list", items);
			data.put("shop_recom_info", recomInfo(shop));
			data.put("article", article);
			return Server.ndata(data);
		});

		// C7: every shop, page by page.
		s.route("city", "/shop/list", r -> {
			List<JSONObject> all = st.table("city", "shops");
			int size = Math.max(1, r.num("size", 10));
			JSONArray list = new JSONArray();
			for (JSONObject shop : page(all, r.num("page", 1), size)) {
				list.add(storeInfo(shop));
			}
			JSONObject data = new JSONObject(true);
			data.put("shop_list", list);
			data.put("have_next", r.num("page", 1) * size < all.size());
			return Server.ndata(data);
		});

		// C8: who liked an object, newest first, num at a time after the like_id cursor.
		s.route("city", "/like/getlike", r -> {
			List<JSONObject> likes = likesOf(st, r.str("type"), r.str("oid"));
			int num = Math.max(1, r.num("num", 15));
			long cursor = r.str("like_id").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.str("like_id"));
			JSONArray list = new JSONArray();
			boolean more = false;
			for (JSONObject l : likes) {
				if (l.getLongValue("like_id") >= cursor) {
					continue;
				}
				if (list.size() == num) {
					more = true;
					break;
				}
				JSONObject u = st.userById(l.getString("uid"));
				JSONObject o = new JSONObject(true);
				o.put("uid", l.getString("uid"));
				o.put("nick", u.getString("nick"));
				o.put("avator", u.getString("avatar"));
				o.put("like_id", l.getString("like_id"));
				o.put("like_time", l.getLongValue("like_time"));
				o.put("time_str", ago(l.getLongValue("like_time")));
				list.add(o);
			}
			JSONObject data = new JSONObject(true);
			data.put("list", list);
			data.put("has_next", more);
			data.put("count", String.valueOf(likes.size()));
			return Server.ndata(data);
		});

		// C9, C10: the signed-in user likes or stops liking an object; both may be repeated.
		s.route("city", "/like/dolike", r -> like(st, r, true));
		s.route("city", "/like/unlike", r -> like(st, r, false));

		// C11: the objects the signed-in user liked (items or topics), newest first, page by page.
		s.route("city", "/like/like_obj_list", r -> {
			JSONObject user = r.user();
			String type = r.str("type");
			if (user == null) {
				return Server.errno(1, "请先登录");
			}
			if (!type.equals("item") && !type.equals("feature")) {
				return Server.errno(2, "不支持的类型");
			}
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject l : st.table("city", "likes")) {
				if (l.getString("type").equals(type) && l.getString("uid").equals(user.getString("uid"))) {
					mine.add(0, l);
				}
			}
			int size = Math.max(1, r.num("size", 5));
			JSONArray list = new JSONArray();
			for (JSONObject l : page(mine, r.num("page", 1), size)) {
				JSONObject o = new JSONObject(true);
				if (type.equals("item")) {
					JSONObject i = st.find("city", "items", "id", l.getString("oid"));
					o.put("id", i.getString("id"));
					o.put("name", i.getString("name"));
					o.put("price", i.getString("price"));
					o.put("comment", i.getString("comment"));
					o.put("photo", photos(i));
				} else {
					JSONObject f = st.find("city", "features", "id", l.getString("oid"));
					o.put("id", f.getString("id"));
					o.put("title", f.getString("title"));
					o.put("pic", photos(f));
				}
				list.add(o);
			}
			JSONObject data = new JSONObject(true);
			data.put("list", list);
			data.put("has_next", r.num("page", 1) * size < mine.size());
			data.put("size", size);
			return Server.ndata(data);
		});

		// C12: a shop's items, page by page.
		s.route("city", "/item/list", r -> {
			List<JSONObject> all = itemsOf(st, r.str("shop_id"));
			int size = Math.max(1, r.num("size", 10));
			JSONArray list = new JSONArray();
			for (JSONObject i : page(all, r.num("page", 1), size)) {
				list.add(item(i));
			}
			JSONObject data = new JSONObject(true);
			data.put("item_list", list);
			data.put("total_page", (all.size() + size - 1) / size);
			data.put("item_count", all.size());
			return Server.ndata(data);
		});

		// C13: one item and whether the user likes it.
		s.route("city", "/item/detail", r -> {
			JSONObject i = st.find("city", "items", "id", r.str("item_id"));
			if (i == null) {
				return Server.errno(1, "商品不存在");
			}
			JSONObject data = new JSONObject(true);
			data.put("id", i.getString("id"));
			data.put("name", i.getString("name"));
			data.put("is_like", liked(st, r.user(), "item", i.getString("id")));
			data.put("photo", photos(i));
			return Server.ndata(data);
		});

		// C14: one special topic and whether the user likes it.
		s.route("city", "/feature/detail", r -> {
			JSONObject f = st.find("city", "features", "id", r.str("feature_id"));
			if (f == null) {
				return Server.errno(1, "专题不存在");
			}
			JSONObject feature = new JSONObject(true);
			for (String k : new String[] { "id", "title", "content", "expir_time", "add_time", "up_time", "status", "online_time", "online_type" }) {
				feature.put(k, f.getString(k));
			}
			feature.put("pic", photos(f));
			feature.put("is_like", liked(st, r.user(), "feature", f.getString("id")));
			JSONObject data = new JSONObject(true);
			data.put("feature", feature);
			return Server.ndata(data);
		});

		// The topic page: its items open the item screen through the page's "stub" bridge.
		s.route("m", "/feature/detail", r -> {
			JSONObject f = st.find("city", "features", "id", r.str("id"));
			if (f == null) {
				return html("专题", "<p>没有找到这个专题。</p>");
			}
			StringBuilder b = new StringBuilder();
			b.append("<img class=\"wide\" src=\"").append(esc(f.getJSONArray("pics").getString(0))).append("\">");
			b.append("<h1>").append(esc(f.getString("title"))).append("</h1>");
			b.append("<p>").append(esc(f.getString("content"))).append("</p><ul>");
			for (Object id : f.getJSONArray("items")) {
				JSONObject i = st.find("city", "items", "id", id);
				b.append("<li><a href=\"javascript:stub.toSingleItemDetails('").append(esc(i.getString("id"))).append("')\">");
				b.append("<img src=\"").append(esc(i.getJSONArray("photos").getString(0))).append("\">");
				b.append(esc(i.getString("name"))).append(" <b>￥").append(esc(i.getString("price"))).append("</b></a></li>");
			}
			b.append("</ul>");
			return html(f.getString("title"), b.toString());
		});

		// The item page: photos, price, description and the shop that sells it.
		s.route("m", "/item/feature_item", r -> {
			JSONObject i = st.find("city", "items", "id", r.str("item_id"));
			if (i == null) {
				return html("商品", "<p>没有找到这个商品。</p>");
			}
			JSONObject shop = st.find("city", "shops", "id", i.getString("shop_id"));
			StringBuilder b = new StringBuilder();
			for (Object url : i.getJSONArray("photos")) {
				b.append("<img class=\"wide\" src=\"").append(esc((String) url)).append("\">");
			}
			b.append("<h1>").append(esc(i.getString("name"))).append("</h1>");
			b.append("<p><b>￥").append(esc(i.getString("price"))).append("</b> · ").append(esc(i.getString("material"))).append("</p>");
			b.append("<p>").append(esc(i.getString("comment"))).append("</p>");
			b.append("<p>").append(esc(shop.getString("name"))).append("<br>").append(esc(shop.getString("address")));
			if (!shop.getString("tel").isEmpty()) {
				b.append("<br><a href=\"tel:").append(esc(shop.getString("tel"))).append("\">").append(esc(shop.getString("tel"))).append("</a>");
			}
			b.append("</p>");
			return html(i.getString("name"), b.toString());
		});

		// The campaign page (bargain demo): it talks to the app through AppNativeInterface and
		// defines the callbacks the app calls back with.
		s.route("g", "/discount/demo/index", r -> html("一起砍价", DEMO));
	}

	private static final String DEMO = "<img class=\"wide\" src=\"" + Server.IMAGES + "/static/images/pic/p1003_big.jpg\">"
			+ "<h1>北欧落地灯 砍价</h1><p>原价 ￥699，邀请好友一起砍，最低 ￥399 带回家。</p>"
			+ "<p id=\"state\">登录后就能发起砍价</p>"
			+ "<p><button onclick=\"cut()\">砍一刀</button> <button onclick=\"AppNativeInterface.auth()\">微信授权</button>"
			+ " <button onclick=\"AppNativeInterface.share(location.href,'一起来砍价：北欧落地灯','" + Server.IMAGES
			+ "/static/images/pic/p1003.jpg')\">分享给好友</button></p><ul>"
			+ "<li><a href=\"javascript:AppNativeInterface.product_detail('1003','北欧落地灯','Lumen Living')\">查看商品</a></li>"
			+ "<li><a href=\"javascript:AppNativeInterface.brand_coupon('301')\">领取优惠券</a></li>"
			+ "<li><a href=\"javascript:AppNativeInterface.brand_stores('201','Nordhaus')\">附近门店</a></li>"
			+ "<li><a href=\"javascript:AppNativeInterface.call('010-64000001')\">电话咨询</a></li></ul>"
			+ "<script>"
			+ "function state(t){document.getElementById('state').innerHTML=t;}"
			+ "function signedIn(){return /(^|; )z_key=[^;]/.test(document.cookie);}"
			+ "function cut(){if(!signedIn()){AppNativeInterface.login();return;}"
			+ "AppNativeInterface.cutSuccess();state('已帮自己砍了一刀，快邀请好友吧');}"
			+ "function client_login_callback(z_key,z_ticket){document.cookie='z_key='+z_key;"
			+ "document.cookie='z_ticket='+z_ticket;state('已登录，可以发起砍价');}"
			+ "function client_auth_callback(account,type,token,unionid){state('微信已授权');}"
			+ "function client_share_callback(s){state(s==1?'分享成功':s==2?'已取消分享':'分享失败');}"
			+ "if(signedIn()){state('已登录，可以发起砍价');}"
			+ "</script>";

	/** A page of the app's web views. */
	private static Server.Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
				+ "<style>body{margin:0;padding:0 12px;font-family:sans-serif;color:#333;background:#f9f6f1}"
				+ "img{width:64px;height:64px;vertical-align:middle;margin-right:8px}img.wide{width:100%;height:auto;margin:0}"
				+ "ul{list-style:none;padding:0}li{padding:6px 0;border-bottom:1px solid #e5e5e5}a{color:#2bb673;text-decoration:none}"
				+ "button{background:#2bb673;color:#fff;border:0;border-radius:3px;padding:8px 12px}</style></head><body>"
				+ body + "</body></html>";
		return new Server.Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** C9/C10 */
	private static Object like(Store st, Req r, boolean like) {
		JSONObject user = r.user();
		String type = r.str("type"), oid = r.str("oid");
		if (user == null) {
			return Server.errno(1, "请先登录");
		}
		if (!LIKE_TYPES.contains(type)) {
			return Server.errno(2, "不支持的类型");
		}
		String table = type.equals("acc") ? "articles" : type.equals("feature") ? "features" : type + "s";
		if (st.find("city", table, "id", oid) == null) {
			return Server.errno(3, "对象不存在");
		}
		List<JSONObject> likes = st.table("city", "likes");
		JSONObject mine = null;
		for (JSONObject l : likes) {
			if (l.getString("type").equals(type) && l.getString("oid").equals(oid) && l.getString("uid").equals(user.getString("uid"))) {
				mine = l;
			}
		}
		if (like && mine == null) {
			addLike(st, type, oid, user.getString("uid"));
		} else if (!like && mine != null) {
			likes.remove(mine);
		}
		return Server.errno(0, "");
	}

	/** A new like, the latest: like_id grows with every like. */
	private static void addLike(Store st, String type, String oid, String uid) {
		JSONObject l = new JSONObject(true);
		l.put("type", type);
		l.put("oid", oid);
		l.put("uid", uid);
		l.put("like_id", st.newId());
		l.put("like_time", System.currentTimeMillis() / 1000);
		st.table("city", "likes").add(l);
	}

	private static boolean liked(Store st, JSONObject user, String type, String oid) {
		if (user == null) {
			return false;
		}
		for (JSONObject l : likesOf(st, type, oid)) {
			if (l.getString("uid").equals(user.getString("uid"))) {
				return true;
			}
		}
		return false;
	}

	/** The likes of one object, newest first. */
	private static List<JSONObject> likesOf(Store st, String type, String oid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject l : st.table("city", "likes")) {
			if (l.getString("type").equals(type) && l.getString("oid").equals(oid)) {
				out.add(l);
			}
		}
		out.sort((a, b) -> Long.compare(b.getLongValue("like_id"), a.getLongValue("like_id")));
		return out;
	}

	private static String ago(long time) {
		long s = Math.max(0, System.currentTimeMillis() / 1000 - time);
		if (s < 60) {
			return "刚刚";
		} else if (s < 3600) {
			return s / 60 + "分钟前";
		} else if (s < 86400) {
			return s / 3600 + "小时前";
		}
		return s / 86400 + "天前";
	}

	private static List<JSONObject> page(List<JSONObject> all, int page, int size) {
		int from = Math.min(all.size(), (Math.max(1, page) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** A shop's items, newest first. */
	private static List<JSONObject> itemsOf(Store st, String shopId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject i : st.table("city", "items")) {
			if (i.getString("shop_id").equals(shopId)) {
				out.add(0, i);
			}
		}
		return out;
	}

	/** PhotoData of an image URL. */
	private static JSONObject photo(String url) {
		JSONObject p = new JSONObject(true);
		p.put("md5", Md5.hex(url));
		p.put("url", url);
		p.put("ext", url.substring(url.lastIndexOf('.') + 1));
		p.put("thumb_url", url);
		return p;
	}

	private static JSONArray photos(JSONObject o) {
		JSONArray a = new JSONArray();
		for (Object url : o.getJSONArray(o.containsKey("pics") ? "pics" : "photos")) {
			a.add(photo((String) url));
		}
		return a;
	}

	/** ShopInfo */
	private static JSONObject shopInfo(Store st, JSONObject shop) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "id", "name", "type", "category", "city_id", "notice", "address", "tel", "open_time",
				"longitude", "latitude" }) {
			o.put(k, shop.getString(k));
		}
		o.put("logo_data", photo(shop.getString("logo")));
		for (String k : new String[] { "star", "status", "add_time", "up_time", "own_uid", "url" }) {
			o.put(k, shop.getString(k));
		}
		o.put("item_count", String.valueOf(itemsOf(st, shop.getString("id")).size()));
		o.put("can_im", shop.getBooleanValue("can_im"));
		o.put("photo_data", photos(shop));
		JSONArray banner = new JSONArray();
		for (Object url : shop.getJSONArray("banner")) {
			JSONObject b = new JSONObject(true);
			b.put("pic_url", url);
			banner.add(b);
		}
		o.put("banner", banner);
		JSONObject owner = new JSONObject(true);
		JSONObject u = st.userById(shop.getString("own_uid"));
		if (u != null) {
			owner.put("id", u.getString("uid"));
			owner.put("name", u.getString("nick"));
			owner.put("avator", u.getString("avatar"));
		}
		o.put("own_user", owner);
		return o;
	}

	/** NewStoreInfoEntity: a shop as the city lists show it. */
	private static JSONObject storeInfo(JSONObject shop) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "id", "name", "category", "longitude", "latitude" }) {
			o.put(k, shop.getString(k));
		}
		o.put("photo", shop.getJSONArray("photos"));
		return o;
	}

	/** ShopRecomInfo */
	private static JSONObject recomInfo(JSONObject shop) {
		JSONObject o = new JSONObject(true);
		o.put("shop_id", shop.getString("id"));
		o.putAll(shop.getJSONObject("recom"));
		return o;
	}

	/** NewStoreDetaiItemList */
	private static JSONObject item(JSONObject i) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "id", "shop_id", "name", "category", "price", "material", "stytle", "add_time", "up_time",
				"status", "comment", "url" }) {
			o.put(k, i.getString(k));
		}
		o.put("photo", i.getJSONArray("photos").getString(0));
		o.put("photo_data", photos(i));
		o.put("discount_price", i.getString("discount_price"));
		return o;
	}

	/** ArticleInfo, with its editor. */
	private static JSONObject articleInfo(Store st, JSONObject a) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "id", "star", "title", "subtitle", "uid", "url", "status", "view_count", "up_time", "add_time",
				"reason", "editor_title", "editor_button", "shop_id" }) {
			o.put(k, a.getString(k));
		}
		o.put("article_data", a.getJSONArray("article_data"));
		JSONObject u = st.userById(a.getString("uid"));
		JSONObject editor = new JSONObject(true);
		editor.put("nick", u.getString("nick"));
		editor.put("custom_avator", u.getString("custom_avatar"));
		editor.put("avatar", u.getString("avatar"));
		editor.put("uid", u.getString("uid"));
		o.put("editor", editor);
		return o;
	}

	/** ArticleListInfo, with its editor and shop. */
	private static JSONObject articleListInfo(Store st, JSONObject a) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "id", "shop_id", "title", "subtitle", "uid", "url", "reason", "status", "view_count", "star" }) {
			o.put(k, a.getString(k));
		}
		JSONObject u = st.userById(a.getString("uid"));
		JSONObject editor = new JSONObject(true);
		editor.put("avator", u.getString("avatar"));
		editor.put("nick", u.getString("nick"));
		o.put("editor_data", editor);
		JSONObject shop = st.find("city", "shops", "id", a.getString("shop_id"));
		JSONObject sd = new JSONObject(true);
		for (String k : new String[] { "id", "name", "category", "city_id", "tel", "address", "own_uid", "status" }) {
			sd.put(k, shop.getString(k));
		}
		sd.put("photo", shop.getJSONArray("photos"));
		o.put("shop_data", sd);
		return o;
	}

	/** Test hook: the home page's ad opens a city page ("city" article or "special" topic) with this id. */
	public static void homeAdOpens(String page, String id) {
		JSONObject action = Server.get().store().seed("home").getJSONObject("ads").getJSONObject("home").getJSONObject("action");
		action.put("app_action", "page");
		action.put("action_info", page);
		action.put("id", id);
	}

	/** Test hook: an article is answered only once released (or after 10 s), as over a slow network. */
	public static void holdArticles() {
		articlesHeld = new CountDownLatch(1);
	}

	public static void releaseArticles() {
		articlesHeld.countDown();
	}

	/** Test hook: that many new users ("邻居1", "邻居2", …) like an object, one after another. */
	public static void likedByNewUsers(String type, String oid, int people) {
		Store st = Server.get().store();
		for (int i = 1; i <= people; i++) {
			addLike(st, type, oid, Account.newUser(st, "", "邻居" + i).getString("uid"));
		}
	}

	/** Test hook: the uids that like an object, newest first. */
	public static List<String> likers(String type, String oid) {
		List<String> out = new ArrayList<>();
		synchronized (Server.get()) {
			for (JSONObject l : likesOf(Server.get().store(), type, oid)) {
				out.add(l.getString("uid"));
			}
		}
		return out;
	}
}
