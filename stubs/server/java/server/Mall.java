package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The mall (g.homeapp.example): the mall home and its tab pages, brands and their pages, products
 * with their filter, search and hot words, the product page the app shows in a WebView, the
 * products each user collects, and the comments on products (mainstr brand) and on outfits (poly),
 * both kept by (mainstr, oid). Seed content: data/mall.json.
 */
public final class Mall {
	static final String HOST = "http://g.shop.example";
	static final String PIC = Server.IMAGES + "/static/images/pic/";
	/** Released unless a test holds the brand lists' reply (holdBrands). */
	private static volatile CountDownLatch brandsHeld = new CountDownLatch(0);

	static void install(Server s) {
		final Store st = s.store();
		final JSONObject seed = st.seed("mall");

		// G1: the mall home; its tab_nav tabs load their pages from tab_json.
		s.route("g", "/brand/index/home_json", r -> {
			JSONArray modules = new JSONArray();
			for (Object m : seed.getJSONArray("home")) {
				modules.add(expand(st, (JSONObject) m));
			}
			return Server.data(modules(modules, false));
		});

		// G1b: a tab of the mall home: the products as modules, newest (tab new) or best selling (hot) first.
		s.route("g", "/brand/index/tab_json", r -> {
			JSONObject tab = seed.getJSONObject("tabs").getJSONObject(r.str("tab"));
			if (tab == null) {
				return Server.ok(1, "没有这个栏目");
			}
			List<JSONObject> products = sorted(st.table("mall", "products"), tab.getString("sort"), "desc");
			boolean pairs = "two_product".equals(tab.getString("type"));
			List<JSONObject> modules = new ArrayList<JSONObject>();
			for (int i = 0; i < products.size(); i += pairs ? 2 : 1) {
				if (pairs && i + 1 >= products.size()) {
					break;
				}
				JSONObject data = new JSONObject(true);
				if (pairs) {
					data.put("products", new JSONArray(asList(product(st, products.get(i)), product(st, products.get(i + 1)))));
				} else {
					data.put("product", product(st, products.get(i)));
				}
				modules.add(module(tab.getIntValue("module_id"), tab.getString("type"), data));
			}
			return Server.data(page(modules, r.num("page", 1), seed.getIntValue("tab_page_size"), false));
		});

		// G2: brands of a brand category (cate) or matching a keyword, page by page.
		brandsHeld = new CountDownLatch(0);
		s.route("g", "/brand/index/list_json", r -> {
			brandsHeld.await(10, TimeUnit.SECONDS);
			String cate = r.str("cate"), keyword = r.str("keyword").trim().toLowerCase(Locale.ROOT);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject b : st.table("mall", "brands")) {
				if (!cate.isEmpty() && !cate.equals(b.getString("cate"))) {
					continue;
				}
				if (!keyword.isEmpty() && !(b.getString("name") + " " + b.getString("category") + " " + b.getString("style") + " "
						+ b.getString("content")).toLowerCase(Locale.ROOT).contains(keyword)) {
					continue;
				}
				found.add(brand(b));
			}
			return Server.ndata(page(found, r.num("page", 1), r.num("size", 10), true));
		});

		// G3: a brand's page: its header, then its products.
		s.route("g", "/brand/index/detail_json", r -> {
			JSONObject b = st.find("mall", "brands", "id", r.str("brand_id"));
			if (b == null) {
				return Server.ok(1, "品牌不存在");
			}
			List<JSONObject> modules = new ArrayList<JSONObject>();
			JSONObject info = new JSONObject(true);
			info.put("brand", brand(b));
			modules.add(module(201, "brand_info", info));
			List<JSONObject> products = new ArrayList<JSONObject>();
			for (JSONObject p : st.table("mall", "products")) {
				if (b.getString("id").equals(p.getString("brand_id"))) {
					products.add(p);
				}
			}
			JSONObject head = new JSONObject(true);
			head.put("title", b.getString("name") + " 全部商品（" + products.size() + "）");
			modules.add(module(202, "text_headline", head));
			for (JSONObject p : products) {
				JSONObject data = new JSONObject(true);
				data.put("product", product(st, p));
				modules.add(module(203, "product_line", data));
			}
			return Server.data(page(modules, r.num("page", 1), seed.getIntValue("detail_page_size"), false));
		});

		// G4, G6: the hot words of the brand and product search.
		s.route("g", "/brand/index/search_word_json", r -> Server.ndata(words(seed.getJSONArray("brand_hot_words"))));
		s.route("g", "/brand/product/search_word_json", r -> Server.ndata(words(seed.getJSONArray("product_hot_words"))));

		// G7: categories, price ranges and sort orders of the product filter, always in full.
		s.route("g", "/brand/product/filter", r -> {
			JSONObject f = seed.getJSONObject("filter");
			JSONObject data = new JSONObject(true);
			data.put("cate", f.getJSONArray("cate"));
			data.put("price", f.getJSONArray("price"));
			data.put("sort", f.getJSONArray("sort"));
			JSONObject o = new JSONObject(true);
			o.put("version", f.getString("version"));
			o.put("data", data);
			return Server.ndata(o);
		});

		// G8: products filtered by category, sub-category, price range and keyword, sorted, page by page.
		s.route("g", "/brand/product/list_json", r -> {
			String cate = r.str("category"), sub = r.str("sub_category");
			String keyword = r.str("keyword").trim().toLowerCase(Locale.ROOT);
			double min = number(r.str("min_price"), Double.NEGATIVE_INFINITY), max = number(r.str("max_price"), Double.POSITIVE_INFINITY);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject p : sorted(st.table("mall", "products"), r.str("sort_field"), r.str("sort_value"))) {
				double price = number(p.getString("price"), 0);
				if ((!cate.isEmpty() && !cate.equals(p.getString("category"))) || (!sub.isEmpty() && !sub.equals(p.getString("sub_category")))
						|| price < min || price > max) {
					continue;
				}
				if (!keyword.isEmpty() && !searchText(st, seed, p).contains(keyword)) {
					continue;
				}
				found.add(product(st, p));
			}
			return Server.ndata(page(found, r.num("page", 1), r.num("size", 10), true));
		});

		// G9: one product, with the page the app shows (wap_url).
		s.route("g", "/brand/product/detail_json", r -> {
			JSONObject p = st.find("mall", "products", "id", r.str("product_id"));
			if (p == null) {
				return Server.errno(1, "商品不存在");
			}
			JSONObject data = new JSONObject(true);
			data.put("product", product(st, p));
			return Server.ndata(data);
		});

		// The product page (wap_url): plain HTML with links into the app's bridge (AppNativeInterface).
		s.route("g", "/brand/product/wap", r -> new Server.Reply("text/html; charset=utf-8",
				wapPage(st, st.find("mall", "products", "id", r.str("id"))).getBytes(StandardCharsets.UTF_8)));

		// G10-G12: whether the user collected a product; collect; un-collect. oid = product id.
		s.route("g", "/brand/coll/iscoll", r -> collected(r.user() != null && coll(st, r.user(), r.str("oid")) != null));
		s.route("g", "/brand/coll/doColl", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.errno(1, "请先登录");
			}
			if (st.find("mall", "products", "id", r.str("oid")) == null) {
				return Server.errno(1, "商品不存在");
			}
			if (coll(st, u, r.str("oid")) == null) {
				JSONObject c = new JSONObject(true);
				c.put("uid", u.getString("uid"));
				c.put("oid", r.str("oid"));
				c.put("time", System.currentTimeMillis() / 1000);
				st.table("mall", "colls").add(c);
			}
			return collected(true);
		});
		s.route("g", "/brand/coll/uncoll", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.errno(1, "请先登录");
			}
			st.table("mall", "colls").remove(coll(st, u, r.str("oid")));
			return collected(false);
		});

		// G13: the user's collected products, the latest first.
		s.route("g", "/brand/coll/mycolls", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.errno(1, "请先登录");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : latestFirst(st.table("mall", "colls"))) {
				JSONObject p = st.find("mall", "products", "id", c.getString("oid"));
				if (u.getString("uid").equals(c.getString("uid")) && p != null) {
					found.add(product(st, p));
				}
			}
			return Server.ndata(page(found, r.num("page", 1), r.num("size", 10), true));
		});

		// G22-G24: comments on products (brand) and outfits (poly).
		for (final String main : new String[] { "brand", "poly" }) {
			s.route("g", "/" + main + "/comment/list", r -> commentList(st, main, r));
			s.route("g", "/" + main + "/comment/add", r -> addComment(st, main, r));
			s.route("g", "/" + main + "/comment/del", r -> {
				JSONObject u = r.user();
				JSONObject c = st.find("mall", "comments", "_id", r.str("_id"));
				if (u == null) {
					return Server.errno(1, "请先登录");
				}
				if (c == null || !main.equals(c.getString("mainstr"))) {
					return Server.errno(1, "评论不存在");
				}
				if (!u.getString("uid").equals(c.getString("uid"))) {
					return Server.errno(1, "只能删除自己的评论");
				}
				st.table("mall", "comments").remove(c);
				return Server.errno(0, "");
			});
		}
	}

	/** E12 semantics: newest first; max_id is the last _id shown, the page holds the comments after it. */
	private static Object commentList(Store st, String main, Req r) {
		List<JSONObject> all = comments(st, main, r.str("oid"));
		int from = 0;
		if (!r.str("max_id").isEmpty()) {
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getString("_id").equals(r.str("max_id"))) {
					from = i + 1;
				}
			}
		}
		int size = Math.max(1, r.num("size", 10));
		int to = Math.min(all.size(), from + size);
		JSONArray list = new JSONArray();
		for (JSONObject c : all.subList(Math.min(from, to), to)) {
			list.add(comment(st, c));
		}
		JSONObject data = new JSONObject(true);
		data.put("count", all.size());
		data.put("have_next", to < all.size());
		data.put("list", list);
		return Server.ndata(data);
	}

	private static Object addComment(Store st, String main, Req r) {
		JSONObject u = r.user();
		String content = r.str("content");
		if (u == null) {
			return Server.errno(1, "请先登录");
		}
		if (content.trim().isEmpty()) {
			return Server.errno(1, "请输入评论内容");
		}
		if (content.length() > 300) {
			return Server.errno(1, "评论不能超过300字");
		}
		if (!Md5.hex(content.substring(0, 1)).equalsIgnoreCase(r.str("trans"))) {
			return Server.errno(1, "评论校验失败");
		}
		if ("brand".equals(main) && st.find("mall", "products", "id", r.str("oid")) == null) {
			return Server.errno(1, "商品不存在");
		}
		JSONObject c = new JSONObject(true);
		c.put("_id", st.newId());
		c.put("mainstr", main);
		c.put("oid", r.str("oid"));
		c.put("uid", u.getString("uid"));
		c.put("content", content);
		c.put("time", System.currentTimeMillis() / 1000);
		if (!r.str("parent").isEmpty()) {
			JSONObject p = st.find("mall", "comments", "_id", r.str("parent"));
			if (p == null || !main.equals(p.getString("mainstr")) || !r.str("oid").equals(p.getString("oid"))) {
				return Server.errno(1, "原评论已被删除");
			}
			c.put("parent", p.getString("_id"));
			c.put("to_uid", p.getString("uid"));
			c.put("to_content", p.getString("content"));
		}
		st.table("mall", "comments").add(c);
		return Server.errno(0, "");
	}

	/** The comments on (mainstr, oid), newest first. Other areas read the count of outfit comments here. */
	static List<JSONObject> comments(Store st, String main, String oid) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : latestFirst(st.table("mall", "comments"))) {
			if (main.equals(c.getString("mainstr")) && oid.equals(c.getString("oid"))) {
				found.add(c);
			}
		}
		return found;
	}

	/** NCommentListInfo: the author as from_user (fuid = the author's cuid); to_user is an object, filled for a reply. */
	private static JSONObject comment(Store st, JSONObject c) {
		JSONObject author = st.userById(c.getString("uid"));
		JSONObject o = new JSONObject(true);
		o.put("_id", c.getString("_id"));
		o.put("oid", c.getString("oid"));
		o.put("fuid", author.getString("cuid"));
		o.put("content", c.getString("content"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		o.put("in_time", f.format(new Date(c.getLongValue("time") * 1000)));
		o.put("from_user", commentUser(author));
		if (c.containsKey("parent")) {
			o.put("to_user", commentUser(st.userById(c.getString("to_uid"))));
			o.put("to_content", c.getString("to_content"));
			o.put("to_content_is_del", st.find("mall", "comments", "_id", c.getString("parent")) == null ? 1 : 0);
		} else {
			o.put("to_user", new JSONObject());
			o.put("to_content", "");
			o.put("to_content_is_del", 0);
		}
		return o;
	}

	/** CommentUser: what a comment shows of its author (no mobile). */
	private static JSONObject commentUser(JSONObject u) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "uid", "rid", "nick", "gender", "city", "deco_state", "avatar", "user_sign", "like_tags",
				"freshuser", "share_status", "mail" }) {
			o.put(k, u.getString(k));
		}
		return o;
	}

	private static JSONObject coll(Store st, JSONObject u, String oid) {
		for (JSONObject c : st.table("mall", "colls")) {
			if (u.getString("uid").equals(c.getString("uid")) && oid.equals(c.getString("oid"))) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject collected(boolean iscoll) {
		JSONObject data = new JSONObject(true);
		data.put("iscoll", iscoll);
		return Server.ndata(data);
	}

	/** Records by their "time", the latest first (the later record first on a tie). */
	private static List<JSONObject> latestFirst(List<JSONObject> records) {
		List<JSONObject> l = new ArrayList<JSONObject>(records);
		Collections.reverse(l);
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue("time"), a.getLongValue("time"));
			}
		});
		return l;
	}

	/** The products in the order a sort field and value ask for (price and sales by number); data order without a field. */
	private static List<JSONObject> sorted(List<JSONObject> products, final String field, String value) {
		List<JSONObject> l = new ArrayList<JSONObject>(products);
		if (field.isEmpty()) {
			return l;
		}
		final int sign = "desc".equals(value) ? -1 : 1;
		Collections.sort(l, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				String x = a.getString(field), y = b.getString(field);
				if (x == null || y == null) {
					return 0;
				}
				int c = field.equals("price") || field.equals("sales") ? Double.compare(number(x, 0), number(y, 0)) : x.compareTo(y);
				return sign * c;
			}
		});
		return l;
	}

	/** What a product keyword is looked for in: title, subtitle, brand, category and sub-category names. */
	private static String searchText(Store st, JSONObject seed, JSONObject p) {
		StringBuilder s = new StringBuilder();
		s.append(p.getString("title")).append(' ').append(p.getString("sub_title")).append(' ');
		JSONObject b = st.find("mall", "brands", "id", p.getString("brand_id"));
		if (b != null) {
			s.append(b.getString("name")).append(' ');
		}
		for (Object o : seed.getJSONObject("filter").getJSONArray("cate")) {
			JSONObject c = (JSONObject) o;
			if (c.getString("id").equals(p.getString("category"))) {
				s.append(c.getString("cate")).append(' ');
				for (Object sc : c.getJSONArray("sub_cates")) {
					if (((JSONObject) sc).getString("id").equals(p.getString("sub_category"))) {
						s.append(((JSONObject) sc).getString("cate"));
					}
				}
			}
		}
		return s.toString().toLowerCase(Locale.ROOT);
	}

	private static double number(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** One page of a list: {count, total, page, size, have_next, list} (errno replies) or {have_next, modules}. */
	private static JSONObject page(List<JSONObject> all, int page, int size, boolean list) {
		page = Math.max(1, page);
		size = Math.max(1, size);
		int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
		if (!list) {
			return modules(new JSONArray(new ArrayList<Object>(all.subList(from, to))), to < all.size());
		}
		JSONObject data = new JSONObject(true);
		data.put("count", all.size());
		data.put("total", all.size());
		data.put("page", page);
		data.put("size", size);
		data.put("have_next", to < all.size());
		data.put("list", new ArrayList<Object>(all.subList(from, to)));
		return data;
	}

	private static JSONObject modules(JSONArray modules, boolean hasNext) {
		JSONObject data = new JSONObject(true);
		data.put("have_next", hasNext);
		data.put("modules", modules);
		return data;
	}

	private static JSONObject words(JSONArray words) {
		JSONObject data = new JSONObject(true);
		data.put("word", words);
		return data;
	}

	/** A module of the data file, with the brands that two_brand names by id filled in. */
	private static JSONObject expand(Store st, JSONObject m) {
		if (!"two_brand".equals(m.getString("type"))) {
			return m;
		}
		JSONArray brands = new JSONArray();
		for (Object id : m.getJSONObject("two_brand_data").getJSONArray("brands")) {
			brands.add(brand(st.find("mall", "brands", "id", id)));
		}
		JSONObject data = new JSONObject(true);
		data.put("brands", brands);
		JSONObject o = new JSONObject(true);
		o.putAll(m);
		o.put("two_brand_data", data);
		return o;
	}

	private static JSONObject module(int id, String type, JSONObject data) {
		JSONObject style = new JSONObject(true);
		for (String k : new String[] { "width", "height", "margin_left", "margin_right", "margin_top", "margin_bottom" }) {
			style.put(k, 0);
		}
		JSONObject action = new JSONObject(true);
		action.put("view_type", 0);
		action.put("type", 0);
		action.put("page", "");
		action.put("id", "");
		action.put("url", "");
		JSONObject m = new JSONObject(true);
		m.put("type", type);
		m.put(type + "_data", data);
		m.put("module_id", id);
		m.put("style", style);
		m.put("action", action);
		return m;
	}

	/** BrandInfo, also read as a ProductInfo (id, name, thumb_url) by the brand lists. */
	static JSONObject brand(JSONObject b) {
		JSONObject o = new JSONObject(true);
		o.putAll(b);
		String id = b.getString("id");
		o.put("brand_id", id);
		o.put("title", b.getString("name"));
		o.put("thumb_url", PIC + "brand" + id + ".jpg");
		o.put("big_url", PIC + "brand" + id + "_big.jpg");
		o.put("logo", PIC + "brand" + id + "_logo.png");
		return o;
	}

	/** ProductInfo with its pictures, its page and its brand. */
	static JSONObject product(Store st, JSONObject p) {
		JSONObject o = new JSONObject(true);
		o.putAll(p);
		String id = p.getString("id");
		o.put("thumb_url", PIC + "p" + id + ".jpg");
		o.put("big_url", PIC + "p" + id + "_big.jpg");
		o.put("wap_url", HOST + "/brand/product/wap?id=" + id);
		o.put("brand_info", brand(st.find("mall", "brands", "id", p.getString("brand_id"))));
		return o;
	}

	/** The product page: picture, names, price, text, and links to the brand's stores, a call and sharing. */
	private static String wapPage(Store st, JSONObject p) {
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
		if (p == null) {
			return h.append("<title>商品</title></head><body><p>商品不存在或已下架</p></body></html>").toString();
		}
		JSONObject o = product(st, p), b = o.getJSONObject("brand_info");
		String brand = html(b.getString("name")), title = html(p.getString("title"));
		h.append("<title>").append(title).append("</title><style>body{margin:0;font-family:sans-serif;background:#f9f6f1;color:#333}"
				+ "img{width:100%}.box{padding:12px}.price{color:#e8553e;font-size:20px}a{display:block;margin:8px 0;color:#3e7be8}</style>"
				+ "</head><body><img src=\"").append(o.getString("big_url")).append("\"><div class=\"box\"><h2>[").append(brand).append("] ")
				.append(title).append("</h2><p>").append(html(p.getString("sub_title"))).append("</p><p class=\"price\">¥")
				.append(html(p.getString("price"))).append("</p><p>").append(html(p.getString("description"))).append("</p>")
				.append("<a href=\"javascript:AppNativeInterface.brand_stores('").append(b.getString("id")).append("','").append(brand)
				.append("')\">查看").append(brand).append("门店</a>")
				.append("<a href=\"tel:").append(html(b.getString("tel"))).append("\">电话咨询 ").append(html(b.getString("tel"))).append("</a>")
				.append("<a href=\"javascript:AppNativeInterface.share('").append(o.getString("wap_url")).append("','").append(title)
				.append("','").append(o.getString("thumb_url")).append("')\">分享给朋友</a></div></body></html>");
		return h.toString();
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static <T> List<T> asList(T a, T b) {
		List<T> l = new ArrayList<T>();
		l.add(a);
		l.add(b);
		return l;
	}

	/** Test hook: brand lists are answered only once released (or after 10 s), as over a slow network. */
	public static void holdBrands() {
		brandsHeld = new CountDownLatch(1);
	}

	public static void releaseBrands() {
		brandsHeld.countDown();
	}

	/** Test hook: the product filter's request fails. */
	public static void filterLost() {
		Server.get().store().seed("mall").remove("filter");
	}

	/** Test hook: the ids of the products a user has collected, the latest first. */
	public static List<String> collected(String uid) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject c : latestFirst(Server.get().store().table("mall", "colls"))) {
			if (uid.equals(c.getString("uid"))) {
				ids.add(c.getString("oid"));
			}
		}
		return ids;
	}

	/** Test hook: the texts of the comments on (mainstr, oid), newest first. */
	public static List<String> comments(String main, String oid) {
		List<String> texts = new ArrayList<String>();
		for (JSONObject c : comments(Server.get().store(), main, oid)) {
			texts.add(c.getString("content"));
		}
		return texts;
	}
}
