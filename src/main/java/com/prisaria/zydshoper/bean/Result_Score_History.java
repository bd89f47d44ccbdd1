/*
 * Wrapper whose list field holds the Score_History records of the response.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * {"error":0,"list":[Score_History]}
 */
public class Result_Score_History {
    private List<Score_History> list;

    public List<Score_History> getList() {
        return list;
    }
}
