/*
 * Carries one decoded server reply: the result code as a string and a payload whose type T each
 * caller picks.
 */
package com.calnonor.intelligent.communit.net;

/** A server answer: its result code and its data. */
public class ResultBean<T> {
	private String result;
	private T data;

	public String getResult() {
		return result;
	}

	public T getData() {
		return data;
	}
}
