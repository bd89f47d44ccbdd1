/*
 * Holder mirroring the JSON object described below, with all five values, the score among them,
 * kept as strings. A numeric score must be parsed by the caller, and a value that is never set
 * simply leaves its field null.
 */
package com.prisaria.zydshoper.bean;

/**
 * Json串
 * {
 *     "uid": 收款人用户id,
 *     "wallet": 收款人账户,
 *     "score": 用户使用的积分,
 *     "tel" : 电话,
 *     "name": 用户姓名
 * }

 */
public class Receive {
    private String uid;//: 收款人用户id,
    private String wallet;//: 收款人账户,
    /**
     * No check is made that score holds a number.
     */
    private String score;//: 用户使用的积分,
    private String tel;//: 电话,
    private String name;//: 用户姓名

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getWallet() {
        return wallet;
    }

    public String getScore() {
        return score;
    }

    public String getTel() {
        return tel;
    }

    public String getName() {
        return name;
    }
}
