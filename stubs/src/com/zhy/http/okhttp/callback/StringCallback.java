/*
 * Stand-in for StringCallback of the okhttputils library (com.zhy, early API: no request id in the callbacks).
 * Both methods are called on the UI thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
