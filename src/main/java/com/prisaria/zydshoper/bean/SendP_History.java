/*
 * One record of P points sent to someone, with date, recipient name, tel and current_pscore;
 * unlike BuyP_History, its keys use underscores, as in create_date.
 */
package com.prisaria.zydshoper.bean;

/**
 * 赠送P积分记录 {"create_date":"..","name":"..","tel":"..","current_pscore":".."}
 */
public class SendP_History {
    private String create_date;
    private String name;//收款人姓名
    private String tel;
    private String current_pscore;

    public String getCreate_date() {
        return create_date;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getCurrent_pscore() {
        return current_pscore;
    }
}
