/*
 * Extracts the resultStatus value from an Alipay result string made of ";"-separated key={value}
 * parts.
 */
package com.m3.activity;

/**
 * 支付宝支付结果：resultStatus={…};memo={…};result={…}，9000为支付成功。
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={") && resultParam.endsWith("}")) {
				// "resultStatus={9000}" gives "9000". A null input or a missing part leaves the
				// status null.
				resultStatus = resultParam.substring("resultStatus={".length(), resultParam.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
