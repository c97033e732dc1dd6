/*
 * Serializable record of one collector reading for a device: water temperature and level, indoor
 * and outdoor temperature and humidity, light, PM, sensor type, fault type and upload time. Every
 * field is a String, so readings pass through without parsing or range checks, and any field not
 * set stays null. Accessors read and write the fields directly with no validation or side effects.
 */
package com.calnonor.intelligent.communit.bean;

import java.io.Serializable;

/***
 * 存储采集器存储信息。
 *
 */

public class DataCollection implements Serializable {
    // uid
    private static final long serialVersionUID = 1L;
    /**
     * 设备的唯一标识
     */
    private String solarSn;
    /**
     * 水温
     */
    private String waterTemperature;
    /**
     * 水位
     */
    private String waterGage;
    /**
     * 室外温度
     */
    private String outsideTemperature;
    /**
     * 室外湿度
     */
    private String outsideHumidity;
    /**
     * 室内温度
     */
    private String insideTemperature;
    /**
     * 室内湿度
     */
    private String insideHumidity;
    /**
     * 光照度
     */
    private String illuminance;
    /**
     * PM 值
     */
    private String pm;
    /**
     * 上传时间
     */
    private String uploadTime;

    /**
     * 采集器类型
     */
    private String sensorType;

    /**
     * 故障类型
     */
    private String errorType;

    /**
     * Same device serial field as in the other beans of this package; nothing here requires it to
     * be set.
     */
    public String getSolarSn() {
        return solarSn;
    }

    public void setSolarSn(String solarSn) {
        this.solarSn = solarSn;
    }

    /**
     * Measurements come back as text, so code doing arithmetic must parse them and handle null or
     * non-numeric content itself.
     */
    public String getWaterTemperature() {
        return waterTemperature;
    }

    public void setWaterTemperature(String waterTemperature) {
        this.waterTemperature = waterTemperature;
    }

    public String getWaterGage() {
        return waterGage;
    }

    public void setWaterGage(String waterGage) {
        this.waterGage = waterGage;
    }

    public String getOutsideTemperature() {
        return outsideTemperature;
    }

    public void setOutsideTemperature(String outsideTemperature) {
        this.outsideTemperature = outsideTemperature;
    }

    public String getOutsideHumidity() {
        return outsideHumidity;
    }

    public void setOutsideHumidity(String outsideHumidity) {
        this.outsideHumidity = outsideHumidity;
    }

    public String getInsideTemperature() {
        return insideTemperature;
    }

    public void setInsideTemperature(String insideTemperature) {
        this.insideTemperature = insideTemperature;
    }

    public String getInsideHumidity() {
        return insideHumidity;
    }

    public void setInsideHumidity(String insideHumidity) {
        this.insideHumidity = insideHumidity;
    }

    public String getIlluminance() {
        return illuminance;
    }

    public void setIlluminance(String illuminance) {
        this.illuminance = illuminance;
    }

    /**
     * The class records no unit or scale for pm, or for any other reading.
     */
    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    /**
     * uploadTime is free text; no time format is enforced.
     */
    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * sensorType and errorType are stored verbatim; no set of allowed codes is defined here.
     */
    public String getSensorType() {
        return sensorType;
    }

    public void setSensorType(String sensorType) {
        this.sensorType = sensorType;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
}
