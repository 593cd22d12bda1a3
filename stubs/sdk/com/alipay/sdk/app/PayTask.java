// Stand-in for the Alipay SDK's PayTask. Billing, so a plain stand-in that answers unpaid: pay()
// returns "resultStatus={6001};memo={用户中途取消};result={}" (never 9000).
//
// Test hook: a test (only a test) may set PayTask.provider; pay() then returns the provider's
// answer for the order string, in the same "resultStatus={...};memo={...};result={...}" format.
// It is null by default; no paid provider is written here.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public interface Provider {
		String pay(String orderInfo);
	}

	public static volatile Provider provider;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		Provider p = provider;
		if (p != null) {
			return p.pay(orderInfo);
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
