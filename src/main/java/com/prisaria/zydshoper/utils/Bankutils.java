/*
 * Reads the bankcard.json asset as UTF-8 text and deserializes it with Gson into Bankcards,
 * returning its card list; nothing is cached, so each call rereads and reparses the file.
 */
package com.prisaria.zydshoper.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.prisaria.zydshoper.bean.Bankcards;

import java.io.InputStream;
import java.util.List;

public class Bankutils {
    private static String jsonString;

    public static List<Bankcards.Bankcard> getBankDatas(Context context) {
        String json = initJsonData(context);
        Gson gson = new Gson();
        Bankcards bankcards = gson.fromJson(json, Bankcards.class);
        return bankcards.getBankcardList();
    }


    /**
     * Returns the asset's full text, or an empty string if opening or reading throws; the buffer
     * is sized from available() and the loop keeps reading until -1, so bytes past the first read
     * are still appended.
     */
    private static String initJsonData(Context context) {//读取assets中的json数据

        String jsonData = "";


        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = context.getAssets().open("bankcard.json");

            byte[] by = new byte[is.available()];
            int len = -1;
            while ((len = is.read(by)) != -1) {
                sb.append(new String(by, 0, len, "utf-8"));

            }
            is.close();
            jsonData = sb.toString();
            return jsonData;

        } catch (Exception e) {
            e.printStackTrace();
            jsonString = "";

        }
        return "";
    }

}
