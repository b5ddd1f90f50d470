/*
 * Registers the account handlers on the server: each route lambda reads request fields through
 * Req, changes rows of the users seed held in Store, and answers with a Server.ok status and
 * message or a Server.data body. The code-checked routes need an order of calls: send_code puts
 * the mobile and a six-digit code (100000 to 999999) in the client's cookie session, and codeOk
 * later compares the pin, plus the mobile when one is named. Only a successful register,
 * mobile_login, bind_mobile or findPassword removes the code, so a passing checkCode leaves it
 * usable for the next step. Routes that need a signed-in user answer status 2 when Req finds none.
 * newUser always stores an empty passwd_md5, which counts as no password, so users made by a
 * platform login pass checkPassword and resetPassword without an old one. Every login goes through
 * loggedIn, which takes a new key pair from Store and returns the user without passwd_md5, and the
 * public static hooks read the same Store through Server.get().
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Accounts (m.homeapp.example, and the platform login on api.m.homeapp.example): users and their
 * z_key/z_ticket sessions, SMS codes in the cookie session, passwords (kept as md5), profile edits,
 * bound phones and third-party links. Users and the terms page: data/users.json.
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

		// M1: 0 = the mobile belongs to a user, 1 = free.
		s.route("m", "/api/checkMobile", r -> {
			if (byMobile(st, r.str("mobile")) != null) {
				return Server.ok(0, "该手机号已被其他账号使用，确定后将解除它与原账号的绑定");
			}
			return Server.ok(1, "该手机号未注册");
		});

		// M2: a new code for the mobile, kept in this client's cookie session. There is no SMS:
		// the code is logged and put in msg.
		s.route("m", "/api/send_code", r -> {
			String mobile = r.str("mobile");
			if (!mobile.matches("1[3-9]\\d{9}")) {
				return Server.ok(1, "手机号输入错误");
			}
			String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
			Map<String, Object> session = r.session();
			session.put("mobile", mobile);
			session.put("code", code);
			JSONObject sms = new JSONObject(true);
			sms.put("mobile", mobile);
			sms.put("code", code);
			st.table("users", "sms").add(sms);
			System.out.println("[server] SMS code for " + mobile + ": " + code);
			return Server.ok(0, "验证码已发送：" + code);
		});

		// M3: only the code is sent; it is checked against the session.
		s.route("m", "/api/checkCode", r -> {
			if (!codeOk(r, null, r.str("pin"))) {
				return Server.ok(1, "验证码错误");
			}
			return Server.ok(0, "");
		});

		// M4: a new user with the verified mobile and a password.
		s.route("m", "/api/register", r -> {
			String mobile = r.str("account");
			String passwd = r.str("passwd");
			if (byMobile(st, mobile) != null) {
				return Server.ok(1, "该手机号已被注册");
			} else if (!codeOk(r, mobile, r.str("pin"))) {
				return Server.ok(1, "验证码错误");
			} else if (!lengthOk(passwd)) {
				return Server.ok(1, "密码应该是6~16位");
			}
			r.session().remove("code");
			JSONObject u = newUser(st, mobile, "用户" + mobile.substring(mobile.length() - 4));
			u.put("passwd_md5", Md5.hex(passwd));
			return loggedIn(st, u);
		});

		// SMS-code login of a registered mobile.
		s.route("m", "/api/mobile_login", r -> {
			String mobile = r.str("mobile");
			if (!codeOk(r, mobile, r.str("pin"))) {
				return Server.ok(1, "验证码错误");
			}
			JSONObject u = byMobile(st, mobile);
			if (u == null) {
				return Server.ok(1, "该手机号未注册，请先注册");
			}
			r.session().remove("code");
			return loggedIn(st, u);
		});

		// M5: binds the verified mobile to the signed-in user, detaching it from another account
		// when set_unbind is 1; set_passwd 1 also sets the login password.
		s.route("m", "/api/bind_mobile", r -> {
			JSONObject u = r.user();
			String mobile = r.str("mobile");
			if (u == null) {
				return Server.ok(2, "请先登录");
			} else if (!codeOk(r, mobile, r.str("pin"))) {
				return Server.ok(1, "验证码错误");
			}
			JSONObject other = byMobile(st, mobile);
			if (other != null && other != u && !"1".equals(r.str("set_unbind"))) {
				return Server.ok(1, "该手机号已绑定其他账号");
			}
			if ("1".equals(r.str("set_passwd"))) {
				String bad = newPasswordFault(r.str("passwd1"), r.str("passwd2"));
				if (bad != null) {
					return Server.ok(1, bad);
				}
				u.put("passwd_md5", Md5.hex(r.str("passwd1")));
			}
			if (other != null && other != u) {
				other.put("mobile", "");
			}
			u.put("mobile", mobile);
			r.session().remove("code");
			return Server.ok(0, "绑定成功");
		});

		// M6: a new password for the mobile that received the code.
		s.route("m", "/api/findPassword", r -> {
			String mobile = r.str("account");
			JSONObject u = byMobile(st, mobile);
			if (u == null) {
				return Server.ok(1, "手机号未注册");
			} else if (!codeOk(r, mobile, r.str("pin"))) {
				return Server.ok(1, "验证码错误");
			}
			String bad = newPasswordFault(r.str("passwd1"), r.str("passwd2"));
			if (bad != null) {
				return Server.ok(1, bad);
			}
			u.put("passwd_md5", Md5.hex(r.str("passwd1")));
			r.session().remove("code");
			return Server.ok(0, "密码已重置，请用新密码登录");
		});

		// M7: 0 = the user has a password, 1 = none yet (a platform login).
		s.route("m", "/api/passwordExist", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(2, "请先登录");
			}
			return hasPassword(u) ? Server.ok(0, "") : Server.ok(1, "");
		});

		// M8: the old password; a user without one passes.
		s.route("m", "/api/checkPassword", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(2, "请先登录");
			} else if (hasPassword(u) && !Md5.hex(r.str("password")).equals(u.getString("passwd_md5"))) {
				return Server.ok(1, "原密码错误");
			}
			return Server.ok(0, "");
		});

		// M9: the old password (when there is one) and the new one twice.
		s.route("m", "/api/resetPassword", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(2, "请先登录");
			} else if (hasPassword(u) && !Md5.hex(r.str("password")).equals(u.getString("passwd_md5"))) {
				return Server.ok(1, "原密码错误");
			}
			String bad = newPasswordFault(r.str("passwd1"), r.str("passwd2"));
			if (bad != null) {
				return Server.ok(1, bad);
			}
			u.put("passwd_md5", Md5.hex(r.str("passwd1")));
			return Server.ok(0, "密码修改成功");
		});

		// M10: the signed-in user's profile.
		s.route("m", "/api/user_info", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(2, "请先登录");
			}
			return Server.data(userInfo(u));
		});

		// New nickname and/or avatar (an uploaded image's URL).
		s.route("m", "/api/reset_info", r -> {
			JSONObject u = r.user();
			if (u == null) {
				return Server.ok(2, "请先登录");
			} else if (!r.params.containsKey("nick") && !r.params.containsKey("avatar")) {
				return Server.ok(1, "没有要修改的资料");
			}
			String nick = r.str("nick").trim();
			if (r.params.containsKey("nick") && (nick.isEmpty() || nick.length() > 20)) {
				return Server.ok(1, "昵称应为1~20个字");
			}
			if (r.params.containsKey("nick")) {
				u.put("nick", nick);
			}
			if (r.params.containsKey("avatar")) {
				u.put("avatar", r.str("avatar"));
			}
			return Server.ok(0, "修改成功");
		});

		// A26 (https): a platform account (type 3 QQ, 4 Weibo, 8 WeChat) signs in; its first login
		// makes a user linked to it.
		s.route("api", "/api/login", r -> {
			String type = r.str("type");
			String account = r.str("account");
			String name = PLATFORMS.get(type);
			if (name == null || account.isEmpty() || r.str("token").isEmpty()) {
				return Server.ok(1, "授权失败");
			}
			List<JSONObject> links = st.table("users", "oauth");
			JSONObject u = null;
			for (JSONObject l : links) {
				if (type.equals(l.getString("type")) && account.equals(l.getString("account"))) {
					u = st.userById(l.getString("uid"));
				}
			}
			if (u == null) {
				u = newUser(st, "", name + "用户" + account.substring(Math.max(0, account.length() - 4)));
				JSONObject l = new JSONObject(true);
				l.put("type", type);
				l.put("account", account);
				l.put("uid", u.getString("uid"));
				links.add(l);
			}
			return loggedIn(st, u);
		});

		// The terms page that the register screen links to.
		s.route("m", "/user_rule", r -> {
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>用户使用条款</title></head><body>");
			JSONArray terms = st.seed("users").getJSONArray("terms");
			for (int i = 0; i < terms.size(); i++) {
				html.append("<p>").append(terms.getString(i)).append("</p>");
			}
			html.append("</body></html>");
			return new Server.Reply("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	private static final Map<String, String> PLATFORMS = new HashMap<>();
	static {
		PLATFORMS.put("3", "QQ");
		PLATFORMS.put("4", "微博");
		PLATFORMS.put("8", "微信");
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

	private static JSONObject byMobile(Store st, String mobile) {
		return mobile.isEmpty() ? null : st.find("users", "users", "mobile", mobile);
	}

	/** Whether pin is the code sent in this cookie session, to mobile when one is named. */
	private static boolean codeOk(Req r, String mobile, String pin) {
		Map<String, Object> session = r.session();
		Object code = session.get("code");
		return code != null && code.equals(pin) && (mobile == null || mobile.equals(session.get("mobile")));
	}

	private static boolean lengthOk(String passwd) {
		return passwd.length() >= 6 && passwd.length() <= 16;
	}

	/** What is wrong with a new password entered twice, or null. */
	private static String newPasswordFault(String passwd1, String passwd2) {
		if (!lengthOk(passwd1)) {
			return "密码应该是6~16位";
		} else if (!passwd1.equals(passwd2)) {
			return "两次输入的密码不一致";
		}
		return null;
	}

	private static boolean hasPassword(JSONObject u) {
		String md5 = u.getString("passwd_md5");
		return md5 != null && !md5.isEmpty();
	}

	/** A new user with a new uid, the fields a seed user has, no password. */
	static JSONObject newUser(Store st, String mobile, String nick) {
		String uid = st.newId();
		JSONObject u = new JSONObject(true);
		u.put("uid", uid);
		u.put("cuid", uid);
		u.put("rid", "1");
		u.put("mobile", mobile);
		u.put("passwd_md5", "");
		u.put("nick", nick);
		u.put("avatar", Server.IMAGES + "/static/images/pic/avatar" + uid + ".jpg");
		for (String k : new String[] { "gender", "city", "userArea", "role_name", "deco_state", "deco_state_desc", "user_sign",
				"home_wish", "mail", "like_tags", "custom_avatar", "custom_banner", "share_status" }) {
			u.put(k, "");
		}
		u.put("freshuser", "1");
		JSONObject city = new JSONObject(true);
		city.put("province", new JSONObject());
		city.put("area", new JSONObject());
		u.put("city_name", city);
		st.users().add(u);
		return u;
	}

	/** Test hook: the stored user whose field has the value, as text (null when there is none). */
	public static Map<String, String> user(String field, String value) {
		JSONObject u = Server.get().store().find("users", "users", field, value);
		if (u == null) {
			return null;
		}
		Map<String, String> m = new HashMap<>();
		for (String k : u.keySet()) {
			m.put(k, u.getString(k));
		}
		return m;
	}

	/** Test hook: the last SMS code sent to the mobile, or null. */
	public static String code(String mobile) {
		String code = null;
		for (JSONObject sms : Server.get().store().table("users", "sms")) {
			if (mobile.equals(sms.getString("mobile"))) {
				code = sms.getString("code");
			}
		}
		return code;
	}

	/** Test hook: the uid of the user linked to an account of platform type (3, 4, 8), or null. */
	public static String linked(String type) {
		for (JSONObject l : Server.get().store().table("users", "oauth")) {
			if (type.equals(l.getString("type"))) {
				return l.getString("uid");
			}
		}
		return null;
	}
}
