/*
 * Returns the MD5 digest of a byte array as 32 lower-case hex characters, or null when the
 * algorithm can't be obtained.
 */
package com.m3.activity;

import java.security.MessageDigest;

/**
 * MD5摘要，十六进制小写。
 */
public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(buffer);
			byte[] digest = md.digest();
			char[] str = new char[digest.length * 2];
			int k = 0;
			for (byte b : digest) {
				// The mask removes sign extension from the shifted byte, so byte 0xAB gives 'a'
				// then 'b'.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
