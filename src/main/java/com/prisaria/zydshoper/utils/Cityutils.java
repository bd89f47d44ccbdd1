/*
 * Loads the china_city_data.json asset and converts it into a list of Province objects. The text
 * is read whole, parsed as a JSON array, and each element is mapped by Gson on its own; the file
 * is reread on every call.
 */
package com.prisaria.zydshoper.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.prisaria.zydshoper.bean.Province;

import java.io.InputStream;
import java.util.ArrayList;

public class Cityutils {
    private static String jsonString;

    public static ArrayList<Province> getCityDatas(Context context) {
        String json = initJsonData(context);
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // The asset's root must be a JSON array, because getAsJsonArray throws for any other kind
        // of root.
        JsonArray jsonArray = parser.parse(json).getAsJsonArray();
        ArrayList<Province> provinces = new ArrayList<>();
        // Provinces keep the order they have in the file.
        for (JsonElement jsonElement : jsonArray) {
            Province province = gson.fromJson(jsonElement, Province.class);
            provinces.add(province);
        }
        return provinces;
    }


    /**
     * Returns the whole asset as UTF-8 text, reading until -1, or an empty string if opening or
     * reading throws.
     */
    private static String initJsonData(Context context) {//读取assets中的json数据

        String jsonData = "";


        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = context.getAssets().open("china_city_data.json");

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
