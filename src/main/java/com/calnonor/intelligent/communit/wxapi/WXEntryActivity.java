/*
 * Adds nothing of its own; all handling comes from the Umeng WeChat callback activity.
 */
package com.calnonor.intelligent.communit.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {


}
