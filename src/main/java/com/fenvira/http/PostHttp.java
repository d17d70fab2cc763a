/*
 * Sends one form-encoded POST and returns the whole response body as UTF-8 text, opening a fresh
 * HttpURLConnection for the call and disconnecting it afterwards.
 */
package com.fenvira.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostHttp {

	/**
	 * 以表单 POST 提交 data，返回 UTF-8 文本。
	 * 设置了系统属性 fenvira.server（如 http://127.0.0.1:8080）时，用它替换 url 的协议和主机。
	 */
	public static String RequstPostHttp(String url, String data) throws Exception {
		String server = System.getProperty("fenvira.server");
		if (server != null && !server.isEmpty()) {
			// The pattern removes only the scheme and host, so the path and query from the first
			// slash after the host are kept and put after the configured server.
			url = server + url.replaceFirst("^[a-zA-Z]+://[^/]+", "");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// data must already be form-encoded; it is only turned into UTF-8 bytes here.
			out.write(data.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for error statuses (400 and up), so such a reply reaches the
			// caller as an exception rather than as returned text.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws.
			conn.disconnect();
		}
	}
}
