/*
 * Serializable holder of one setting, the water level alarm threshold, as a float that reads 0
 * until set and is stored without range checks.
 */
package com.calnonor.intelligent.communit.bean;

import java.io.Serializable;

/***
 * 存储参数设置信息
 *
 */

public class ParameterConfig implements Serializable {
    // uid
    private static final long serialVersionUID = 1L;
    /**
     * 水位报警
     */
    private float waterGageAlarm;

    public float getWaterGageAlarm() {
        return waterGageAlarm;
    }

    public void setWaterGageAlarm(float waterGageAlarm) {
        this.waterGageAlarm = waterGageAlarm;
    }
}
