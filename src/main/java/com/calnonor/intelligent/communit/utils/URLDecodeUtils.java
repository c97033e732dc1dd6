/*
 * Decodes UTF-8 URL-encoded text; + becomes a space, so "a+b%20c" gives "a b c".
 */
package com.calnonor.intelligent.communit.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 服务器返回的 URL 编码文字 (UTF-8) 解码
 */
public class URLDecodeUtils {
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "100%" comes back unchanged instead of throwing.
            return s;
        }
    }
}
