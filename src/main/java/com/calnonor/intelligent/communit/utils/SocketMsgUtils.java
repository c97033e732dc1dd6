/*
 * Each public method builds a content object. send wraps it with this device's solarSn and type,
 * then broadcasts the JSON text under the msg extra. The broadcast carries a permission, so only
 * receivers holding it get the message.
 */
package com.calnonor.intelligent.communit.utils;

import android.content.Context;
import android.content.Intent;

import com.calnonor.intelligent.communit.bean.ZigbeeDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装发往设备网关的消息，交给SocketService发送。
 * 每条消息是一个JSON对象：{"solarSn":..., "type":"waterHeater"|"zigbeeDevice", "content":{...}}
 */
public class SocketMsgUtils {

    /**
     * 热水器加热开关及目标温度
     */
    public static void sendHeatingMsg(Context context, boolean isHeaterOn, int heatingTemperature) {
        try {
            JSONObject content = new JSONObject();
            content.put("heatingStatus", isHeaterOn ? "1" : "0");
            // Values go as strings: heater on at 55 gives
            // {"heatingStatus":"1","heatingTemperature":"55"}.
            content.put("heatingTemperature", String.valueOf(heatingTemperature));
            send(context, "waterHeater", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 灯控：openzigbee、closezigbee 不带设备；control 带上设备的地址、房间名和开关状态
     */
    public static void sendZigbeeMsg(Context context, String action, ZigbeeDeviceInfo zigbeeDeviceInfo) {
        try {
            JSONObject content = new JSONObject();
            content.put("action", action);
            // A null device, as for openzigbee and closezigbee, leaves content with only the
            // action key.
            if (zigbeeDeviceInfo != null) {
                content.put("address", zigbeeDeviceInfo.getAddress());
                content.put("name", zigbeeDeviceInfo.getName());
                content.put("status", String.valueOf(zigbeeDeviceInfo.getStatus()));
            }
            send(context, "zigbeeDevice", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void send(Context context, String type, JSONObject content) throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put("solarSn", SpManager.getInstance(context).getSolarSn());
        msg.put("type", type);
        msg.put("content", content);
        Intent intent = new Intent("com.calnonor.solar.SocketSendService");
        intent.putExtra("msg", msg.toString());
        // A receiver without this permission gets nothing, and the sender is not told.
        context.sendBroadcast(intent, "com.calnonor.intelliproperty.permission.SOCKET_SEND");
    }
}
