/*
 * Serializable response container: a result code, a list of string maps as result data, a second
 * such list, a single string count and a list of strings. Each setter stores the passed list
 * reference as is, without copying, so later changes made by the caller show through the getters.
 */
package com.calnonor.intelligent.communit.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/***
 * 请求结果数据
 *
 */

public class ResultData implements Serializable {

    /**
     * Fixed serial version id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2936996764813108905L;
    private List<Map<String, String>> dataCar;
    // 结果数据
    private List<Map<String, String>> resultData;
    private String shakenum;
    private List<String> monthdata;
    // 返回码
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultcode) {
        this.resultCode = resultcode;
    }

    public List<Map<String, String>> getResultData() {
        return resultData;
    }

    public void setResultData(List<Map<String, String>> resultData) {
        this.resultData = resultData;
    }

    public String getShakenum() {
        return shakenum;
    }

    public void setShakenum(String shakenum) {
        this.shakenum = shakenum;
    }

    public List<String> getMonthdata() {
        return monthdata;
    }

    public void setMonthdata(List<String> monthdata) {
        this.monthdata = monthdata;
    }

    public List<Map<String, String>> getDataCar() {
        return dataCar;
    }

    public void setDataCar(List<Map<String, String>> dataCar) {
        this.dataCar = dataCar;
    }
}
