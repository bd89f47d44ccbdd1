/*
 * Wrapper whose list holds SendP_History records of points sent to others.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * {"error":0,"list":[SendP_History]}
 */
public class Result_SendP_History {
    private List<SendP_History> list;

    public List<SendP_History> getList() {
        return list;
    }
}
