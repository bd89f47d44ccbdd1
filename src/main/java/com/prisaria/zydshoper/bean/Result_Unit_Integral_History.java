/*
 * Wrapper whose list field holds the Unit_Integral_History records of the response.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * {"error":0,"list":[Unit_Integral_History]}
 */
public class Result_Unit_Integral_History {
    private List<Unit_Integral_History> list;

    public List<Unit_Integral_History> getList() {
        return list;
    }
}
