package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class Md5 {
	static String hex(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				s.append(String.format("%02x", x));
			}
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(String s) {
		return hex(s.getBytes(StandardCharsets.UTF_8));
	}
}
