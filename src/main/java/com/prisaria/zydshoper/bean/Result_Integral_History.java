/*
 * Wrapper whose list field holds Integral_History records under the key list.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * {"error":0,"list":[Integral_History]}
 */
public class Result_Integral_History {
    private List<Integral_History> list;

    public List<Integral_History> getList() {
        return list;
    }
}
