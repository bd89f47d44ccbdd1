/*
 * Carries a failed request's message; only msg has a getter.
 */
package com.prisaria.zydshoper.bean;

/**
 * 请求失败时返回的提示信息
 */
public class ErrorResult {
    int error;
    String msg;

    public String getMsg() {
        return msg;
    }
}
