/*
 * Wrapper for the account list and the only list wrapper here with a setter, so the list can be
 * replaced after parsing.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * 账户信息 {"error":0,"list":[{"c_score":0,"p_score":0,"score_unit_count":0,"wallet":"0"}]}
 */
public class Result_Account {
    private List<Account> list;

    public List<Account> getList() {
        return list;
    }

    public void setList(List<Account> list) {
        this.list = list;
    }
}
