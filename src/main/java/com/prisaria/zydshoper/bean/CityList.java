/*
 * City entry in the region tree; despite its name, cityList here holds the districts as Areas
 * objects.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * 市 {"id":"..","name":"..","cityList":[区]}
 */
public class CityList {
    private String id;
    private String name;
    private List<Areas> cityList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Areas> getCityList() {
        return cityList;
    }
}
