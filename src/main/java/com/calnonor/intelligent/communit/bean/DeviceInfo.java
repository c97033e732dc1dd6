/*
 * Serializable description of a device's network endpoint and totals: serial, IP, port, connection
 * status, and accumulated electricity and charge. Unlike the other beans, the port is an int and
 * the totals are floats, so an unset instance reports 0 for these rather than null.
 */
package com.calnonor.intelligent.communit.bean;

import java.io.Serializable;

/***
 * 获取服务器地址等信息
 *
 */

public class DeviceInfo implements Serializable {
    // uid
    private static final long serialVersionUID = 1L;
    /**
     * 专属标识
     */
    private String solarSn;
    /**
     * 网络的IP地址
     */
    private String networkIp;
    /**
     * 端口号
     */
    private int connectPort;
    /**
     * 联网状态
     */
    private String connectStatus;
    /**
     * 累计电量
     */
    private float totalElec;
    /**
     * 累计充电量
     */
    private float totalCharge;

    public String getSolarSn() {
        return solarSn;
    }

    public void setSolarSn(String solarSn) {
        this.solarSn = solarSn;
    }

    public String getNetworkIp() {
        return networkIp;
    }

    public void setNetworkIp(String networkIp) {
        this.networkIp = networkIp;
    }

    /**
     * Port is not range-checked, so any int is kept; it reads 0 until set.
     */
    public int getConnectPort() {
        return connectPort;
    }

    public void setConnectPort(int connectPort) {
        this.connectPort = connectPort;
    }

    public String getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(String connectStatus) {
        this.connectStatus = connectStatus;
    }

    /**
     * As a float, a large running total keeps only about seven significant digits.
     */
    public float getTotalElec() {
        return totalElec;
    }

    public void setTotalElec(float totalElec) {
        this.totalElec = totalElec;
    }

    public float getTotalCharge() {
        return totalCharge;
    }

    public void setTotalCharge(float totalCharge) {
        this.totalCharge = totalCharge;
    }
}
