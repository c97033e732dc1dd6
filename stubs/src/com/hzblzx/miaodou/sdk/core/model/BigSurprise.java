/*
 * Stand-in for the Miaodou door SDK's BigSurprise (a prize a door opening may bring); the app never reads one.
 */
package com.hzblzx.miaodou.sdk.core.model;

public class BigSurprise {
}
