/*
 * Plain record of one score history entry in which every field, scores and date included, is held
 * as a String that starts null. The setters store whatever text they receive, so callers must
 * parse count_score and current_score before doing any arithmetic.
 */
package com.prisaria.zydshoper.bean;

public class Integral_History {

    private String bus_name;
    private String count_score;
    private String create_date;
    private String current_score;
    private String uid;

    public String getBus_name() {
        return bus_name;
    }

    public void setBus_name(String bus_name) {
        this.bus_name = bus_name;
    }

    public String getCount_score() {
        return count_score;
    }

    public void setCount_score(String count_score) {
        this.count_score = count_score;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getCurrent_score() {
        return current_score;
    }

    public void setCurrent_score(String current_score) {
        this.current_score = current_score;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
