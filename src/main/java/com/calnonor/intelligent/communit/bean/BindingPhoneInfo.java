/*
 * Serializable holder tying a phone number to a device serial and an upload time; all three are
 * plain strings with no checks, so null or any text is stored and returned unchanged.
 */
package com.calnonor.intelligent.communit.bean;

import java.io.Serializable;

/***
 * 存储绑定手机号信息
 *
 */

public class BindingPhoneInfo implements Serializable {
    // uid
    private static final long serialVersionUID = 1L;

    /**
     * 设备的唯一标识
     */
    private String solarSn;
    private String phoneNumber;
    private String uploadTime;

    public String getSolarSn() {
        return solarSn;
    }

    public void setSolarSn(String solarSn) {
        this.solarSn = solarSn;
    }

    /**
     * No format or length check is made on the number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
