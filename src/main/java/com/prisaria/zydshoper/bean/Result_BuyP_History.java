/*
 * Wraps the list of BuyP_History records returned for purchase history.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * {"error":0,"list":[BuyP_History]}
 */
public class Result_BuyP_History {
    private List<BuyP_History> list;

    public List<BuyP_History> getList() {
        return list;
    }
}
