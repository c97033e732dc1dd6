/*
 * Decodes an async HTTP reply into ResultBean<T>, using the type argument the subclass supplies.
 * If "result" is "0", it hands the bean's data to onSuccessed. Everything else goes to onFailure:
 * an empty body, unparsable JSON (with the exception) and any other code (with a null error). Both
 * hooks do nothing here, so a subclass must override them to react.
 */
package com.calnonor.intelligent.communit.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class PropertyAsyncHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // A null body becomes "", which goes straight to onFailure.
        String data = responseBody == null ? "" : new String(responseBody);
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            // T as the subclass names it: a TypeToken written here would only see the erased type variable
            Type superType = getClass().getGenericSuperclass();
            // A handler created without a parameterized subclass gets Object.class, so Gson fills
            // data with generic maps and lists.
            Type dataType = superType instanceof ParameterizedType ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
            ResultBean<T> resultBean;
            try {
                resultBean = gson.fromJson(data, TypeToken.getParameterized(ResultBean.class, dataType).getType());
            } catch (JsonParseException e) {
                // Parse errors reach onFailure with the exception. Every other failure passes null
                // as the error.
                onFailure(statusCode, headers, responseBody, e);
                return;
            }
            String code = resultBean.getResult();
            if (NetConstants.ResultCode_Successed.equals(code)) {//判断是否成功
                    onSuccessed(resultBean.getData());
                    return;
            }else if (NetConstants.ResultCode_FrequentRequest.equals(code)) {//请求太过频繁
                
            }else if (NetConstants.ResultCode_SystemError.equals(code)) { //系统错误
                
            }else if (NetConstants.ResultCode_UserNoExist.equals(code)) { //用户不存在
                
            }else if (NetConstants.ResultCode_ParamsError.equals(code)) { //参数错误
            }
            // The known error codes are matched but do nothing, so every non-"0" result lands
            // here.
            onFailure(statusCode, headers, responseBody, null);
        }else{
           onFailure(statusCode, headers, responseBody, null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        
    }
    
    protected void onSuccessed(T followData){
        
    }

}
