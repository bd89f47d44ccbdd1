/*
 * District entry with id and name, the leaf of the Province, CityList, Areas hierarchy.
 */
package com.prisaria.zydshoper.bean;

/**
 * 区 {"id":"..","name":".."}
 */
public class Areas {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
