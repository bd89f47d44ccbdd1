/*
 * Wraps the SelectUser entries found for a phone number lookup.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * {"error":0,"list":[SelectUser]}
 */
public class Result_SelectUser {
    private List<SelectUser> list;

    public List<SelectUser> getList() {
        return list;
    }
}
