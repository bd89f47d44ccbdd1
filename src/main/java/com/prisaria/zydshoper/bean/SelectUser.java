/*
 * A user found by phone number; all three fields are Strings with getters only, so their values
 * come from parsing and not from setters.
 */
package com.prisaria.zydshoper.bean;

/**
 * 按手机号查到的用户 {"uid":"..","name":"..","tel":".."}
 */
public class SelectUser {
    private String uid;
    private String name;
    private String tel;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }
}
