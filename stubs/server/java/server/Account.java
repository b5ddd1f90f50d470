package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Accounts (m.homeapp.example): users and their z_key/z_ticket sessions. Users: data/users.json.
 */
public final class Account {

	static void install(Server s) {
		Store st = s.store();

		// Password login: account (mobile) and passwd.
		s.route("m", "/api/user_login", r -> {
			JSONObject u = st.find("users", "users", "mobile", r.str("account"));
			if (u == null || !Md5.hex(r.str("passwd")).equals(u.getString("passwd_md5"))) {
				return Server.ok(1, "账号或密码错误");
			}
			return loggedIn(st, u);
		});
	}

	/** UserInfoEntity of a new session: {status:0, data:{z_key, z_ticket, cuid, originUrl, user_info}}. */
	static JSONObject loggedIn(Store st, JSONObject u) {
		String[] session = st.login(u);
		JSONObject data = new JSONObject(true);
		data.put("z_key", session[0]);
		data.put("z_ticket", session[1]);
		data.put("cuid", u.getString("cuid"));
		data.put("originUrl", "");
		data.put("user_info", userInfo(u));
		return Server.data(data);
	}

	/** A user as the app's UserInfo reads it (no password). */
	static JSONObject userInfo(JSONObject u) {
		JSONObject o = new JSONObject(true);
		o.putAll(u);
		o.remove("passwd_md5");
		return o;
	}
}
