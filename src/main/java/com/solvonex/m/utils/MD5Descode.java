/*
 * One static method that hashes a string to lower-case hex with MessageDigest.
 */
package com.solvonex.m.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of strings.
 */
public class MD5Descode {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits, e.g. "a" gives
	 * "0cc175b9c0f1b6a831c399e269772661".
	 */
	public static String Md5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(plainText.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two digits, high nibble first. For -63 (0xC1), b >> 4 is -4,
				// which the mask turns into 12, giving "c1".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these branches are not
			// expected to run; a null plainText throws NullPointerException before them.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
