/*
 * Login response whose list holds ListBean entries with the user id, region code and old-user
 * flag; all three are Strings, and the flag holds a text value rather than a boolean.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * 登录结果 {"error":0,"list":[{"uid":"..","region_code":"..","is_old":"是"}]}
 */
public class LoginResult {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String uid;
        private String region_code;//地区编码，为空时需先选择地址
        private String is_old;//老用户为"是"

        public String getUid() {
            return uid;
        }

        public String getRegion_code() {
            return region_code;
        }

        public String getIs_old() {
            return is_old;
        }
    }
}
