// Stand-in for ShareSDK: a platform's stored authorization.
package cn.sharesdk.framework;

/**
 * Only token and user id here; ShareSDK's PlatformDb also keeps the user's name, icon and token
 * expiry.
 */
public class PlatformDb {
	String token;
	String userId;

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
