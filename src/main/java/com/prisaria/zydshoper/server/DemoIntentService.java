/*
 * Receives push SDK callbacks and only logs them: the client id, and message payloads decoded with
 * the platform default charset. A null payload is skipped.
 */
package com.prisaria.zydshoper.server;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;

/**
 * 接收个推推送数据的服务
 */
public class DemoIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.i("dove", "个推 clientid-" + clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, byte[] payload) {
        if (payload != null) {
            Log.i("dove", "个推透传消息-" + new String(payload));
        }
    }
}
