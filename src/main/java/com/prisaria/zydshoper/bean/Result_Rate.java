/*
 * val is a primitive double, so it reads 0.0 if it is never set.
 */
package com.prisaria.zydshoper.bean;

/**
 * 倍率/手续费 {"error":0,"val":1.5}
 */
public class Result_Rate {
    private double val;

    public double getVal() {
        return val;
    }
}
