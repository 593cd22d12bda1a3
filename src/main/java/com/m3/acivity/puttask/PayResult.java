/*
 * Exposes the shared Alipay result parser under this package's name without adding anything.
 */
package com.m3.acivity.puttask;

/**
 * 修理费与新任务支付用的支付宝结果，同 com.m3.activity.PayResult。
 */
public class PayResult extends com.m3.activity.PayResult {

	public PayResult(String rawResult) {
		super(rawResult);
	}
}
