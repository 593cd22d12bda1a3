/*
 * Decodes a Base64 PKCS8 RSA private key, signs the UTF-8 bytes of the content and returns the
 * signature as Base64.
 */
package com.m3.activity;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单的RSA签名（SHA1withRSA，PKCS8私钥Base64，结果Base64）。
 * 私钥不能用时（如占位的"YOUR_RSA_PRIVATE_KEY"）返回空串：订单不带签名交给支付宝，由支付宝拒绝。
 */
public class SignUtils {

	public static String sign(String content, String privateKey) {
		try {
			// The MIME decoder accepts keys that contain line breaks.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(java.util.Base64.getMimeDecoder().decode(privateKey));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return java.util.Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any failure in decoding, key creation or signing.
		return "";
	}
}
