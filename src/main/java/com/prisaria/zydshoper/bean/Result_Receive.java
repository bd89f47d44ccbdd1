/*
 * Wrapper whose list field holds Receive records from the response.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * {"error":0,"list":[Receive]}
 */
public class Result_Receive {
    private List<Receive> list;

    public List<Receive> getList() {
        return list;
    }
}
