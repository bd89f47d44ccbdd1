/*
 * Serializable record of one money change, holding the old amount, the new amount and the time as
 * raw strings with no parsing or checks.
 */
package com.prisaria.zydshoper.bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java object serialization.
 */
public class Money_History implements Serializable{
    private String create_date;//创建时间
    private String old_money;
    private String to_money;

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getOld_money() {
        return old_money;
    }

    public void setOld_money(String old_money) {
        this.old_money = old_money;
    }

    public String getTo_money() {
        return to_money;
    }

    public void setTo_money(String to_money) {
        this.to_money = to_money;
    }
}
