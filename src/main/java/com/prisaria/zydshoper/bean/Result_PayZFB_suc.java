/*
 * Here list is a plain String, not a list or object.
 */
package com.prisaria.zydshoper.bean;

/**
 * 支付宝下单结果，list 为订单串 {"error":0,"list":"orderInfo"}
 */
public class Result_PayZFB_suc {
    private String list;

    public String getList() {
        return list;
    }
}
