/*
 * Plain holder for a user's account figures: two score balances and a further count, all doubles
 * that start at 0.0, plus a wallet string that starts null. Every field is read and written only
 * through its own getter and setter, with no checks.
 */
package com.prisaria.zydshoper.bean;

public class Account {

    private double c_score ;//消费积分
    private double p_score;// 服务积分
    private double score_unit_count;
    private String wallet;

    public double getC_score() {
        return c_score;
    }

    public void setC_score(double c_score) {
        this.c_score = c_score;
    }

    public double getP_score() {
        return p_score;
    }

    public void setP_score(double p_score) {
        this.p_score = p_score;
    }

    public double getScore_unit_count() {
        return score_unit_count;
    }

    public void setScore_unit_count(double score_unit_count) {
        this.score_unit_count = score_unit_count;
    }

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }
}
