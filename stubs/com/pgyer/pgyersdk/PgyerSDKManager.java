// Stand-in for the Pgyer update-distribution SDK (not served by any registry): it knows the newest
// build a caller has published through publishBuild (none until then) and compares its version
// code with the installed app's. The answer reaches the callback on the main thread.
package com.pgyer.pgyersdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.pgyer.pgyersdk.callback.CheckoutCallBack;
import com.pgyer.pgyersdk.model.CheckSoftModel;

public class PgyerSDKManager {
    private static CheckSoftModel newestBuild;

    /** 发布一个新版本；null 表示撤下，此后没有已知版本 */
    public static void publishBuild(CheckSoftModel build) {
        newestBuild = build;
    }

    /** 检查更新 */
    public static void checkVersionUpdate(final Activity activity, final CheckoutCallBack callback) {
        final CheckSoftModel newest = newestBuild;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int installed;
                try {
                    installed = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    callback.onFail("无法读取已安装版本");
                    return;
                }
                if (newest != null && newest.getBuildVersionNo() > installed) {
                    callback.onNewVersionExist(newest);
                } else {
                    callback.onNonentityVersionExist("当前已是最新版本");
                }
            }
        });
    }
}
