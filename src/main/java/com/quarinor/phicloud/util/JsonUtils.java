/*
 * Wraps Gson and org.json to convert between JSON text and Java objects, maps or single string
 * fields. Parse failures are logged or printed instead of thrown. The single-object and field
 * lookups then return null, and list parsing returns whatever elements it read before the failure.
 */
package com.quarinor.phicloud.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通类别转换成其他类别
 */
public final class JsonUtils {
    /**
     * json转成bean
     */
    public static <T> T fromJson(Class<T> tClass, String jsonString) {
        Gson gson = new Gson();
        T result = null;
        try {
            // On malformed text the exception is caught, the input is logged under tag "xu", and
            // null is returned.
            result = gson.fromJson(jsonString, tClass);
        } catch (Exception e) {
            Log.e("xu", "json:"+jsonString);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * bean转成json
     */
    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * json串取其中的某一个
     */
    public static String getJsonString(String key, String jsonString) {
        String res = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // getString throws when the key is absent, so a missing key yields null.
            res = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * map转Json
     */
    public static String mapToJson(Map<String, String> map) {
        Gson gson = new Gson();
        String json = gson.toJson(map);
        return json;
    }

    public static <T> List<T> fromJsonList(Class<T> cls, String jsonString) {
        Gson gson = new Gson();
        List<T> lst = new ArrayList<>();
        try {
            // The whole input must be a JSON array. An object or malformed text throws, is logged,
            // and leaves the list empty.
            JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
            for (JsonElement elem : array) {
                // Each element is converted on its own, so a failure partway through keeps the
                // elements already added. A bad third element, for example, returns a two-item
                // list.
                lst.add(gson.fromJson(elem, cls));
            }
        } catch (Exception e) {
            Log.e("==", e.getMessage());
        }
        return lst;
    }
}
