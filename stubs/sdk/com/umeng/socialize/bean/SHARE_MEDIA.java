// Stand-in for UMeng's social SDK: the platforms the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Three values only; UMeng's SHARE_MEDIA lists many more platforms.
	 */
	WEIXIN, SINA, QQ
}
