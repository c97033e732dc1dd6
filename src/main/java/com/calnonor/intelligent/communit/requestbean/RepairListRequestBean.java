/*
 * Gson writes each public field under its own name, so renaming one changes the JSON sent for the
 * repair list.
 */
package com.calnonor.intelligent.communit.requestbean;

/**
 * 报修列表请求 (bizCode 2010), 由 Gson 转成 {"bizCode":..,"data":{"userName":..}}
 */
public class RepairListRequestBean {
    public String bizCode;
    public PostData data;

    public class PostData {
        public String userName;
    }
}
