package com.m3.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import com.m3.constant.AppConstant;

/**
 * 旧版的HTTP接口：表单POST到服务器的 action（如 login.do），返回响应正文；失败返回""。
 */
public class HttpUtils_login {

	/** HTTP接口端口（与报文端口同一台服务器） */
	public static int HTTP_PORT = 9124;

	public static String submitPostData(Map<String, String> params, String encode, String action)
			throws IOException {
		// Joins key=value pairs with "&", encoding only the values. With UTF-8, {a:"x y"} gives
		// "a=x+y". An unknown charset name throws here, before the try, so that exception reaches
		// the caller.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append("&");
			}
			body.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode));
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + AppConstant.HOST + ":" + HTTP_PORT + "/"
					+ action).openConnection();
			// Three-second limits on connecting and reading; a timeout is an IOException, so it
			// ends in "".
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(encode));
			out.close();
			// A non-200 status returns "" without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			// Copies the body in 1 KB chunks until read returns -1 at end of stream.
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString(encode);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
