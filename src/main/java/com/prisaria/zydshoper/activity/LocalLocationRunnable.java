/*
 * Answers the activity's pending location callback from its cached fix as
 * latitude,longitude,district and logs the same; lcCallback and latLng are both read when run
 * executes.
 */
package com.prisaria.zydshoper.activity;

import android.util.Log;

class LocalLocationRunnable implements Runnable{
    final MainActivity activity;

    LocalLocationRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.lcCallback.onSuccess(activity.latLng.getLatitude()+","+activity.latLng.getLongitude()+","+activity.latLng.getDistrict());
        Log.i("dove", "返回本地定位-"+activity.latLng.getLatitude()+","+activity.latLng.getLongitude()+","+activity.latLng.getDistrict());
    }
}
