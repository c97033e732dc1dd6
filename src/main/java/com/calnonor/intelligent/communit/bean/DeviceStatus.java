/*
 * Serializable snapshot of a device's heating state at an upload time. Heating status is an int
 * that defaults to 0 when unset, while the heating temperature is kept as text with no parsing.
 */
package com.calnonor.intelligent.communit.bean;

import java.io.Serializable;

/***
 * 存储设备的状态信息
 *
 */

public class DeviceStatus implements Serializable {
    // uid
    private static final long serialVersionUID = 1L;
    /**
     * 设备的唯一标识
     */
    private String solarSn;
    /**
     * 加热状态
     */
    private int heatingStatus;
    /**
     * 加热温度
     */
    private String heatingTemperature;
    /**
     * 上传时间
     */
    private String uploadTime;

    public String getSolarSn() {
        return solarSn;
    }

    public void setSolarSn(String solarSn) {
        this.solarSn = solarSn;
    }

    /**
     * No allowed values are defined here, so the setter accepts any int.
     */
    public int getHeatingStatus() {
        return heatingStatus;
    }

    public void setHeatingStatus(int heatingStatus) {
        this.heatingStatus = heatingStatus;
    }

    public String getHeatingTemperature() {
        return heatingTemperature;
    }

    public void setHeatingTemperature(String heatingTemperature) {
        this.heatingTemperature = heatingTemperature;
    }

    /**
     * The upload time format is not checked.
     */
    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
