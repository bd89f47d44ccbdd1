/*
 * Wraps the app's default SharedPreferences as static get and set helpers for ints, strings and
 * booleans, keyed by the string constants declared here. Every call reaches the preferences
 * through App.mContext, so the context argument only matters in GetShareString's null check.
 */
package com.prisaria.zydshoper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prisaria.zydshoper.application.App;

public class SharePreUtil {

    public static final String URL_BASE = "URL_BASE";
    public static final String USER_INFO = "user_info";
    public static final String LOGIN_JSON = "login_json";
    public static final String USER_AccountInfo = "user_AccountInfo";
    //选中id
    public static final String USER_ID = "user_id";

    public static final String BOOK_INFO = "book_info";

    /**
     * commit() writes synchronously before returning; its success result is discarded.
     */
    public static void SetShareInt(Context context, String keyname, int value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(App.mContext);
        sp.edit().putInt(keyname, value).commit();
    }

    public static int GetShareInt(Context context, String keyname) {
        // A key that was never stored yields -1, so callers cannot tell it apart from a stored -1.
        int value = PreferenceManager.getDefaultSharedPreferences(App.mContext).getInt(keyname, -1);
        return value;
    }

    public static void SetShareString(Context context, String keyname, String value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(App.mContext);
        sp.edit().putString(keyname, value).commit();
    }

    public static String GetShareString(Context context, String keyname) {
        // Only when both arguments are null does this return "" early; a missing key also gives ""
        // through the lookup default.
        if( context==null&&keyname==null){
            return "";
        }else{
            return PreferenceManager.getDefaultSharedPreferences(App.mContext).getString(keyname, "");
        }
    }

    public static boolean GetShareBoolean(Context context, String keyname) {
        // Missing keys read as false.
        boolean value = PreferenceManager.getDefaultSharedPreferences(App.mContext).getBoolean(keyname, false);
        return value;
    }

    public static void SetShareBoolean(Context context, String keyname, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.mContext);
        sp.edit().putBoolean(keyname, value).commit();
    }

}
