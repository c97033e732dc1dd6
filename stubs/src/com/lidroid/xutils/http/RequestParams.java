/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: the body parameters of a request, text or file.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    /** Pairs {name, String or File}, in the order they were added. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }
}
