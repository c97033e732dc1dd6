/*
 * Parses the JSON reply text from NetManager and reports it through onSuccessed or onFailed, and
 * controls an optional progress dialog. When isShow is true, the dialog appears as soon as the
 * callback is built, which is before the request is sent. Every outcome method then closes it and
 * clears the field. "shakenum", "monthdata" and "dataCar" are optional, "data" is required, and
 * each row of an array becomes a String-to-String map. Subclasses that override a reporting method
 * must call super, or the dialog stays open.
 */
package com.calnonor.intelligent.communit.net;

import android.app.Activity;

import com.jay.commons.log.Logger;
import com.jay.commons.log.utils.StringUtil;
import com.jay.commons.net.IHttpCallback;
import com.calnonor.intelligent.communit.bean.ResultData;
import com.calnonor.intelligent.communit.myview.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PropertyHttpCallback implements IHttpCallback{
	/**
	 * Null when no dialog was requested or once one has been dismissed; clearing it stops a second
	 * dismiss.
	 */
	private CustomProgressDialog alertView = null;

	public PropertyHttpCallback(Activity context, boolean isShow) {
		if (isShow) {
			// The field is always null at this point in a new instance, so a dialog is created
			// every time isShow is true.
			if (alertView == null) {
				alertView = CustomProgressDialog.createDialog(context);
			}
			alertView.show();
		}
	}

	@Override
	public void onStart() {}

	@Override
	public void onSuccess(String data) {
		System.out.println("onSuccess");
		if (alertView != null) {
			alertView.dismiss();
			alertView = null;
		}
		
		boolean isNotEmpty = StringUtil.isNotEmpty(data);
		if (isNotEmpty) {
			try {
				JSONObject object = new JSONObject(data);
				String resultCode = object.getString("result");
				String dataStr = "";
				String shakeNum = "";
				String monthData = "";
				String dataCar = "";
				// A missing optional key throws JSONException here and leaves its value as "",
				// which handleResultData then skips.
				try {
					shakeNum = object.getString("shakenum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					monthData = object.getString("monthdata");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					monthData = object.getString("monthdata");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					dataCar = object.getString("dataCar");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// No fallback here: a missing "data" jumps to the outer catch and reports
				// onFailed("", data).
				dataStr = object.getString("data");
					
				// 0、1 和 1031 都按成功处理
				if (NetConstants.ResultCode_Successed.equals(resultCode) || "1".equals(resultCode) || 
						 NetConstants.ResultCode_CommitPaymentError.equals(resultCode)
						) {
					ResultData resultData = handleResultData(resultCode, dataStr, shakeNum, monthData,dataCar);
					// A null result means "data" was not a JSON array; control falls through to
					// onFailed with the success code.
					if (resultData != null) {
						onSuccessed(resultData);
						return;
					}
				} else if (NetConstants.ResultCode_FrequentRequest.equals(resultCode)) {
				} else if (NetConstants.ResultCode_SystemError.equals(resultCode)) {
				} else if (NetConstants.ResultCode_UserNoExist.equals(resultCode)) {
				} else if (NetConstants.ResultCode_ParamsError.equals(resultCode)) {
					Logger.e(data);
				}
				// Receives every non-success code, along with the raw reply text.
				onFailed(resultCode, data);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e("onSuccess", e);
				onFailed("", data);
			}
		} else {
			onFailed("", data);
		}
	}
	
	/**
	 * Flattens the reply into ResultData. Each value goes through String.valueOf, so the row
	 * {"id":5,"ok":true} becomes {"id":"5","ok":"true"}, and a nested object becomes its JSON
	 * text.
	 */
	private ResultData handleResultData(String resultCode, String dataStr, String shakeNum, String monthData, String dataCar) {
		ResultData resultData = new ResultData();
		resultData.setResultCode(resultCode);
		if (!shakeNum.equals("")) {
			resultData.setShakenum(shakeNum);
		}
		if (!monthData.equals("")) {
			try {
				JSONArray array = new JSONArray(monthData);
				List<String> listArrays = new ArrayList<String>(array.length());
				for (int i = 0; i < array.length(); i++) {
					listArrays.add(array.getString(i));
				}
				resultData.setMonthdata(listArrays);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// 洗车
		try {
			// An empty or missing dataCar makes this constructor throw, so the exception is caught
			// and setDataCar is never called.
			JSONArray array = new JSONArray(dataCar);
			List<Map<String, String>> listArrays = new ArrayList<Map<String,String>>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Iterator<String> iter = object.keys();
				Map<String, String> dataMap = new HashMap<String, String>();
				
				while (iter.hasNext()) {
					String key = iter.next();
					Object value = object.get(key);
					dataMap.put(key, String.valueOf(value));
				}
				listArrays.add(dataMap);
			}
			resultData.setDataCar(listArrays);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Unlike the optional parts, a failure here returns null, and the caller treats that
			// as a failure.
			JSONArray array = new JSONArray(dataStr);
			List<Map<String, String>> listArrays = new ArrayList<Map<String,String>>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Iterator<String> iter = object.keys();
				Map<String, String> dataMap = new HashMap<String, String>();
				
				while (iter.hasNext()) {
					String key = iter.next();
					Object value = object.get(key);
					dataMap.put(key, String.valueOf(value));
				}
				listArrays.add(dataMap);
			}
			resultData.setResultData(listArrays);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.d("handleResultData", e);
			return null;
		}
		
		
		return resultData;
	}

	/**
	 * The base version only closes the dialog; the parsed rows are for subclasses.
	 */
	protected void onSuccessed(ResultData resultData) {
		System.out.println("onSuccessed");
		if (alertView != null) {
			alertView.dismiss();
			alertView = null;
		}
	}
	

	protected void onFailed(String resultCode, String data) {
		System.out.println("onFailed");
		if (alertView != null) {
			alertView.dismiss();
			alertView = null;
		}
	}

	/**
	 * Transport-level failure reported by NetManager, separate from onFailed, which covers a reply
	 * that arrived with a bad code or bad body.
	 */
	@Override
	public void onFailure(String err) {
		System.out.println("onFailure");
		if (alertView != null) {
			alertView.dismiss();
			alertView = null;
		}
	}

	@Override
	public void onProgress(long progress, long maxValue) {}
}
