// Stand-in for the Tencent location SDK's manager (not served by any registry): the device's
// position comes from the platform LocationManager's last known fix over the enabled providers,
// its district from the platform Geocoder. The answer reaches the listener on the main thread.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> pending = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /** 请求定位，返回 0 表示已受理，结果稍后回调 listener */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        // Answers once from the platform's last known fix and ignores the request argument,
        // whereas the Tencent SDK's requestLocationUpdates keeps delivering fixes until
        // removeUpdates is called.
        removeUpdates(listener);
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                pending.remove(listener);
                Location fix;
                try {
                    fix = lastKnownFix();
                } catch (SecurityException e) {
                    listener.onLocationChanged(null, TencentLocation.ERROR_NO_FIX, "没有定位权限");
                    return;
                }
                if (fix == null) {
                    listener.onLocationChanged(null, TencentLocation.ERROR_NO_FIX, "设备没有可用的位置");
                } else {
                    listener.onLocationChanged(new TencentLocation(fix, district(fix)),
                            TencentLocation.ERROR_OK, "OK");
                }
            }
        };
        pending.put(listener, answer);
        handler.post(answer);
        return 0;
    }

    /** 停止定位，尚未送达的结果不再回调 */
    public void removeUpdates(TencentLocationListener listener) {
        Runnable answer = pending.remove(listener);
        if (answer != null) {
            handler.removeCallbacks(answer);
        }
    }

    private Location lastKnownFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    private String district(Location fix) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list != null && !list.isEmpty() && list.get(0).getSubLocality() != null) {
                return list.get(0).getSubLocality();
            }
        } catch (IOException e) {
            // 无网络或无地理编码服务时区县留空
        }
        return "";
    }
}
