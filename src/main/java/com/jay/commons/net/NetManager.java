/*
 * httpPost calls onStart on the caller's thread, then runs the request as a task on a shared
 * thread pool. The worker reports by posting to a main-looper Handler, so callbacks arrive on the
 * UI thread in the order posted: all onProgress calls come first. Exactly one onSuccess or
 * onFailure follows each request.
 */
package com.jay.commons.net;

import android.os.Handler;
import android.os.Looper;

import com.jay.commons.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * Asynchronous HTTP POST. The request runs on a worker thread through HttpURLConnection (so the
 * JVM's proxy settings apply); the callback runs on the UI thread.
 */
public class NetManager {
	/**
	 * Idle threads are reused and new ones are made when all are busy, so parallel posts do not
	 * wait for each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Posts params as a UTF-8 form, or data as the raw body when params is null. files is not
	 * supported: a non-empty list fails.
	 */
	public void httpPost(final String url, final String data, final List<NameValuePair> params,
			final List<String> files, final IHttpCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// Called directly, not posted, so it runs on the UI thread only when httpPost is called
		// from there.
		callback.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// Checked inside the try, so the rejection reaches onFailure and not the
					// caller.
					if (files != null && !files.isEmpty()) {
						throw new IllegalArgumentException("file upload is not supported");
					}
					// params wins over data, and with both null the body is empty; raw data is
					// still labelled form-encoded.
					byte[] body = (params != null ? form(params) : data == null ? "" : data).getBytes("UTF-8");
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write(body);
					os.close();
					final int code = conn.getResponseCode();
					// Any other status, such as 404, gives onFailure("HTTP 404") and no body is
					// read.
					if (code != HttpURLConnection.HTTP_OK) {
						fail(handler, callback, "HTTP " + code);
						return;
					}
					final long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = is.read(buf)) > 0;) {
						out.write(buf, 0, n);
						// A running total: if every read filled the buffer, a 10000-byte body
						// would report 4096, 8192, then 10000.
						final long read = out.size();
						handler.post(new Runnable() {
							public void run() {
								callback.onProgress(read, length);
							}
						});
					}
					is.close();
					final String result = out.toString("UTF-8");
					handler.post(new Runnable() {
						public void run() {
							callback.onSuccess(result);
						}
					});
				} catch (Exception e) {
					Logger.e("httpPost " + url, e);
					// A null exception message arrives as the text "null".
					fail(handler, callback, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static void fail(Handler handler, final IHttpCallback callback, final String err) {
		handler.post(new Runnable() {
			public void run() {
				callback.onFailure(err);
			}
		});
	}

	private static String form(List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
