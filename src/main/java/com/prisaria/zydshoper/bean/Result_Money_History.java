/*
 * Wrapper whose list field holds the Money_History records of the response.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * {"error":0,"list":[Money_History]}
 */
public class Result_Money_History {
    private List<Money_History> list;

    public List<Money_History> getList() {
        return list;
    }
}
