/*
 * Builds a new JPEG path under a photos folder on each call; App.onCreate must have run first,
 * since App.mContext is read.
 */
package com.prisaria.zydshoper.utils;

import com.prisaria.zydshoper.application.App;

import java.io.File;

/**
 * 上传图片的本地缓存路径，位于FileProvider已声明的目录下
 */
public class CacheFileUtils {
    private static int count;

    /**
     * 每次返回一个新的jpg文件路径（应用外部文件目录，取不到时用内部文件目录）
     */
    public static String getUpLoadPhotosPath() {
        File root = App.mContext.getExternalFilesDir(null);
        if (root == null) {
            root = App.mContext.getFilesDir();
        }
        File dir = new File(root, "photos");
        dir.mkdirs();
        // The time in milliseconds plus a counter keeps names apart within one millisecond:
        // IMG_<time>_1.jpg, then IMG_<time>_2.jpg.
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (++count) + ".jpg").getAbsolutePath();
    }
}
