package server;

import com.alibaba.fastjson.JSONObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** One request: its API (canonical host), path, parameters (query and form), cookie session and parts. */
public final class Req {
	public final String method;
	public final String host;
	public final String api;
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<>();
	/** multipart file parts by field name */
	public final Map<String, byte[]> files = new HashMap<>();
	/** headers to add to the reply (the session cookie) */
	final Map<String, String> replyHeaders = new HashMap<>();
	private final String cookieHeader;
	private String sid;

	/** uri as the request line gave it: the app concatenates queries by hand, unencoded (raw JSON, raw UTF-8). */
	Req(String method, String h, String uri, String type, String cookies, byte[] body) {
		this.method = method;
		host = h == null ? "" : h.replaceAll(":\\d+$", "");
		api = Server.HOSTS.getOrDefault(host, host);
		cookieHeader = cookies;
		uri = new String(uri.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		int q = uri.indexOf('?');
		// Some URLs of the app hold a double slash.
		path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/{2,}", "/");
		if (q >= 0) {
			parse(uri.substring(q + 1));
		}
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (body.length > 0) {
			parse(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parse(String s) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = decode(i < 0 ? kv : kv.substring(0, i)).trim();
			params.put(k, i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				files.put(name.group(1), bytes);
			} else {
				params.put(name.group(1).trim(), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			o.write(b, 0, n);
		}
		return o.toByteArray();
	}

	/** A parameter, or "" when absent. */
	public String str(String k) {
		String v = params.get(k);
		return v == null ? "" : v;
	}

	public int num(String k, int def) {
		try {
			return Integer.parseInt(str(k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The user that z_key/z_ticket name, or null. */
	public JSONObject user() {
		return Server.get().store().session(str("z_key"), str("z_ticket"));
	}

	/** The cookie session of this client (created on first use; SMS codes and captchas live here). */
	public Map<String, Object> session() {
		if (sid == null) {
			if (cookieHeader != null) {
				for (String c : cookieHeader.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("SID")) {
						sid = kv[1];
					}
				}
			}
			if (sid == null || !Server.get().store().cookies.containsKey(sid)) {
				sid = UUID.randomUUID().toString();
				replyHeaders.put("Set-Cookie", "SID=" + sid + "; Path=/");
			}
		}
		return Server.get().store().cookies.computeIfAbsent(sid, k -> new HashMap<String, Object>());
	}
}
