package com.prisaria.zydshoper.bean;

/**
 * 短信验证码 {"error":0,"code":"123456"}
 */
public class Result_cms {
    private String code;

    public String getCode() {
        return code;
    }
}
