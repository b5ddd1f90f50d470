// Stand-in for the old WeChat SDK: WeChat's answer to a request of the app.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/**
	 * Only three codes here; WeChat's ErrCode also has ERR_COMM (-1), ERR_SENT_FAILED (-3) and
	 * ERR_UNSUPPORT (-5).
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	/** one of ErrCode */
	public int errCode;
}
