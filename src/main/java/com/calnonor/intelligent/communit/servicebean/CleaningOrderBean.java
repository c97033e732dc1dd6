/*
 * Gson fills data with one orderData per order; every value, price and time included, is held as a
 * String.
 */
package com.calnonor.intelligent.communit.servicebean;

import java.util.ArrayList;

/**
 * 保洁订单列表 (bizCode 3046), filled by Gson in MyCleaningOrderActivity
 */
public class CleaningOrderBean {
    public ArrayList<orderData> data;

    public static class orderData {
        public String orderid;
        public String state;
        public String addtime;
        public String clean_price;
    }
}
