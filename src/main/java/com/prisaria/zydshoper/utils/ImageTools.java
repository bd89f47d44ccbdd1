/*
 * Loads an image file scaled down to fit a box, and writes bitmaps back as JPEG files.
 */
package com.prisaria.zydshoper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具
 */
public class ImageTools {

    /**
     * 读取图片文件并缩放到w*h以内（保持比例），读取失败返回null
     */
    public static Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        // 先按2的倍数粗略缩小，再精确缩放
        int sample = 1;
        // Doubles the sample while the halved size still covers the box: a 4000 by 3000 file
        // fitted into 800 by 600 gives sample 4, so it decodes at about 1000 by 750.
        while (width / (sample * 2) >= w && height / (sample * 2) >= h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, scale is min(0.8, 0.8), so the result is 800 by 600; images
        // already inside the box are never enlarged.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max keeps each side at least 1 pixel for very thin images.
        int dw = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int dh = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dw, dh, true);
        // Recycle the source only if a separate bitmap came back; otherwise the source is the
        // result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 保存为JPEG文件，bitmap为null时不写
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 90; errors are printed and not rethrown, so the caller cannot tell whether
            // the file was written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
