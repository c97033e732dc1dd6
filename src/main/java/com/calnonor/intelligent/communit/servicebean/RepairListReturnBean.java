/*
 * Gson maps the reply onto these nested types by field name, so the fields must keep their
 * spelling exactly, including the capitals of PrivateList and PublicList. The two entry types have
 * the same fields but stay separate, so each list gets its own element class.
 */
package com.calnonor.intelligent.communit.servicebean;

import java.util.ArrayList;
import java.util.List;

/**
 * 报修列表返回 (bizCode 2010): data[0] 中有个人报修 PrivateList 和公共报修 PublicList
 */
public class RepairListReturnBean {
    public List<DataBean> data;

    public static class DataBean {
        /**
         * Either list may be missing from the reply, and Gson then leaves that field null, so
         * check both before iterating.
         */
        public ArrayList<PrivateListBean> PrivateList;
        public ArrayList<PublicListBean> PublicList;

        public static class PrivateListBean {
            public String repairid;
            public String oderid;
            public String addtime;
            public String serviceuer;
            public String servicetel;
            public String status;
            public String contactName;
            public String repairType;
            public String content;
        }

        public static class PublicListBean {
            public String repairid;
            public String oderid;
            public String addtime;
            public String serviceuer;
            public String servicetel;
            public String status;
            public String contactName;
            public String repairType;
            public String content;
        }
    }
}
