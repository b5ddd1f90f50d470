package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server's state: the seed content of the data files (stubs/server/data, one per area), the
 * users and their z_key/z_ticket sessions, cookie sessions, uploads and the tables the areas keep.
 */
public final class Store {
	private final Map<String, JSONObject> seeds = new HashMap<>();
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	/** z_key -> uid */
	private final Map<String, String> sessions = new HashMap<>();
	final Map<String, Map<String, Object>> cookies = new HashMap<>();
	/** uploaded files by md5 */
	public final Map<String, byte[]> uploads = new HashMap<>();
	private final AtomicInteger ids = new AtomicInteger(100000);

	/** The seed data of one area (data/&lt;name&gt;.json), loaded once per reset. */
	public JSONObject seed(String name) {
		JSONObject o = seeds.get(name);
		if (o == null) {
			try (InputStream in = Store.class.getResourceAsStream("/server/" + name + ".json")) {
				if (in == null) {
					throw new IllegalStateException("no data file " + name + ".json");
				}
				o = JSON.parseObject(new String(Req.read(in), StandardCharsets.UTF_8), Feature.OrderedField);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			seeds.put(name, o);
		}
		return o;
	}

	/** A mutable table of records; seeded from seed(area).getJSONArray(key) when first used. */
	public List<JSONObject> table(String area, String key) {
		List<JSONObject> t = tables.get(area + "/" + key);
		if (t == null) {
			t = new ArrayList<>();
			JSONArray a = seed(area).getJSONArray(key);
			if (a != null) {
				for (int i = 0; i < a.size(); i++) {
					t.add(a.getJSONObject(i));
				}
			}
			tables.put(area + "/" + key, t);
		}
		return t;
	}

	/** The first record of a table whose field equals the value, or null. */
	public JSONObject find(String area, String key, String field, Object value) {
		for (JSONObject o : table(area, key)) {
			if (String.valueOf(value).equals(o.getString(field))) {
				return o;
			}
		}
		return null;
	}

	/** A new id for a record the app creates. */
	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** The users (data/users.json). */
	public List<JSONObject> users() {
		return table("users", "users");
	}

	public JSONObject userById(String uid) {
		return find("users", "users", "uid", uid);
	}

	/** Starts a session for the user and returns {z_key, z_ticket}. */
	public String[] login(JSONObject user) {
		String key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(key, user.getString("uid"));
		return new String[] { key, Md5.hex(key + user.getString("uid")) };
	}

	/** The user of a z_key/z_ticket pair, or null. */
	public JSONObject session(String key, String ticket) {
		String uid = sessions.get(key);
		if (uid == null || !Md5.hex(key + uid).equals(ticket)) {
			return null;
		}
		return userById(uid);
	}
}
