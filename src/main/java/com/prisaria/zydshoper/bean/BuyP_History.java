/*
 * One record of buying P points; every value, including points and amount, is a String, so parse
 * before doing arithmetic.
 */
package com.prisaria.zydshoper.bean;

/**
 * 购买P积分记录 {"createDate":"..","pScore":"..","payMoney":"..","payType":".."}
 */
public class BuyP_History {
    private String createDate;
    private String pScore;//购买的P积分
    private String payMoney;//支付金额
    private String payType;//支付方式

    public String getCreateDate() {
        return createDate;
    }

    public String getPScore() {
        return pScore;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getPayType() {
        return payType;
    }
}
