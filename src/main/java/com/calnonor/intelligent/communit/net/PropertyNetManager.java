/*
 * Subclass of NetManager whose httpPost passes every argument straight to the parent without
 * change.
 */
package com.calnonor.intelligent.communit.net;

import com.jay.commons.net.IHttpCallback;
import com.jay.commons.net.NetManager;

import java.util.List;

import org.apache.http.NameValuePair;

public class PropertyNetManager extends NetManager {

    @Override
    public void httpPost(String url, String data,
            List<NameValuePair> httpNameValuePair, List<String> files,
            IHttpCallback cb) {
        super.httpPost(url, data, httpNameValuePair, files, cb);
    }

}
