/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (the library is not served by a registry).
 * Only the members the app uses.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
