/*
 * Serializable pair of text fields, a weather description and a wind direction, both null until
 * set and returned exactly as stored.
 */
package com.calnonor.intelligent.communit.bean;

import java.io.Serializable;

/***
 * 用于处理聚合数据天气数据
 *
 */

public class JuheWeatherBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 天气情况
     */
    private String weatherDes;
    /**
     * 风向
     */
    private String windDirect;

    public String getWeatherDes() {
        return weatherDes;
    }

    public void setWeatherDes(String weatherDes) {
        this.weatherDes = weatherDes;
    }

    /**
     * No fixed set of directions is enforced.
     */
    public String getWindDirect() {
        return windDirect;
    }

    public void setWindDirect(String windDirect) {
        this.windDirect = windDirect;
    }
}
