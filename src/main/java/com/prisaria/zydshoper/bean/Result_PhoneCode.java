/*
 * Holds the user_id returned with the verification code response.
 */
package com.prisaria.zydshoper.bean;

/**
 * 推广会员获取验证码的结果 {"error":0,"user_id":".."}
 */
public class Result_PhoneCode {
    private String user_id;

    public String getUser_id() {
        return user_id;
    }
}
