// Stand-in for the Tencent location SDK's TencentLocation (not served by any registry): a fix of
// the device, wrapping the platform Location and the district the platform Geocoder named.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    /** 定位成功 */
    public static final int ERROR_OK = 0;
    /** 设备没有可用的位置 */
    public static final int ERROR_NO_FIX = 1;

    private final Location location;
    private final String district;

    public TencentLocation(Location location, String district) {
        this.location = location;
        this.district = district;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** 区县名，无从得知时为空串 */
    public String getDistrict() {
        return district;
    }
}
