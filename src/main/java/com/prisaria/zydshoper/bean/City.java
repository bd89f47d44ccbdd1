/*
 * List of child regions under one parent; its Area elements use the key areaname, unlike Areas,
 * CityList and Province, which use name.
 */
package com.prisaria.zydshoper.bean;

import java.util.List;

/**
 * 下级地区列表（按 parentid）{"error":0,"list":[{"id":"..","areaname":".."}]}
 */
public class City {
    private List<Area> list;

    public List<Area> getList() {
        return list;
    }

    public static class Area {
        private String id;
        private String areaname;

        public String getId() {
            return id;
        }

        public String getAreaname() {
            return areaname;
        }
    }
}
