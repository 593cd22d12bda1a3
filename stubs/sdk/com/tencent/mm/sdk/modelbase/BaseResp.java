// Stand-in for the WeChat SDK's BaseResp: the answer that IWXAPI.handleIntent hands to
// IWXAPIEventHandler.onResp. getType() 5 is a payment; errCode 0 paid, -2 cancelled, -1 failed.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
