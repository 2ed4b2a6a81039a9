/*
 * Blocking HTTP helper. get and post both encode their parameters and pass them to request, which
 * sets 15 s connect and read timeouts, writes a form body for POST and reads the whole reply into
 * a UTF-8 string. I/O failures surface as SystemException, and the connection is disconnected in
 * finally whether the call succeeds or fails. Android forbids network calls like these on the main
 * thread.
 */
package com.draroria.internet;

import com.draroria.SystemException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步的HTTP请求，参数按UTF-8编码
 */
public class HttpClient {
	private static final int TIMEOUT = 15000; // 15s

	// GET：参数拼在地址后面
	public Response get(String url, PostParameter[] params) throws SystemException {
		return request(url + "?" + encode(params), "GET", null);
	}

	// POST：参数作为表单提交
	public Response post(String url, PostParameter[] params) throws SystemException {
		return request(url, "POST", encode(params));
	}

	private Response request(String url, String method, String form) throws SystemException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			// Only POST passes a form; GET sends no body and leaves output disabled.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			// getInputStream throws IOException for HTTP error statuses, so a 4xx or 5xx reply
			// ends in SystemException and its body is not read.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			is.close();
			return new Response(bos.toString("UTF-8"));
		} catch (IOException e) {
			throw new SystemException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 值为null的参数不发送
	private String encode(PostParameter[] params) throws SystemException {
		StringBuilder sb = new StringBuilder();
		try {
			for (PostParameter p : params) {
				if (p.value == null) {
					// Null values are dropped. For example, {a=1, b=null, c="x y"} encodes as
					// a=1&c=x+y.
					continue;
				}
				// The separator goes before every kept entry except the first, so skipped nulls
				// leave no stray &.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
						.append(URLEncoder.encode(p.value, "UTF-8"));
			}
		} catch (IOException e) {
			throw new SystemException(e);
		}
		return sb.toString();
	}
}
