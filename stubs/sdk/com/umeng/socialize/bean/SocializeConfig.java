// Stand-in for UMeng's social SDK: a social service's settings, here only its SSO handlers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	/**
	 * The handler of the SSO activity started with requestCode. The stand-in authorizes without
	 * starting any platform activity, so no request code belongs to a handler.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
