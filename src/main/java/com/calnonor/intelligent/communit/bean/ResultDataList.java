/*
 * Serializable response holding a result code and data grouped by string key, each key mapping to
 * a list of string-to-string row maps; the map is stored and returned as the same reference.
 */
package com.calnonor.intelligent.communit.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/***
 * 请求数据列表返回结果集。
 *
 */
public class ResultDataList implements Serializable {

    private static final long serialVersionUID = -4324957933985903734L;
    // 结果数据
    private Map<String, List<Map<String, String>>> resultData;
    // 返回码
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultcode) {
        this.resultCode = resultcode;
    }

    public Map<String, List<Map<String, String>>> getResultData() {
        return resultData;
    }

    public void setResultData(Map<String, List<Map<String, String>>> resultData) {
        this.resultData = resultData;
    }
}
