package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The screens of older app versions: outfit sets (g…/poly/set/list|info|related), their anonymous
 * like counter (poly/like/*) and per-user collects (poly/coll/*); the old home (api/home), goods
 * folders (api/item_folder_list, items_in_folder, item_folder_rec) and the goods a user adds to
 * his list (api/add_item_collect, api/user_collect_item). Seed content: data/legacy.json. Records of
 * other areas are read from their stores: the comments of a set (mall, "poly"), the old home's albums
 * (gallery folders), and the comments (otype 3) and likes (otype 5) of a goods folder (gallery).
 */
public final class Legacy {
	/** Released unless a test holds the sets' reply (holdSets). */
	private static volatile CountDownLatch setsHeld = new CountDownLatch(0);

	static void install(Server s) {
		Store st = s.store();
		JSONObject seed = st.seed("legacy");

		// G25: outfit sets, newest first, page by page.
		s.route("g", "/poly/set/list", r -> {
			List<JSONObject> all = new ArrayList<>(st.table("legacy", "poly_sets"));
			all.sort((a, b) -> b.getString("add_time").compareTo(a.getString("add_time")));
			return Server.ndata(setPage(st, all, r));
		});

		// G26: one set with its pieces, tags and author.
		setsHeld = new CountDownLatch(0);
		s.route("g", "/poly/set/info", r -> {
			setsHeld.await(10, TimeUnit.SECONDS);
			JSONObject set = st.find("legacy", "poly_sets", "id", r.str("set_id"));
			if (set == null) {
				return Server.errno(1, "搭配不存在");
			}
			JSONObject info = set(st, set, r.user());
			info.put("tag_name", set.getJSONArray("tag_name"));
			info.put("real_image", set.get("real_image"));
			info.put("image_id", set.getString("image_id"));
			info.put("days", set.getString("days"));
			JSONArray items = new JSONArray();
			int index = 0;
			for (Object o : set.getJSONArray("items")) {
				JSONObject it = (JSONObject) o;
				JSONObject piece = st.find("legacy", "pieces", "id", it.getString("piece"));
				JSONObject item = new JSONObject(true);
				item.put("mid", set.getString("id") + "-" + index);
				item.put("model_id", set.getString("id"));
				item.put("model_image_id", piece.getString("id"));
				item.put("model_image", piece);
				item.put("type", "item");
				item.put("index", index++);
				item.put("like_count", it.getIntValue("like_count"));
				item.put("comment_count", it.getIntValue("comment_count"));
				items.add(item);
			}
			info.put("items", items);
			JSONObject data = new JSONObject(true);
			data.put("info", info);
			return Server.ndata(data);
		});

		// G27: the other sets that use the piece this set is built around.
		s.route("g", "/poly/set/related", r -> {
			String image = r.str("image_id");
			List<JSONObject> related = new ArrayList<>();
			for (JSONObject set : st.table("legacy", "poly_sets")) {
				if (image.equals(set.getString("image_id"))) {
					continue;
				}
				for (Object o : set.getJSONArray("items")) {
					if (image.equals(((JSONObject) o).getString("piece"))) {
						related.add(set);
						break;
					}
				}
			}
			return Server.ndata(setPage(st, related, r));
		});

		// G28, G29: the like counter of people who need not be signed in; the app keeps who liked.
		s.route("g", "/poly/like/incrUnLoginLikecount", r -> like(st, r.str("oid"), 1));
		s.route("g", "/poly/like/decrUnLoginLikeCount", r -> like(st, r.str("oid"), -1));

		// G30, G31: a signed-in user collects a set or drops it.
		s.route("g", "/poly/coll/doColl", r -> collect(st, r, true));
		s.route("g", "/poly/coll/uncoll", r -> collect(st, r, false));

		// A2: the old home: banner, recommended albums, goods folders.
		s.route("api", "/api/home", r -> {
			JSONObject home = seed.getJSONObject("home");
			JSONArray ads = new JSONArray();
			for (Object o : home.getJSONArray("big_img_list")) {
				JSONObject ad = new JSONObject(true);
				ad.putAll((JSONObject) o);
				String folder = (String) ad.remove("folder_id");
				String goods = (String) ad.remove("item_folder_id");
				if (folder != null) {
					ad.put("folder_info", Gallery.collectInfo(st, st.find("gallery", "folders", "folder_id", folder), null));
				}
				if (goods != null) {
					ad.put("item_folder_info", goodsFolder(st, st.find("legacy", "item_folders", "folder_id", goods), null));
				}
				ads.add(ad);
			}
			JSONArray albums = new JSONArray();
			for (Object id : home.getJSONArray("collect_list")) {
				albums.add(Gallery.collectInfo(st, st.find("gallery", "folders", "folder_id", id), null));
			}
			JSONArray goods = new JSONArray();
			for (Object id : home.getJSONArray("goods_list")) {
				goods.add(goodsFolder(st, st.find("legacy", "item_folders", "folder_id", id), null));
			}
			JSONObject data = new JSONObject(true);
			data.put("big_img_list", ads);
			data.put("collect_list", albums);
			data.put("goods_list", goods);
			return Server.data(data);
		});

		// A17: goods folders, page by page, canLike for cuid.
		s.route("api", "/api/item_folder_list", r -> {
			List<JSONObject> all = st.table("legacy", "item_folders");
			JSONObject viewer = r.str("cuid").isEmpty() ? null : st.find("users", "users", "cuid", r.str("cuid"));
			int size = Math.max(1, r.num("size", 10));
			int page = Math.max(1, r.num("page", 1));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
				list.add(goodsFolder(st, all.get(i), viewer));
			}
			return Server.data(folderList(page, size, all.size(), list));
		});

		// A18: the goods of a folder.
		s.route("api", "/api/items_in_folder", r -> {
			JSONObject folder = st.find("legacy", "item_folders", "folder_id", r.str("folder_id"));
			List<JSONObject> items = new ArrayList<>();
			if (folder != null) {
				for (Object id : folder.getJSONArray("items")) {
					items.add(st.find("legacy", "items", "num_iid", id));
				}
			}
			return Server.data(goods(items.size(), items));
		});

		// A19: folders that share a keyword with this one.
		s.route("api", "/api/item_folder_rec", r -> {
			String id = r.str("folder_id");
			JSONObject folder = st.find("legacy", "item_folders", "folder_id", id);
			JSONArray list = new JSONArray();
			if (folder != null) {
				Set<String> words = new HashSet<>(Arrays.asList(folder.getString("meta_keywords").split(",")));
				for (JSONObject f : st.table("legacy", "item_folders")) {
					if (!id.equals(f.getString("folder_id"))
							&& !java.util.Collections.disjoint(words, Arrays.asList(f.getString("meta_keywords").split(",")))) {
						list.add(goodsFolder(st, f, null));
					}
				}
			}
			return Server.data(folderList(1, list.size(), list.size(), list));
		});

		// A20 (https): adds a good to the signed-in user's list once.
		s.route("api", "/api/add_item_collect", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(1, "请先登录");
			}
			String iid = r.str("num_iid");
			if (st.find("legacy", "items", "num_iid", iid) == null) {
				return Server.ok(1, "商品不存在");
			}
			for (JSONObject c : st.table("legacy", "item_colls")) {
				if (c.getString("uid").equals(u.getString("uid")) && c.getString("num_iid").equals(iid)) {
					return Server.ok(1, "collected");
				}
			}
			JSONObject c = new JSONObject(true);
			c.put("uid", u.getString("uid"));
			c.put("num_iid", iid);
			c.put("time", System.currentTimeMillis() / 1000);
			st.table("legacy", "item_colls").add(c);
			return Server.ok(0, "");
		});

		// A16: the goods on a user's list, newest first.
		s.route("api", "/api/user_collect_item", r -> {
			List<JSONObject> mine = new ArrayList<>();
			List<JSONObject> colls = st.table("legacy", "item_colls");
			for (int i = colls.size() - 1; i >= 0; i--) {
				if (colls.get(i).getString("uid").equals(r.str("uid"))) {
					mine.add(st.find("legacy", "items", "num_iid", colls.get(i).getString("num_iid")));
				}
			}
			int size = seed.getIntValue("collect_page_size");
			int page = Math.max(1, r.num("page", 1));
			int from = Math.min(mine.size(), (page - 1) * size);
			return Server.data(goods(mine.size(), mine.subList(from, Math.min(mine.size(), from + size))));
		});
	}

	/** DMatchListEntity.data: one page of sets (page, size). */
	private static JSONObject setPage(Store st, List<JSONObject> all, Req r) {
		int size = Math.max(1, r.num("size", 5));
		int page = Math.max(1, r.num("page", 1));
		JSONObject user = r.user();
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			list.add(set(st, all.get(i), user));
		}
		JSONObject data = new JSONObject(true);
		data.put("have_next", page * size < all.size());
		data.put("page", page);
		data.put("size", size);
		data.put("list", list);
		return data;
	}

	/** A set as DSetInfo reads it, collected or not by this user. */
	private static JSONObject set(Store st, JSONObject set, JSONObject user) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "id", "uid", "title", "thumb_url", "md5", "ext", "tags", "img_id", "dicribe",
				"add_time", "like_count", "collect_count" }) {
			o.put(k, set.get(k));
		}
		o.put("iscoll", user != null && collector(st, user.getString("uid"), set.getString("id")) != null);
		o.put("comment_count", Mall.comments(st, "poly", set.getString("id")).size());
		o.put("user_info", Account.userInfo(st.userById(set.getString("uid"))));
		return o;
	}

	private static JSONObject collector(Store st, String uid, String oid) {
		for (JSONObject c : st.table("legacy", "poly_colls")) {
			if (c.getString("uid").equals(uid) && c.getString("oid").equals(oid)) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject like(Store st, String oid, int by) {
		JSONObject set = st.find("legacy", "poly_sets", "id", oid);
		if (set == null) {
			return Server.errno(1, "搭配不存在");
		}
		set.put("like_count", Math.max(0, set.getIntValue("like_count") + by));
		return Server.errno(0, "");
	}

	private static JSONObject collect(Store st, Req r, boolean on) {
		JSONObject u = r.user();
		if (u == null) {
			return Server.errno(1, "请先登录");
		}
		JSONObject set = st.find("legacy", "poly_sets", "id", r.str("oid"));
		if (set == null) {
			return Server.errno(1, "搭配不存在");
		}
		JSONObject c = collector(st, u.getString("uid"), set.getString("id"));
		if (on && c == null) {
			c = new JSONObject(true);
			c.put("uid", u.getString("uid"));
			c.put("oid", set.getString("id"));
			st.table("legacy", "poly_colls").add(c);
			set.put("collect_count", set.getIntValue("collect_count") + 1);
		} else if (!on && c != null) {
			st.table("legacy", "poly_colls").remove(c);
			set.put("collect_count", Math.max(0, set.getIntValue("collect_count") - 1));
		}
		return Server.errno(0, "");
	}

	/**
	 * A goods folder as GoodInfo reads it (without the ids of its goods), with the comments and likes
	 * the gallery keeps for it; canLike is "false" once the viewer has liked it.
	 */
	private static JSONObject goodsFolder(Store st, JSONObject f, JSONObject viewer) {
		String id = f.getString("folder_id");
		JSONObject o = new JSONObject(true);
		o.putAll(f);
		o.remove("items");
		o.remove("like_others");
		o.put("like_num", String.valueOf(Gallery.likes(st, f, 5)));
		o.put("cmt_num", String.valueOf(Gallery.comments(st, 3, id).size()));
		o.put("canLike", String.valueOf(!Gallery.liked(st, viewer, 5, id)));
		return o;
	}

	/** GoodListEntity.data */
	private static JSONObject folderList(int page, int size, int total, JSONArray list) {
		JSONObject data = new JSONObject(true);
		data.put("page", String.valueOf(page));
		data.put("size", String.valueOf(size));
		data.put("total", String.valueOf(total));
		data.put("item_folder_list", list);
		return data;
	}

	/** GoodViewEntity.data */
	private static JSONObject goods(int total, List<JSONObject> items) {
		JSONObject data = new JSONObject(true);
		data.put("total", total);
		data.put("items_list", items);
		return data;
	}

	/**
	 * Test hook: a set's details are answered only once released (or after 10 s), as over a slow
	 * network. The server answers one request at a time, so the others wait too.
	 */
	public static void holdSets() {
		setsHeld = new CountDownLatch(1);
	}

	public static void releaseSets() {
		setsHeld.countDown();
	}

	/** Test hook: a set's like and collect counts, "like_count/collect_count". */
	public static String counts(String setId) {
		JSONObject set = Server.get().store().find("legacy", "poly_sets", "id", setId);
		return set.getIntValue("like_count") + "/" + set.getIntValue("collect_count");
	}

	/** Test hook: the uids that collected a set. */
	public static List<String> collectors(String setId) {
		List<String> uids = new ArrayList<>();
		synchronized (Server.get()) {
			for (JSONObject c : Server.get().store().table("legacy", "poly_colls")) {
				if (c.getString("oid").equals(setId)) {
					uids.add(c.getString("uid"));
				}
			}
		}
		return uids;
	}

	/** Test hook: the goods (num_iid) on a user's list, oldest first. */
	public static List<String> myGoods(String uid) {
		List<String> ids = new ArrayList<>();
		for (JSONObject c : Server.get().store().table("legacy", "item_colls")) {
			if (c.getString("uid").equals(uid)) {
				ids.add(c.getString("num_iid"));
			}
		}
		return ids;
	}
}
