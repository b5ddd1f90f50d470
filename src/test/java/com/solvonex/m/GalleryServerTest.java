/*
 * Calls the gallery server's HTTP API directly, as the app does, and checks the rules its screens
 * depend on: likes, comments, albums, filters and dictionaries. call sends an optional form body
 * as a POST, reads the whole reply and parses it as JSON. session signs in a seed user and yields
 * a key and ticket fragment that is put in front of a form so the request acts as that user. Every
 * write reports status 0 when accepted and 1 when refused. The calls are chained so that later
 * reads see earlier writes.
 */
package com.solvonex.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvonex.AppRunner;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the gallery, album and case screens rest on, asked of the server as the app asks. */
@RunWith(AppRunner.class)
public class GalleryServerTest {
	static final String API = "http://api.m.homeapp.example/api/";

	static JSONObject call(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Writing a body turns the request into a POST; with a null form the connection is simply
		// read as a GET.
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			// Reads in 8 KB chunks until read reports no more bytes. The reply is decoded as UTF-8
			// only once it is complete, so a multibyte character split across two chunks stays
			// whole.
			for (int n; (n = in.read(buf)) > 0;) {
				b.write(buf, 0, n);
			}
		}
		return JSON.parseObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
	}

	/** z_key=..&z_ticket=.. of a seed user */
	static String session(String mobile, String password) throws Exception {
		// The login endpoint lies outside API, so its URL is spelled out in full.
		JSONObject d = call("http://m.homeapp.example/api/user_login", "account=" + mobile + "&passwd=" + password).getJSONObject("data");
		// The result is a query fragment that callers place first in a form and join to the rest
		// with &.
		return "z_key=" + d.getString("z_key") + "&z_ticket=" + d.getString("z_ticket");
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	static JSONObject folder(String cuid, String id) throws Exception {
		// Only the first page of 20 folders is searched, and null is returned when the id is not
		// on it. The listing is built for the viewer cuid, so per-viewer fields such as canLike
		// differ by cuid.
		JSONArray list = call(API + "collect_list?page=1&size=20&cuid=" + cuid, null).getJSONObject("data").getJSONArray("folder_list");
		for (int i = 0; i < list.size(); i++) {
			if (id.equals(list.getJSONObject(i).getString("folder_id"))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void likesCountOncePerUserAndShowPerViewer() throws Exception {
		// canLike is worked out per viewer: user 2 sees false for folder 501 while user 3 sees
		// true.
		assertEquals("false", folder("2", "501").getString("canLike"));
		assertEquals("true", folder("3", "501").getString("canLike"));
		assertEquals("12", folder("3", "501").getString("like_num"));
		// Without a session the like is refused and the count is unchanged.
		assertEquals(1, call(API + "add_like", "otype=3&oid=501").getIntValue("status"));

		String me = session("13800000003", "home2015");
		assertEquals(0, call(API + "add_like", me + "&otype=3&oid=501").getIntValue("status"));
		// A second like by the same user is refused, so like_num moves from 12 to 13 only once.
		assertEquals(1, call(API + "add_like", me + "&otype=3&oid=501").getIntValue("status"));
		assertEquals("13", folder("3", "501").getString("like_num"));
		assertEquals("false", folder("3", "501").getString("canLike"));
		assertEquals(0, call(API + "cancel_like", me + "&otype=3&oid=501").getIntValue("status"));
		// The second cancel is refused too, and the count returns to 12.
		assertEquals(1, call(API + "cancel_like", me + "&otype=3&oid=501").getIntValue("status"));
		assertEquals("12", folder("3", "501").getString("like_num"));

		// images: the wall's canLike for cuid, the album's like_num
		assertEquals(0, call(API + "add_like", me + "&otype=1&oid=9001").getIntValue("status"));
		JSONObject wall = call(API + "idea_list?tids=&page=1&size=30&cuid=3", null).getJSONObject("data");
		assertEquals("false", wall.getJSONArray("pic_list").getJSONObject(0).getString("canLike"));
		assertEquals("true", wall.getJSONArray("pic_list").getJSONObject(1).getString("canLike"));
		JSONObject view = call(API + "collect_view?folder_id=501&page=1&size=20", null).getJSONObject("data");
		// Inside album 501 the same picture then reports like_num 1.
		assertEquals("1", view.getJSONArray("pic_list").getJSONObject(0).getString("like_num"));
		// opening an album counts a view
		assertEquals("87", call(API + "collect_detail?folder_id=501", null).getJSONObject("data").getJSONObject("folder_data").getString("viewCount"));
	}

	@Test
	public void commentsAndAlbumsAreTheirOwnersToChange() throws Exception {
		String me = session("13800000003", "home2015");
		// Without a session the comment is refused.
		assertEquals(1, call(API + "add_comment", "otype=1&oid=501&content=x").getIntValue("status"));
		// + decodes to a space, so a blank comment is refused as well.
		assertEquals(1, call(API + "add_comment", me + "&otype=1&oid=501&content=+").getIntValue("status"));
		// User 3's delete of comment 802 is refused and that of 801 accepted. Afterwards folder
		// 501 reports one comment, both in the list total and in cmt_num.
		assertEquals(1, call(API + "del_comment", me + "&cmt_id=802").getIntValue("status"));
		assertEquals(0, call(API + "del_comment", me + "&cmt_id=801").getIntValue("status"));
		JSONObject list = call(API + "comment/comment_list?otype=1&oid=501&size=5", null).getJSONObject("data");
		assertEquals(1, list.getIntValue("total"));
		assertEquals("1", folder("3", "501").getString("cmt_num"));
		// any otype: the old item folders use 3
		assertEquals(0, call(API + "add_comment", me + "&otype=3&oid=77&content=" + enc("好物")).getIntValue("status"));
		assertEquals(1, call(API + "comment/comment_list?otype=3&oid=77&size=10&page=1", null).getJSONObject("data").getIntValue("total"));

		// Of these four saves only the last one is accepted: into folder 505, with a description.
		assertEquals(1, call(API + "add_collect", me + "&folder_id=501&img_id=9101&desc=").getIntValue("status"));
		assertEquals(1, call(API + "add_collect", me + "&folder_id=505&img_id=9108&desc=").getIntValue("status"));
		assertEquals(1, call(API + "add_collect", me + "&folder_id=505&img_id=1&desc=").getIntValue("status"));
		assertEquals(0, call(API + "add_collect", me + "&folder_id=505&img_id=9001&desc=" + enc("同款灯")).getIntValue("status"));
		// A folder name of + is a space, so creating the folder is refused.
		assertEquals(1, call(API + "add_collect_folder", me + "&folder_name=+&folder_desc=").getIntValue("status"));
		JSONObject mine = call(API + "user_collect_folder?page=1&uid=3", null).getJSONObject("data");
		assertEquals(1, mine.getIntValue("total"));
		// Folder 505 now holds 3 pictures, and the accepted one appears third in its view with its
		// description kept.
		assertEquals("3", mine.getJSONArray("folder_list").getJSONObject(0).getString("img_num"));
		JSONObject added = call(API + "collect_view?folder_id=505&page=1&size=20", null).getJSONObject("data").getJSONArray("pic_list").getJSONObject(2);
		assertEquals("同款灯", added.getString("description"));
	}

	@Test
	public void filtersAndDictionaries() throws Exception {
		// tag ids of different dimensions all apply; empty items are ignored
		assertEquals("4", call(API + "idea_list?tids=1,,21,&page=1&size=30&cuid=", null).getJSONObject("data").getString("total"));
		// Page 2 of 30 holds 13 pictures, so the whole wall has 43, the same total the viewer
		// counts against.
		assertEquals("13", call(API + "idea_list?tids=&page=2&size=30&cuid=", null).getJSONObject("data").getJSONArray("pic_list").size() + "");
		// Tags 1 and 51 applied together leave only folder 504.
		JSONArray folders = call(API + "collect_list?page=1&size=20&tids=1,51&cuid=", null).getJSONObject("data").getJSONArray("folder_list");
		assertEquals(1, folders.size());
		assertEquals("504", folders.getJSONObject(0).getString("folder_id"));
		// With house_type 2 and style 2, and area left empty, exactly one case matches.
		assertEquals(1, call(API + "case_list?p=1&house_type=2&area=&style=2", null).getJSONObject("data").getIntValue("total"));

		// a dictionary comes whole when the app's version differs, and without data when it is current
		for (String d : new String[] { "case_dict", "base/collect_filter_data", "base/idea_filter_data" }) {
			assertTrue(call(API + d + "?version=", null).getJSONObject("data").containsKey("data"));
			assertFalse(call(API + d + "?version=1", null).getJSONObject("data").containsKey("data"));
		}
		// An empty version returns the full idea filter dictionary, which has four entries.
		assertEquals(4, call(API + "base/idea_filter_data?version=", null).getJSONObject("data").getJSONArray("data").size());
	}
}
