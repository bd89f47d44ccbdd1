/*
 * Shows a message as a short Toast in the given context.
 */
package com.prisaria.zydshoper.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 简单提示
 */
public class Tip {

    public static void showTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
