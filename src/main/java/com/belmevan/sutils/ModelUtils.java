/*
 * Converts between JSON and objects with Gson and offers small null helpers. json2Bean returns
 * null for null, empty or unparsable JSON, and beanToJson returns "" for null.
 */
package com.belmevan.sutils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ModelUtils {

    public static <T> T json2Bean(String json, Class<T> clazz){
        T tBean = null;
        try {
            if (!isNotNull(json)){
                return null;
            }
            Gson gson = new Gson();
            tBean = gson.fromJson(json, clazz);
        } catch (Exception e) {
        }
        return tBean;
    }

    public static String beanToJson(Object object){
        if (object == null){
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    // 将数组转换成List集合
    public static <T> List<T> array2List(T[] t){
        // Always returns a new list, which is empty for a null or empty array.
        List<T> list = new ArrayList<T>();
        if (t != null && t.length > 0){
            for (int i = 0; i<t.length; i++){
                list.add(t[i]);
            }
        }
        return list;
    }

    /**
     * Only null and the exact empty string count as missing; a string of spaces counts as present.
     */
    public static boolean isNotNull(Object object){
        if (object == null){
            return false;
        } else if (object instanceof String){
            if ("".equals(object)){
                return false;
            }
        }
        return true;
    }
}
