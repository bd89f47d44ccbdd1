/*
 * Serializable record of one score history entry that mixes double amounts with string dates, a
 * phone string and a type label. It only stores values, and its toString gives a short debug form.
 */
package com.prisaria.zydshoper.bean;

import java.io.Serializable;

public class Score_History implements Serializable{
    private double count_money;
    private String create_date;
    private double money;
    private String type;
    private String client_tel;//消费者ID
    /**
     * Stored as a double, so comparing it with whole numbers means comparing floating-point
     * values.
     */
    private double type_index;
    private String unit_number_date;//产股时间

    public double getCount_money() {
        return count_money;
    }

    public void setCount_money(double count_money) {
        this.count_money = count_money;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setClient_tel(String client_tel) {
        this.client_tel = client_tel;
    }

    public String getClient_tel() {
        return client_tel;
    }

    public double getType_index() {
        return type_index;
    }

    public void setType_index(double type_index) {
        this.type_index = type_index;
    }

    public String getUnit_number_date() {
        return unit_number_date;
    }

    public void setUnit_number_date(String unit_number_date) {
        this.unit_number_date = unit_number_date;
    }

    /**
     * Covers five of the seven fields: only count_money, create_date, money, type and type_index
     * appear, while client_tel and unit_number_date are left out.
     */
    @Override
    public String toString() {
        return "Score_History{" +
                "count_money=" + count_money +
                ", create_date='" + create_date + '\'' +
                ", money=" + money +
                ", type='" + type + '\'' +
                ", type_index=" + type_index +
                '}';
    }
}
