// Stand-in for the old WeChat SDK: a request WeChat sends to the app.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; WeChat's BaseReq carries transaction and openId fields and an abstract getType.
 */
public abstract class BaseReq {
}
