/*
 * Stand-in for the AMap search SDK's AMapException (not served by any registry): the error the
 * app throws with a readable message.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept; the AMap SDK's AMapException also carries an error code, read with
	 * getErrorCode.
	 */
	public AMapException(String errorMessage) {
		super(errorMessage);
	}
}
