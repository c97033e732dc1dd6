/*
 * Stand-in for the Miaodou door SDK's MiaodouKeyAgent (a vendor jar for a Bluetooth door unit; no registry serves
 * it and there is no door here). It keeps the listener the app registers; openDoor acts as the door unit does
 * when it opens: it reports onComplete(0, key) on the UI thread, then onDisconnect as the unit drops the link.
 */
package com.hzblzx.miaodou.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

public final class MiaodouKeyAgent {
    private static MDActionListener listener;

    private MiaodouKeyAgent() {
    }

    public static void init(Context context) {
    }

    public static void registerBluetooth(Context context) {
    }

    public static void setMDActionListener(MDActionListener l) {
        listener = l;
    }

    public static void setNeedSensor(boolean needSensor) {
    }

    public static void disableToast() {
    }

    /**
     * Every argument is ignored and each call succeeds with a newly made key, whereas the vendor
     * SDK uses them to reach the door unit.
     */
    public static void openDoor(Context context, String userID, String pvalue, String communityID, String reserveKey) {
        final MDVirtualKey key = new MDVirtualKey();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(0, key);
                if (listener != null) listener.onDisconnect();
            }
        });
    }

    public static void unregisterMiaodouAgent() {
        listener = null;
    }
}
