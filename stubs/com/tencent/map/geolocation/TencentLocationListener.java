// Stand-in for the Tencent location SDK's listener (not served by any registry).
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /** error 为 TencentLocation.ERROR_OK 时 location 有效，否则 location 为 null */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
