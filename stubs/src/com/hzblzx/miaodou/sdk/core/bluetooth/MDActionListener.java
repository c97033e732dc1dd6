/*
 * Stand-in for the Miaodou door SDK's MDActionListener (a vendor jar no registry serves): what the door unit
 * reports back. Only the members DoorStopActivity implements.
 */
package com.hzblzx.miaodou.sdk.core.bluetooth;

import com.hzblzx.miaodou.sdk.core.model.BigSurprise;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.util.List;

public interface MDActionListener {
    void findAvaliableKey(MDVirtualKey key);

    void onComplete(int error, MDVirtualKey key);

    void onDisconnect();

    void onError(int errorCode, int errorItem);

    void onError(int errorCode, int errorItem, MDVirtualKey key);

    void onOpendoorGetSurpirsed(List<BigSurprise> bigSurprises);

    void scaningDevices();
}
