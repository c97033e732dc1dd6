package com.jay.commons.net;

/**
 * Callbacks of {@link NetManager#httpPost}; every one runs on the UI thread.
 */
public interface IHttpCallback {

	/** Before the request is sent. */
	void onStart();

	/** The body of an HTTP 200 answer. */
	void onSuccess(String data);

	/** No answer, or an answer other than HTTP 200. */
	void onFailure(String err);

	/** Bytes of the answer read so far, of maxValue (-1 when the length is unknown). */
	void onProgress(long progress, long maxValue);
}
