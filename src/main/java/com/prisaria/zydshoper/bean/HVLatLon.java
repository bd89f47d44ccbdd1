/*
 * Coordinates arrive as Strings, so callers must parse them before using them as numbers.
 */
package com.prisaria.zydshoper.bean;

/**
 * H5 传来的坐标 {"latitude":"..","longitude":".."}
 */
public class HVLatLon {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
