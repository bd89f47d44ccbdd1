/*
 * Reply holder with a string error value and a single UserInfo object under list; both stay null
 * until set.
 */
package com.prisaria.zydshoper.bean;

public class Result_UserInfo {
    private String error;
    private UserInfo list;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public UserInfo getList() {
        return list;
    }

    public void setList(UserInfo list) {
        this.list = list;
    }
}
