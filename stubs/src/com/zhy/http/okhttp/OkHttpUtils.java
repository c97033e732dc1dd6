/*
 * Stand-in for OkHttpUtils of the okhttputils library (com.zhy, early API), which no registry serves here.
 * Only the members the app calls; requests go out through okhttp3 (see RequestCall), which honours the JVM
 * proxy settings.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
