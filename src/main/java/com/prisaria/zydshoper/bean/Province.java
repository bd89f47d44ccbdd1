/*
 * Top of the region tree: each province lists its cities in cityList, and each CityList in turn
 * lists its districts.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * 省，来自 assets/china_city_data.json: [{"id":"..","name":"..","cityList":[...]}]
 */
public class Province {
    private String id;
    private String name;
    private List<CityList> cityList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CityList> getCityList() {
        return cityList;
    }
}
