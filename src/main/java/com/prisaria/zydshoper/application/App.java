/*
 * Application subclass that keeps static handles to itself and to the application context, and
 * tracks live activities through lifecycle callbacks so that exit() can finish them. The static
 * fields are null until onCreate runs, so initApplication(), init() and CacheFileUtils only work
 * after that.
 */
package com.prisaria.zydshoper.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.prisaria.zydshoper.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口，记录打开的页面
 */
public class App extends Application {
    public static Context mContext;
    private static App app;
    /**
     * Added on create and removed on destroy, so it holds the activities not yet destroyed.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        mContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static App initApplication() {
        return app;
    }

    /**
     * 用户同意隐私政策后调用
     */
    public static void init() {
        // Reads mContext, so it depends on onCreate having already run.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(mContext));
    }

    /**
     * 关闭所有页面
     */
    public void exit() {
        // Iterates over a copy because finishing can lead to onActivityDestroyed removing entries
        // from the live list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared at once, so finished activities are dropped even before their destroy callback
        // arrives.
        activities.clear();
    }
}
