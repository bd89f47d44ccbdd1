/*
 * An empty Service with no behavior of its own; onBind returns null, so it cannot be bound.
 */
package com.prisaria.zydshoper.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务：交给 PushManager.initialize，由推送 SDK 启动
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
