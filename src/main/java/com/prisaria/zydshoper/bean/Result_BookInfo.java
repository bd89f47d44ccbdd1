/*
 * Reply holder whose int error defaults to 0 and whose list arrives as one unparsed string, left
 * for the caller to decode.
 */
package com.prisaria.zydshoper.bean;

public class Result_BookInfo {
   int error;
    String list;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }
}
