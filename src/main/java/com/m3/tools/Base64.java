/*
 * Converts text to and from Base64 through java.util.Base64, using UTF-8 on both sides; decode
 * throws IllegalArgumentException on input that is not valid Base64.
 */
package com.m3.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 报文内容的Base64编码（UTF-8文本）。
 */
public class Base64 {

	public static String encode(String str) throws IOException {
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String str) {
		return new String(java.util.Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
