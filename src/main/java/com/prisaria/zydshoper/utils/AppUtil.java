/*
 * Reads this app's installed versionCode from PackageManager, using the app's own package name.
 */
package com.prisaria.zydshoper.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * 当前安装的版本号(versionCode)，取不到时为0
     */
    public static int getVersion(Context context) {
        try {
            // Flags 0 asks for no extra package details.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
