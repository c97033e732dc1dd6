/*
 * Unlike the other order lists, keeps the reply's result code in result next to data, so a caller
 * can check it before reading orders.
 */
package com.calnonor.intelligent.communit.servicebean;

import java.util.ArrayList;

/**
 * 洗车订单列表（3035）的返回数据，由Gson解析
 */
public class WashCarOrderBean {
	public String result;
	public ArrayList<OrderData> data;

	public class OrderData {
		public String orderid;
		public String state;
		public String car_no;
		public String addtime;
		public String totalpay;
	}
}
