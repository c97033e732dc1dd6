/*
 * Builds a UTF-8 form from name-value pairs and sends it through request, the only method that
 * opens a connection. net lets an IOException reach its caller, while post catches it and returns
 * null, which the socket thread checks for. Both use 10 s connect and read timeouts.
 */
package com.calnonor.intelligent.communit.utils;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 简单的 HTTP 请求（HttpURLConnection，参数按 UTF-8 表单编码）
 */
public class HttpHelper {

	/**
	 * Sends the parameters as a query string (GET) or as a form body (any other method) and
	 * returns the response text. Throws when the server cannot be reached or answers an error.
	 */
	public static String net(String url, Map<String, String> params, String method) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			append(form, param.getKey(), param.getValue());
		}
		if (method.equals("GET")) {
			return request(url + "?" + form, method, null);
		}
		return request(url, method, form.toString());
	}

	/** Posts the pairs as a form; returns the response text, or null when the request failed. */
	public static String post(String url, List<NameValuePair> parameters) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : parameters) {
				append(form, pair.getName(), pair.getValue());
			}
			return request(url, "POST", form.toString());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void append(StringBuilder form, String name, String value) throws UnsupportedEncodingException {
		if (form.length() > 0) {
			form.append('&');
		}
		// Example: a = "1 2" and b = "x&y" give a=1+2&b=x%26y, because URLEncoder writes a space
		// as +.
		form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static String request(String url, String method, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			// Only a body turns on output; GET passes null, so nothing is written.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			// getInputStream throws for an error status such as 404, which is how net reports
			// server errors; readAll closes the stream.
			return FileUtils.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
