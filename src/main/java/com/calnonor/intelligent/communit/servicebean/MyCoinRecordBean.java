/*
 * Gson fills data with one coinData per coin record; every field, coinNum included, is a String,
 * so callers parse numbers themselves.
 */
package com.calnonor.intelligent.communit.servicebean;

import java.util.ArrayList;

/**
 * 微豆记录（1111 的返回，Gson 解析）
 */
public class MyCoinRecordBean {
    public ArrayList<coinData> data;

    public static class coinData {
        public String operate;
        public String merName;
        public String addtime;
        public String calcType;
        public String coinNum;
        public String giveaway;
    }
}
