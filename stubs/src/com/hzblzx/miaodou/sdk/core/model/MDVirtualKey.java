/*
 * Stand-in for the Miaodou door SDK's MDVirtualKey: the key a door was opened with (the app only passes it on).
 */
package com.hzblzx.miaodou.sdk.core.model;

public class MDVirtualKey {
}
