package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The photo gallery, inspiration folders and user albums, cases, and the comments and likes that
 * api.m keeps for any (otype, oid): comments otype 1 = inspiration folder, 3 = item folder; likes
 * otype 1 = image, 3 = inspiration folder, 5 = item folder. Seed content: data/gallery.json
 * (images with their filter tags, folders with their images, cases and both dictionaries).
 */
public final class Gallery {
	private static final String A = "gallery";
	private static final String IMG = Server.IMAGES + "/static/images/";
	/** Released unless a test holds the album details' reply (holdAlbumDetails). */
	private static volatile CountDownLatch detailsHeld = new CountDownLatch(0);

	static void install(Server s) {
		Store st = s.store();
		JSONObject seed = st.seed(A);

		// A3: cases, filtered by the dictionary ids; "" or an absent filter means all.
		s.route("api", "/api/case_list", r -> {
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject c : st.table(A, "cases")) {
				if (match(r, c, "house_type") && match(r, c, "area") && match(r, c, "style")) {
					hits.add(c);
				}
			}
			int page = Math.max(1, r.num("p", 1)), size = 10;
			JSONArray list = new JSONArray();
			for (JSONObject c : page(hits, page, size)) {
				list.add(caseInfo(c));
			}
			JSONObject data = new JSONObject(true);
			data.put("page", page);
			data.put("size", size);
			data.put("total", hits.size());
			data.put("list", list);
			return Server.data(data);
		});

		// A4, A10, A11: the dictionaries; data.data stays out when the app holds this version.
		s.route("api", "/api/case_dict", r -> Server.data(dict(seed.getJSONObject("case_dict"), r.str("version"))));
		s.route("api", "/api/base/collect_filter_data", r -> Server.data(dict(seed.getJSONObject("collect_filter"), r.str("version"))));
		s.route("api", "/api/base/idea_filter_data", r -> Server.data(dict(seed.getJSONObject("idea_filter"), r.str("version"))));

		// A5: a case with its pictures and related cases (same style first, then same house type).
		s.route("api", "/api/case_info", r -> {
			JSONObject c = st.find(A, "cases", "id", r.str("id"));
			if (c == null) {
				return Server.ok(1, "案例不存在");
			}
			JSONObject info = new JSONObject(true);
			info.put("id", c.get("id"));
			info.put("name", c.get("name"));
			info.put("add_time", c.get("add_time"));
			info.put("items", c.getJSONArray("items"));
			JSONArray rec = new JSONArray();
			for (String key : Arrays.asList("style", "house_type")) {
				for (JSONObject o : st.table(A, "cases")) {
					if (rec.size() < 3 && o != c && o.getString(key).equals(c.getString(key)) && !rec.contains(caseInfo(o))) {
						rec.add(caseInfo(o));
					}
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("info", info);
			data.put("recomment", rec);
			return Server.data(data);
		});

		// A12: the photo wall, filtered by tag ids (all must match), with canLike for cuid.
		s.route("api", "/api/idea_list", r -> {
			List<String> tids = tids(r.str("tids"));
			JSONObject viewer = byCuid(st, r.str("cuid"));
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject i : st.table(A, "images")) {
				if (i.getJSONArray("tids").containsAll(tids)) {
					hits.add(i);
				}
			}
			int page = Math.max(1, r.num("page", 1)), size = r.num("size", 30);
			JSONArray list = new JSONArray();
			for (JSONObject i : page(hits, page, size)) {
				JSONObject o = new JSONObject(true);
				o.put("id", i.get("id"));
				o.put("md5", i.get("md5"));
				o.put("ext", i.get("ext"));
				o.put("width", i.get("width"));
				o.put("height", i.get("height"));
				o.put("canLike", String.valueOf(!liked(st, viewer, 1, i.getString("id"))));
				list.add(o);
			}
			JSONObject data = new JSONObject(true);
			data.put("page", String.valueOf(page));
			data.put("size", String.valueOf(size));
			data.put("total", String.valueOf(hits.size()));
			data.put("pic_list", list);
			return Server.data(data);
		});

		// A6: inspiration folders (those with pictures), filtered by tag ids, canLike for cuid.
		s.route("api", "/api/collect_list", r -> {
			List<String> tids = tids(r.str("tids"));
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject f : st.table(A, "folders")) {
				if (!f.getJSONArray("images").isEmpty() && tagIds(f).containsAll(tids)) {
					hits.add(f);
				}
			}
			return Server.data(folders(st, hits, r.num("page", 1), r.num("size", 20), byCuid(st, r.str("cuid"))));
		});

		// A7: one folder.
		detailsHeld = new CountDownLatch(0);
		s.route("api", "/api/collect_detail", r -> {
			detailsHeld.await(10, TimeUnit.SECONDS);
			JSONObject f = st.find(A, "folders", "folder_id", r.str("folder_id"));
			if (f == null) {
				return Server.ok(1, "图集不存在");
			}
			JSONObject data = new JSONObject(true);
			data.put("folder_data", collectInfo(st, f, null));
			return Server.data(data);
		});

		// A8: a folder's pictures; opening it (page 1) counts a view.
		s.route("api", "/api/collect_view", r -> {
			JSONObject f = st.find(A, "folders", "folder_id", r.str("folder_id"));
			if (f == null) {
				return Server.ok(1, "图集不存在");
			}
			int page = Math.max(1, r.num("page", 1)), size = r.num("size", 20);
			if (page == 1) {
				f.put("view_count", f.getIntValue("view_count") + 1);
			}
			List<JSONObject> items = f.getJSONArray("images").toJavaList(JSONObject.class);
			JSONArray list = new JSONArray();
			int order = (page - 1) * size;
			for (JSONObject it : page(items, page, size)) {
				JSONObject i = st.find(A, "images", "id", it.getString("img_id"));
				JSONObject o = new JSONObject(true);
				o.put("folder_id", f.get("folder_id"));
				o.put("img_id", i.get("id"));
				o.put("img_md5", i.get("md5"));
				o.put("ext", i.get("ext"));
				o.put("width", i.get("width"));
				o.put("height", i.get("height"));
				o.put("title", i.get("title"));
				o.put("description", it.getString("desc").isEmpty() ? i.getString("description") : it.getString("desc"));
				o.put("img_order", String.valueOf(++order));
				o.put("iscover", order == 1 ? "1" : "0");
				o.put("like_num", String.valueOf(likes(st, i, 1)));
				// No user is sent with this request.
				o.put("canLike", "true");
				list.add(o);
			}
			JSONObject data = new JSONObject(true);
			data.put("folder_id", f.getIntValue("folder_id"));
			data.put("cuid", 0);
			data.put("page", page);
			data.put("size", size);
			data.put("total", items.size());
			data.put("pic_list", list);
			return Server.data(data);
		});

		// A9: related folders: those sharing a tag, then any others, four at most.
		s.route("api", "/api/collect_rec", r -> {
			JSONObject f = st.find(A, "folders", "folder_id", r.str("folder_id"));
			List<JSONObject> rec = new ArrayList<>();
			for (int pass = 0; pass < 2 && f != null; pass++) {
				for (JSONObject o : st.table(A, "folders")) {
					boolean near = !java.util.Collections.disjoint(tagIds(o), tagIds(f));
					if (rec.size() < 4 && o != f && !rec.contains(o) && !o.getJSONArray("images").isEmpty() && (pass == 1 || near)) {
						rec.add(o);
					}
				}
			}
			return Server.data(folders(st, rec, 1, 4, null));
		});

		// A13: a user's albums, newest first, empty ones too.
		s.route("api", "/api/user_collect_folder", r -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject f : st.table(A, "folders")) {
				if (f.getString("uid").equals(r.str("uid"))) {
					mine.add(0, f);
				}
			}
			JSONObject data = folders(st, mine, r.num("page", 1), 20, null);
			data.put("uid", r.str("uid"));
			return Server.data(data);
		});

		// A14: a new album of the signed-in user.
		s.route("api", "/api/add_collect_folder", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(1, "请先登录");
			}
			String name = r.str("folder_name").trim();
			if (name.isEmpty()) {
				return Server.ok(1, "请填写图集名称");
			}
			JSONObject f = new JSONObject(true);
			f.put("folder_id", st.newId());
			f.put("uid", u.getString("uid"));
			f.put("title", name);
			f.put("description", r.str("folder_desc"));
			f.put("tags", new JSONArray());
			f.put("images", new JSONArray());
			f.put("view_count", 0);
			f.put("like_others", 0);
			f.put("create_time", now());
			st.table(A, "folders").add(f);
			JSONObject data = new JSONObject(true);
			data.put("folder_id", f.getString("folder_id"));
			return Server.data(data);
		});

		// A15: an image (gallery or album picture) into one of the user's albums.
		s.route("api", "/api/add_collect", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(1, "请先登录");
			}
			JSONObject f = st.find(A, "folders", "folder_id", r.str("folder_id"));
			if (f == null || !f.getString("uid").equals(u.getString("uid"))) {
				return Server.ok(1, "请选择图集");
			}
			if (st.find(A, "images", "id", r.str("img_id")) == null) {
				return Server.ok(1, "图片不存在");
			}
			JSONArray items = f.getJSONArray("images");
			for (int i = 0; i < items.size(); i++) {
				if (items.getJSONObject(i).getString("img_id").equals(r.str("img_id"))) {
					return Server.ok(1, "图集里已有这张图");
				}
			}
			JSONObject it = new JSONObject(true);
			it.put("img_id", r.str("img_id"));
			it.put("desc", r.str("desc"));
			items.add(it);
			return Server.ok(0, "");
		});

		// A21: comments of an object, newest first.
		s.route("api", "/api/comment/comment_list", r -> {
			List<JSONObject> all = comments(st, r.num("otype", 0), r.str("oid"));
			JSONArray list = new JSONArray();
			for (JSONObject c : page(all, Math.max(1, r.num("page", 1)), r.num("size", 10))) {
				list.add(comment(st, c));
			}
			JSONObject data = new JSONObject(true);
			data.put("total", all.size());
			data.put("list", list);
			return Server.data(data);
		});

		// A22: a comment, or a reply (cmt_id, root_cmtid and uid name the comment replied to).
		s.route("api", "/api/add_comment", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(1, "请先登录");
			}
			String content = r.str("content").trim();
			if (content.isEmpty() || r.str("oid").isEmpty()) {
				return Server.ok(1, "评论内容不能为空");
			}
			JSONObject c = new JSONObject(true);
			c.put("cmt_id", st.newId());
			c.put("otype", r.num("otype", 0));
			c.put("oid", r.str("oid"));
			c.put("uid", u.getString("uid"));
			c.put("content", content);
			boolean reply = !r.str("cmt_id").isEmpty();
			c.put("parent_cmtid", reply ? r.str("cmt_id") : "0");
			c.put("parent_uid", reply ? r.str("uid") : "0");
			c.put("root_cmtid", reply && !r.str("root_cmtid").isEmpty() ? r.str("root_cmtid") : c.getString(reply ? "parent_cmtid" : "cmt_id"));
			c.put("create_time", now());
			st.table(A, "comments").add(c);
			return Server.data(comment(st, c));
		});

		// A23: the signed-in user deletes one of their comments.
		s.route("api", "/api/del_comment", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(1, "请先登录");
			}
			JSONObject c = st.find(A, "comments", "cmt_id", r.str("cmt_id"));
			if (c == null || !c.getString("uid").equals(u.getString("uid"))) {
				return Server.ok(1, "不能删除这条评论");
			}
			st.table(A, "comments").remove(c);
			return Server.ok(0, "");
		});

		// A24, A25: likes of the signed-in user.
		s.route("api", "/api/add_like", r -> like(st, r, true));
		s.route("api", "/api/cancel_like", r -> like(st, r, false));
	}

	private static Object like(Store st, Req r, boolean add) {
		JSONObject u = r.user();
		if (u == null) {
			return Server.ok(1, "请先登录");
		}
		int otype = r.num("otype", 0);
		String oid = r.str("oid");
		if (oid.isEmpty() || liked(st, u, otype, oid) == add) {
			return Server.ok(1, add ? "已经喜欢过了" : "还没有喜欢");
		}
		if (add) {
			JSONObject l = new JSONObject(true);
			l.put("uid", u.getString("uid"));
			l.put("otype", otype);
			l.put("oid", oid);
			st.table(A, "likes").add(l);
		} else {
			st.table(A, "likes").removeIf(l -> l.getString("uid").equals(u.getString("uid")) && l.getIntValue("otype") == otype
					&& l.getString("oid").equals(oid));
		}
		return Server.ok(0, "");
	}

	private static boolean match(Req r, JSONObject c, String key) {
		return r.str(key).isEmpty() || r.str(key).equals(c.getString(key));
	}

	/** "1,,21," -> [1, 21] */
	private static List<String> tids(String s) {
		List<String> out = new ArrayList<>();
		for (String t : s.split(",")) {
			if (!t.trim().isEmpty()) {
				out.add(t.trim());
			}
		}
		return out;
	}

	private static List<String> tagIds(JSONObject f) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < f.getJSONArray("tags").size(); i++) {
			out.add(f.getJSONArray("tags").getJSONObject(i).getString("tid"));
		}
		return out;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		return all.subList(from, Math.min(all.size(), from + Math.max(size, 0)));
	}

	/** Test hook: the case dictionary answers without its data (true), or the request fails (false). */
	public static void caseDictLost(boolean answers) {
		JSONObject seed = Server.get().store().seed(A);
		if (answers) {
			seed.getJSONObject("case_dict").remove("data");
		} else {
			seed.remove("case_dict");
		}
	}

	private static JSONObject dict(JSONObject d, String version) {
		JSONObject o = new JSONObject(true);
		o.put("version", d.getString("version"));
		if (!d.getString("version").equals(version)) {
			o.put("data", d.get("data"));
		}
		return o;
	}

	private static JSONObject caseInfo(JSONObject c) {
		JSONObject o = new JSONObject(true);
		for (String k : Arrays.asList("id", "name", "description", "cover_md5", "cover_ext")) {
			o.put(k, c.get(k));
		}
		return o;
	}

	private static JSONObject byCuid(Store st, String cuid) {
		return cuid.isEmpty() ? null : st.find("users", "users", "cuid", cuid);
	}

	static boolean liked(Store st, JSONObject user, int otype, String oid) {
		if (user == null) {
			return false;
		}
		for (JSONObject l : st.table(A, "likes")) {
			if (l.getString("uid").equals(user.getString("uid")) && l.getIntValue("otype") == otype && l.getString("oid").equals(oid)) {
				return true;
			}
		}
		return false;
	}

	/** Likes of an image (otype 1), folder (3) or item folder (5): the seed's count from other people plus the users'. */
	static int likes(Store st, JSONObject o, int otype) {
		String oid = o.getString(otype == 1 ? "id" : "folder_id");
		int n = o.getIntValue("like_others");
		for (JSONObject l : st.table(A, "likes")) {
			if (l.getIntValue("otype") == otype && l.getString("oid").equals(oid)) {
				n++;
			}
		}
		return n;
	}

	static List<JSONObject> comments(Store st, int otype, String oid) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : st.table(A, "comments")) {
			if (c.getIntValue("otype") == otype && c.getString("oid").equals(oid)) {
				out.add(0, c);
			}
		}
		return out;
	}

	/** CommentInfo: the comment with its author's and the replied user's name and avatar. */
	private static JSONObject comment(Store st, JSONObject c) {
		JSONObject u = st.userById(c.getString("uid"));
		JSONObject p = st.userById(c.getString("parent_uid"));
		JSONObject o = new JSONObject(true);
		for (String k : Arrays.asList("cmt_id", "uid", "parent_cmtid", "parent_uid", "root_cmtid", "create_time", "content")) {
			o.put(k, c.get(k));
		}
		o.put("parentName", p == null ? "" : p.getString("nick"));
		o.put("parentAvatar", p == null ? "" : p.getString("avatar"));
		o.put("otypeUrl", "");
		o.put("userName", u == null ? "" : u.getString("nick"));
		o.put("userAvatar", u == null ? "" : u.getString("avatar"));
		o.put("time", c.getString("create_time").substring(5, 16));
		return o;
	}

	/** CollectListInfo of one page of folders. */
	private static JSONObject folders(Store st, List<JSONObject> all, int page, int size, JSONObject viewer) {
		JSONArray list = new JSONArray();
		for (JSONObject f : page(all, Math.max(1, page), size)) {
			list.add(collectInfo(st, f, viewer));
		}
		JSONObject data = new JSONObject(true);
		data.put("page", page);
		data.put("size", size);
		data.put("total", all.size());
		data.put("uid", "");
		data.put("cuid", viewer == null ? "" : viewer.getString("cuid"));
		data.put("folder_list", list);
		return data;
	}

	/** CollectInfo of a folder; canLike is "false" once the viewer has liked it. */
	static JSONObject collectInfo(Store st, JSONObject f, JSONObject viewer) {
		JSONArray items = f.getJSONArray("images");
		JSONArray thumbs = new JSONArray();
		for (int i = 0; i < items.size() && i < 4; i++) {
			JSONObject img = st.find(A, "images", "id", items.getJSONObject(i).getString("img_id"));
			JSONObject t = new JSONObject(true);
			t.put("img_id", img.get("id"));
			t.put("img_md5", img.get("md5"));
			t.put("ext", img.get("ext"));
			t.put("width", img.get("width"));
			t.put("height", img.get("height"));
			t.put("title", img.get("title"));
			thumbs.add(t);
		}
		JSONObject cover = thumbs.isEmpty() ? null : thumbs.getJSONObject(0);
		JSONObject o = new JSONObject(true);
		o.put("folder_id", f.get("folder_id"));
		o.put("title", f.get("title"));
		o.put("description", f.get("description"));
		o.put("type", "1");
		o.put("folder_type", "1");
		o.put("status", "1");
		o.put("privacy_status", "0");
		o.put("owner_id", f.get("uid"));
		o.put("create_time", f.get("create_time"));
		o.put("update_time", f.get("create_time"));
		o.put("publishtime", f.get("create_time"));
		o.put("img_num", String.valueOf(items.size()));
		o.put("thumbs_num", String.valueOf(thumbs.size()));
		o.put("cover_md5", cover == null ? "" : cover.getString("img_md5"));
		o.put("cover_ext", cover == null ? "" : cover.getString("ext"));
		o.put("cover_url", cover == null ? "" : IMG + "thb2/640x320/" + cover.getString("img_md5").substring(0, 2) + "/"
				+ cover.getString("img_md5") + "." + cover.getString("ext"));
		o.put("thumbs", thumbs);
		o.put("cmt_num", String.valueOf(comments(st, 1, f.getString("folder_id")).size()));
		o.put("like_num", String.valueOf(likes(st, f, 3)));
		o.put("viewCount", String.valueOf(f.getIntValue("view_count")));
		o.put("favCount", 0);
		o.put("canLike", String.valueOf(!liked(st, viewer, 3, f.getString("folder_id"))));
		o.put("tags", f.getJSONArray("tags"));
		o.put("userinfo", Account.userInfo(st.userById(f.getString("uid"))));
		return o;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Test hook: an album's details are answered only once released (or after 10 s), as over a slow
	 * network. The server answers one request at a time, so the others wait too.
	 */
	public static void holdAlbumDetails() {
		detailsHeld = new CountDownLatch(1);
	}

	public static void releaseAlbumDetails() {
		detailsHeld.countDown();
	}

	/** Test hook: the image ids in a user's album of that title, or null when there is none. */
	public static List<String> album(String uid, String title) {
		for (JSONObject f : Server.get().store().table(A, "folders")) {
			if (f.getString("uid").equals(uid) && f.getString("title").equals(title)) {
				List<String> ids = new ArrayList<>();
				for (int i = 0; i < f.getJSONArray("images").size(); i++) {
					ids.add(f.getJSONArray("images").getJSONObject(i).getString("img_id"));
				}
				return ids;
			}
		}
		return null;
	}

	/** Test hook: the comments kept for an object, as "uid:content". */
	public static List<String> comments(int otype, String oid) {
		List<String> out = new ArrayList<>();
		for (JSONObject c : comments(Server.get().store(), otype, oid)) {
			out.add(c.getString("uid") + ":" + c.getString("content"));
		}
		return out;
	}

	/** Test hook: a comment the user wrote, as text fields, or null. */
	public static Map<String, String> comment(String uid, String content) {
		for (JSONObject c : Server.get().store().table(A, "comments")) {
			if (c.getString("uid").equals(uid) && c.getString("content").equals(content)) {
				Map<String, String> out = new HashMap<>();
				for (String k : c.keySet()) {
					out.put(k, c.getString(k));
				}
				return out;
			}
		}
		return null;
	}

	/** Test hook: whether the user likes the object. */
	public static boolean liked(String uid, int otype, String oid) {
		synchronized (Server.get()) {
			Store st = Server.get().store();
			return liked(st, st.userById(uid), otype, oid);
		}
	}
}
