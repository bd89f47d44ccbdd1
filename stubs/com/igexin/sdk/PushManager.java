// Stand-in for the Getui push SDK's PushManager (not served by any registry): a plain push server
// on the device. It records what the app hands it (readable back through the getters), starts
// the push service it is given, and hands the client id it assigns to the registered intent
// service. No message is ever pushed from outside.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends Service> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private String clientId;
    private String alias;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** 启动推送服务并分配 client id */
    public void initialize(Context context, Class<? extends Service> serviceClass) {
        pushServiceClass = serviceClass;
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        context.startService(new Intent(context, serviceClass));
        sendClientId(context);
    }

    /** 注册接收推送数据的服务 */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
        sendClientId(context);
    }

    /** 绑定别名 */
    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    private void sendClientId(Context context) {
        if (clientId != null && intentServiceClass != null) {
            context.startService(new Intent(context, intentServiceClass)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    public Class<? extends Service> getPushServiceClass() {
        return pushServiceClass;
    }

    public Class<? extends GTIntentService> getIntentServiceClass() {
        return intentServiceClass;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAlias() {
        return alias;
    }
}
