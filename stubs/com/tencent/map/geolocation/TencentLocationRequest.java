// Stand-in for the Tencent location SDK's request (not served by any registry): it carries no
// settings, since the app sets none.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }
}
