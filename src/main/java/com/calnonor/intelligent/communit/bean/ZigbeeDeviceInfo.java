package com.calnonor.intelligent.communit.bean;

import java.io.Serializable;

/***
 * 存储Zigbee灯控设备信息
 *
 */

public class ZigbeeDeviceInfo implements Serializable {
    // uid
    private static final long serialVersionUID = 1L;
    /**
     * 设备的唯一标识
     */
    private String solarSn;
    /**
     * 灯的Zigbee地址
     */
    private String address;
    /**
     * 所在房间，未绑定时为空
     */
    private String name;
    /**
     * 开关状态：0关，1开
     */
    private int status;
    /**
     * 上传时间
     */
    private String uploadTime;

    public void setSolarSn(String solarSn) {
        this.solarSn = solarSn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
