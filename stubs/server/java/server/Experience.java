package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Experiences (m.exp.homeapp.example): tags, experiences by tag, details, useful/useless votes,
 * collections, comments with replies, the complaint board, the user's own experiences and the
 * HTML page of one experience. Seed content: data/experience.json.
 */
public final class Experience {
	private static final Pattern UPLOADED = Pattern.compile("([0-9a-f]{32})\\.(\\w+)$");
	private static final int MAX_TEXT = 300;
	private static final int MAX_TITLE = 30;

	static void install(Server s) {
		final Store st = s.store();
		final JSONObject seed = st.seed("experience");
		final JSONObject tags = seed.getJSONObject("tags");
		final int size = seed.getIntValue("page_size");

		// E1: the space and function tags (the channel's tabs and the upload form's choices).
		s.route("exp", "/tag/gettag", r -> Server.ndata(tags));

		// E2: the experiences of one tag, newest first.
		s.route("exp", "/solu/list", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject e : st.table("experience", "experiences")) {
				if (r.str("tid").equals(e.getString("tag_space")) || r.str("tid").equals(e.getString("tag_func"))) {
					found.add(e);
				}
			}
			return Server.ndata(page(st, found, Math.max(1, r.num("page", 1)), size, r.user()));
		});

		// E3: one experience with the user's own vote and collection.
		s.route("exp", "/solu/info", r -> {
			JSONObject e = st.find("experience", "experiences", "so_id", r.str("so_id"));
			return e == null ? Server.errno(404, "经验不存在") : Server.ndata(info(st, e, r.user()));
		});

		// E4: creates an experience, or updates the user's own one when so_id is given.
		s.route("exp", "/solu/save", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.errno(401, "请先登录");
			}
			String title = r.str("title").trim();
			if (title.isEmpty() || title.length() > MAX_TITLE) {
				return Server.errno(1, "标题不可为空，且不超过30个字");
			}
			if (tag(tags.getJSONArray("space"), r.str("tag_space")) == null) {
				return Server.errno(1, "请选择空间标签");
			}
			if (tag(tags.getJSONArray("func"), r.str("tag_func")) == null) {
				return Server.errno(1, "请选择功能标签");
			}
			if (r.str("content").trim().isEmpty()) {
				return Server.errno(1, "请输入推荐理由");
			}
			// Only pictures already on the server count.
			JSONArray photos = new JSONArray();
			for (String p : r.str("photo").split(";")) {
				p = p.trim();
				if (p.startsWith("http://") || p.startsWith("https://")) {
					photos.add(photo(p));
				}
			}
			if (photos.isEmpty()) {
				return Server.errno(1, "请添加图片");
			}
			List<JSONObject> all = st.table("experience", "experiences");
			JSONObject e;
			if (r.str("so_id").isEmpty()) {
				e = new JSONObject(true);
				e.put("so_id", st.newId());
				e.put("uid", u.getString("uid"));
				e.put("useful", 0);
				e.put("useless", 0);
				e.put("collection_count", 0);
				e.put("add_time", now("yyyy-MM-dd HH:mm:ss"));
				all.add(0, e);
			} else {
				e = st.find("experience", "experiences", "so_id", r.str("so_id"));
				if (e == null || !u.getString("uid").equals(e.getString("uid"))) {
					return Server.errno(403, "只能编辑自己的经验");
				}
			}
			e.put("title", title);
			e.put("tag_space", r.str("tag_space"));
			e.put("tag_func", r.str("tag_func"));
			e.put("tag_custom", r.str("custom_tag"));
			e.put("content", r.str("content"));
			e.put("photo", photos);
			JSONObject o = Server.errno(0, "");
			o.put("count", String.valueOf(mine(st, u.getString("uid")).size()));
			o.put("so_id", e.getString("so_id"));
			return o;
		});

		// E5: the user's own experiences, or another user's when uid is given.
		s.route("exp", "/solu/mylist", r -> {
			String uid = r.str("uid");
			if (uid.isEmpty()) {
				JSONObject u = r.user();
				if (u == null) {
					return Server.errno(401, "请先登录");
				}
				uid = u.getString("uid");
			}
			return Server.ndata(page(st, mine(st, uid), Math.max(1, r.num("page", 1)), size, r.user()));
		});

		// E6: deletes one of the user's own experiences.
		s.route("exp", "/solu/del", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.errno(401, "请先登录");
			}
			JSONObject e = st.find("experience", "experiences", "so_id", r.str("so_id"));
			if (e == null || !u.getString("uid").equals(e.getString("uid"))) {
				return Server.errno(403, "只能删除自己的经验");
			}
			st.table("experience", "experiences").remove(e);
			return Server.errno(0, "");
		});

		// E7, E8: collect and un-collect.
		s.route("exp", "/coll/docoll", r -> collect(st, r, true));
		s.route("exp", "/coll/uncoll", r -> collect(st, r, false));

		// E9: the user's collected experiences, last collected first.
		s.route("exp", "/coll/mycolls", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.errno(401, "请先登录");
			}
			List<JSONObject> found = new ArrayList<>();
			List<JSONObject> colls = st.table("experience", "collections");
			for (int i = colls.size() - 1; i >= 0; i--) {
				JSONObject c = colls.get(i);
				JSONObject e = st.find("experience", "experiences", "so_id", c.getString("so_id"));
				if (e != null && u.getString("uid").equals(c.getString("uid"))) {
					found.add(e);
				}
			}
			return Server.ndata(page(st, found, Math.max(1, r.num("page", 1)), Math.max(1, r.num("size", size)), u));
		});

		// E10, E11: one vote per user; voting the other way moves it.
		s.route("exp", "/useful/yes", r -> vote(st, r, "yes"));
		s.route("exp", "/useful/no", r -> vote(st, r, "no"));

		// E12-E14: the comments of an experience.
		s.route("exp", "/comment/list", r -> comments(st, "comments", r.str("oid"), r));
		s.route("exp", "/comment/add", r -> {
			if (st.find("experience", "experiences", "so_id", r.str("oid")) == null) {
				return Server.errno(404, "经验不存在");
			}
			return add(st, "comments", r.str("oid"), r);
		});
		s.route("exp", "/comment/del", r -> delete(st, "comments", r));

		// E15-E17: the complaint board, one feed for everybody.
		s.route("exp", "/complaint/list", r -> comments(st, "complaints", null, r));
		s.route("exp", "/complaint/add", r -> add(st, "complaints", null, r));
		s.route("exp", "/complaint/del", r -> delete(st, "complaints", r));

		// The page ExperienceDetailsActivity shows; changeCollectedNum(n) updates its collection count.
		s.route("exp", "/wap/info", r -> new Server.Reply("text/html; charset=utf-8", page(st, r.str("so_id")).getBytes(StandardCharsets.UTF_8)));
	}

	/** A page of experiences as NExperienceEntity reads it: {count, current_page, total_page, size, list}. */
	private static JSONObject page(Store st, List<JSONObject> all, int page, int size, JSONObject user) {
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			list.add(info(st, all.get(i), user));
		}
		JSONObject data = new JSONObject(true);
		data.put("count", all.size());
		data.put("current_page", page);
		data.put("total_page", (all.size() + size - 1) / size);
		data.put("size", size);
		data.put("list", list);
		return data;
	}

	/** An experience as ExperienceInfo reads it, with the flags of the user who asks (or none). */
	private static JSONObject info(Store st, JSONObject e, JSONObject user) {
		JSONObject tags = st.seed("experience").getJSONObject("tags");
		String uid = user == null ? null : user.getString("uid");
		JSONObject o = new JSONObject(true);
		o.put("so_id", e.getString("so_id"));
		o.put("title", e.getString("title"));
		o.put("tag_space", tag(tags.getJSONArray("space"), e.getString("tag_space")));
		o.put("tag_func", tag(tags.getJSONArray("func"), e.getString("tag_func")));
		o.put("tag_custom", e.getString("tag_custom"));
		JSONObject text = new JSONObject(true);
		text.put("type", "text");
		text.put("data", e.getString("content"));
		text.put("thumb_img", "");
		text.put("big_img", "");
		JSONArray content = new JSONArray();
		content.add(text);
		o.put("content", content);
		o.put("photo", e.getJSONArray("photo"));
		o.put("comment", live(st, "comments", e.getString("so_id")).size());
		o.put("useful", e.getIntValue("useful"));
		o.put("useless", e.getIntValue("useless"));
		String vote = null;
		for (JSONObject v : st.table("experience", "votes")) {
			if (v.getString("uid").equals(uid) && v.getString("so_id").equals(e.getString("so_id"))) {
				vote = v.getString("vote");
			}
		}
		o.put("is_attitude", vote != null);
		o.put("is_useful", "yes".equals(vote) ? 1 : 0);
		o.put("is_useless", "no".equals(vote) ? 1 : 0);
		o.put("is_collected", collection(st, uid, e.getString("so_id")) != null);
		o.put("collection_count", e.getIntValue("collection_count"));
		o.put("author", userInfo(st, e.getString("uid")));
		o.put("add_time", e.getString("add_time"));
		return o;
	}

	/** The experiences a user wrote, newest first. */
	private static List<JSONObject> mine(Store st, String uid) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject e : st.table("experience", "experiences")) {
			if (uid.equals(e.getString("uid"))) {
				found.add(e);
			}
		}
		return found;
	}

	/** The tag of a list with that tid, as TidName reads it, or null. */
	private static JSONObject tag(JSONArray list, String tid) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getString("tid").equals(tid)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** One picture: an uploaded one gets its thumbnail from the image host, any other is its own. */
	private static JSONObject photo(String url) {
		JSONObject p = new JSONObject(true);
		p.put("big_img", url);
		Matcher m = UPLOADED.matcher(url);
		String md5 = m.find() ? m.group(1) : null;
		p.put("thumb_img", md5 == null ? url
				: Server.IMAGES + "/static/images/thb2/180x210/" + md5.substring(0, 2) + "/" + md5 + "." + m.group(2));
		return p;
	}

	private static JSONObject collection(Store st, String uid, String soId) {
		for (JSONObject c : st.table("experience", "collections")) {
			if (c.getString("uid").equals(uid) && c.getString("so_id").equals(soId)) {
				return c;
			}
		}
		return null;
	}

	private static Object collect(Store st, Req r, boolean on) {
		JSONObject u = r.user();
		if (u == null) {
			return Server.errno(401, "请先登录");
		}
		JSONObject e = st.find("experience", "experiences", "so_id", r.str("oid"));
		if (!"exper".equals(r.str("type")) || e == null) {
			return Server.errno(404, "经验不存在");
		}
		JSONObject c = collection(st, u.getString("uid"), e.getString("so_id"));
		if (on && c == null) {
			c = new JSONObject(true);
			c.put("uid", u.getString("uid"));
			c.put("so_id", e.getString("so_id"));
			st.table("experience", "collections").add(c);
			e.put("collection_count", e.getIntValue("collection_count") + 1);
		} else if (!on && c != null) {
			st.table("experience", "collections").remove(c);
			e.put("collection_count", Math.max(0, e.getIntValue("collection_count") - 1));
		}
		return Server.errno(0, "");
	}

	private static Object vote(Store st, Req r, String how) {
		JSONObject u = r.user();
		if (u == null) {
			return Server.errno(401, "请先登录");
		}
		JSONObject e = st.find("experience", "experiences", "so_id", r.str("oid"));
		if (e == null) {
			return Server.errno(404, "经验不存在");
		}
		JSONObject v = null;
		for (JSONObject x : st.table("experience", "votes")) {
			if (x.getString("uid").equals(u.getString("uid")) && x.getString("so_id").equals(e.getString("so_id"))) {
				v = x;
			}
		}
		if (v == null) {
			v = new JSONObject(true);
			v.put("uid", u.getString("uid"));
			v.put("so_id", e.getString("so_id"));
			st.table("experience", "votes").add(v);
		} else if (how.equals(v.getString("vote"))) {
			return Server.errno(0, "");
		} else {
			count(e, "yes".equals(v.getString("vote")) ? "useful" : "useless", -1);
		}
		v.put("vote", how);
		count(e, "yes".equals(how) ? "useful" : "useless", 1);
		return Server.errno(0, "");
	}

	private static void count(JSONObject e, String key, int by) {
		e.put(key, Math.max(0, e.getIntValue(key) + by));
	}

	/** The comments of an experience (oid) or the complaints (oid null) that are not deleted, newest first. */
	private static List<JSONObject> live(Store st, String table, String oid) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : st.table("experience", table)) {
			if (!c.getBooleanValue("deleted") && (oid == null || oid.equals(c.getString("oid")))) {
				found.add(c);
			}
		}
		found.sort((a, b) -> Long.compare(b.getLongValue("_id"), a.getLongValue("_id")));
		return found;
	}

	/** A page of comments after max_id (the _id of the last one shown): {count, have_next, list}. */
	private static Object comments(Store st, String table, String oid, Req r) {
		List<JSONObject> all = live(st, table, oid);
		long after = r.str("max_id").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.str("max_id").trim());
		int size = Math.max(1, r.num("size", 10));
		JSONArray list = new JSONArray();
		int rest = 0;
		for (JSONObject c : all) {
			if (c.getLongValue("_id") < after) {
				if (list.size() < size) {
					list.add(comment(st, table, c));
				} else {
					rest++;
				}
			}
		}
		JSONObject data = new JSONObject(true);
		data.put("count", all.size());
		data.put("have_next", rest > 0);
		data.put("list", list);
		return Server.ndata(data);
	}

	/** A comment as NCommentListInfo reads it; to_user is filled only for a reply. */
	private static JSONObject comment(Store st, String table, JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("_id", c.getString("_id"));
		o.put("oid", c.getString("oid") == null ? "" : c.getString("oid"));
		o.put("fuid", st.userById(c.getString("uid")).getString("cuid"));
		o.put("content", c.getString("content"));
		o.put("in_time", c.getString("in_time"));
		o.put("from_user", userInfo(st, c.getString("uid")));
		JSONObject parent = c.getString("parent").isEmpty() ? null : st.find("experience", table, "_id", c.getString("parent"));
		if (parent == null) {
			o.put("to_content", "");
			o.put("to_content_is_del", 0);
			o.put("to_user", new JSONObject());
		} else {
			o.put("to_content", parent.getString("content"));
			o.put("to_content_is_del", parent.getBooleanValue("deleted") ? 1 : 0);
			o.put("to_user", userInfo(st, parent.getString("uid")));
		}
		return o;
	}

	/** Adds a comment or complaint (or a reply when parent names one); trans = md5 of its first character. */
	private static Object add(Store st, String table, String oid, Req r) {
		JSONObject u = r.user();
		if (u == null) {
			return Server.errno(401, "请先登录");
		}
		String text = r.str("content");
		if (text.trim().isEmpty() || text.length() > MAX_TEXT) {
			return Server.errno(1, "内容不可为空，且不超过300字");
		}
		if (!Md5.hex(text.substring(0, 1)).equals(r.str("trans"))) {
			return Server.errno(2, "校验失败");
		}
		String parent = r.str("parent").trim();
		if (!parent.isEmpty()) {
			JSONObject p = st.find("experience", table, "_id", parent);
			if (p == null || p.getBooleanValue("deleted") || (oid != null && !oid.equals(p.getString("oid")))) {
				return Server.errno(404, "原评论已被删除");
			}
		}
		JSONObject c = new JSONObject(true);
		c.put("_id", st.newId());
		if (oid != null) {
			c.put("oid", oid);
		}
		c.put("uid", u.getString("uid"));
		c.put("content", text);
		c.put("parent", parent);
		c.put("deleted", false);
		c.put("in_time", now("yyyy-MM-dd HH:mm"));
		st.table("experience", table).add(c);
		return Server.errno(0, "");
	}

	/** Deletes one's own comment or complaint; replies to it then show it as deleted. */
	private static Object delete(Store st, String table, Req r) {
		JSONObject u = r.user();
		if (u == null) {
			return Server.errno(401, "请先登录");
		}
		JSONObject c = st.find("experience", table, "_id", r.str("_id").trim());
		if (c == null || c.getBooleanValue("deleted") || !u.getString("uid").equals(c.getString("uid"))) {
			return Server.errno(403, "只能删除自己的评论");
		}
		c.put("deleted", true);
		return Server.errno(0, "");
	}

	/** A user as CommentUser reads it. */
	private static JSONObject userInfo(Store st, String uid) {
		JSONObject u = st.userById(uid);
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "uid", "rid", "nick", "gender", "city", "deco_state", "avatar", "user_sign", "like_tags",
				"freshuser", "share_status", "mail" }) {
			o.put(k, u == null ? "" : u.getString(k));
		}
		return o;
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** The experience's HTML page: title, tags, author, text, pictures and counts. */
	private static String page(Store st, String soId) {
		JSONObject e = st.find("experience", "experiences", "so_id", soId);
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
		if (e == null) {
			return h.append("<title>经验</title></head><body><p>该经验已被删除</p></body></html>").toString();
		}
		JSONObject o = info(st, e, null);
		h.append("<title>").append(html(o.getString("title"))).append("</title><style>")
				.append("body{margin:0;padding:12px;font-size:15px;color:#333;background:#fff}h1{font-size:20px}")
				.append(".tags span{display:inline-block;margin:0 6px 6px 0;padding:2px 8px;border:1px solid #2bb673;color:#2bb673;border-radius:10px;font-size:12px}")
				.append(".author{color:#999;font-size:13px}img{width:100%;margin:8px 0}.counts{color:#999;font-size:13px}")
				.append("</style></head><body><h1>").append(html(o.getString("title"))).append("</h1><p class=\"tags\">");
		List<String> names = new ArrayList<>();
		names.add(o.getJSONObject("tag_space").getString("name"));
		names.add(o.getJSONObject("tag_func").getString("name"));
		for (String c : o.getString("tag_custom").split(",")) {
			if (!c.trim().isEmpty()) {
				names.add(c.trim());
			}
		}
		for (String n : names) {
			h.append("<span>").append(html(n)).append("</span>");
		}
		h.append("</p><p class=\"author\">").append(html(o.getJSONObject("author").getString("nick"))).append(" · ")
				.append(html(o.getString("add_time"))).append("</p><p>").append(html(e.getString("content"))).append("</p>");
		JSONArray photos = o.getJSONArray("photo");
		for (int i = 0; i < photos.size(); i++) {
			h.append("<img src=\"").append(html(photos.getJSONObject(i).getString("big_img"))).append("\">");
		}
		h.append("<p class=\"counts\">好用 ").append(o.getIntValue("useful")).append(" · 不好用 ").append(o.getIntValue("useless"))
				.append(" · 收藏 <span id=\"collected\">").append(o.getIntValue("collection_count")).append("</span></p>")
				.append("<script>function changeCollectedNum(n){document.getElementById('collected').innerHTML=n;}</script>")
				.append("</body></html>");
		return h.toString();
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Test hook: the rows of one of the area's tables (experiences, votes, collections, comments, complaints). */
	public static List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (JSONObject o : Server.get().store().table("experience", table)) {
			Map<String, Object> m = new HashMap<>();
			for (Iterator<Map.Entry<String, Object>> it = o.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Object> en = it.next();
				m.put(en.getKey(), en.getValue() instanceof JSONArray ? en.getValue().toString() : en.getValue());
			}
			out.add(m);
		}
		return out;
	}

	/** Test hook: one experience as the given user (uid, or null) reads it from solu/info, as JSON text. */
	public static String info(String soId, String uid) {
		Store st = Server.get().store();
		JSONObject e = st.find("experience", "experiences", "so_id", soId);
		return e == null ? null : info(st, e, uid == null ? null : st.userById(uid)).toJSONString();
	}
}
