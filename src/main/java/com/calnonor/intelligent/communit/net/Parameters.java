/*
 * Builds the form body for every request: a single field "userData" holding JSON {"bizCode": code,
 * "data": {...}}. For example, getRequsetJson(BizCode_GetPropertyDetail, {orderid=7, userid=3})
 * gives userData={"bizCode":"2018","data":{"orderid":"7","userid":"3"}}, with the data keys in
 * HashMap order.
 */
package com.calnonor.intelligent.communit.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Parameters {

	/**
	 * 获取以json为数据传送格式的参数列表
	 */
	private static List<NameValuePair> getJson(String BizCode, Object jsonInnerObject){
		JSONObject jsonObject = new JSONObject();//新建一个json
		try {
			// Putting a null value removes the key in org.json, so a null code yields JSON with no
			// "bizCode" field at all.
			jsonObject.put("bizCode", BizCode);//传一个bizcode
			jsonObject.put("data", jsonInnerObject);//传一个键值对的数据给服务器
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();//新建一个list
		paramsPost.add(new BasicNameValuePair("userData", jsonObject.toString()));//键值，这里是服务器定义的
		return paramsPost;	
	}

	/**
	 * * 传一个code和map的传入方式
	 * @param BizCode
	 * @param map
	 * @return
	 */
	public static List<NameValuePair> getRequsetJson(String BizCode, Map<String, String> map){
		JSONObject jsObject = null;
		if (map != null) {
			// A null map sends an empty data object {} rather than omitting "data".
			jsObject =new JSONObject(map);//把一个map转变成一个json
		} else {
			jsObject = new JSONObject();
		}
		return getJson(BizCode, jsObject);//传入一个code和一个json来获取参数列表
	}
	
}
