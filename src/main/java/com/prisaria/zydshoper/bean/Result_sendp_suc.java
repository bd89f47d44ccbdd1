/*
 * Reply holder with two string fields that are package-private, so code in the same package can
 * read or write them without the accessors.
 */
package com.prisaria.zydshoper.bean;

/*{
    "error"="0成功",
    "to_user_name"="收款人姓名" 
}*/
public class Result_sendp_suc {
    String error;
    String to_user_name;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getTo_user_name() {
        return to_user_name;
    }

    public void setTo_user_name(String to_user_name) {
        this.to_user_name = to_user_name;
    }
}
