/*
 * error is a primitive int, so when it is never set it reads 0, the success value.
 */
package com.prisaria.zydshoper.bean;

/**
 * 接口返回的公共部分，error为0表示成功
 */
public class Result {
    int error;

    public int getError() {
        return error;
    }
}
