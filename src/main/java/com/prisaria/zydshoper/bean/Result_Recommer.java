/*
 * Referrer response; unlike most wrappers here, list is a single ListBean object holding the
 * referrer's tel and name.
 */
package com.prisaria.zydshoper.bean;

/**
 * 推荐人信息，list 为单个对象 {"error":0,"list":{"tel":"..","name":".."}}
 */
public class Result_Recommer {
    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public static class ListBean {
        private String tel;
        private String name;

        public String getTel() {
            return tel;
        }

        public String getName() {
            return name;
        }
    }
}
