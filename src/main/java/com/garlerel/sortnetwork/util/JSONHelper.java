/*
 * Maps a JSON array of objects onto new instances of a class by reflection. Each array element
 * becomes one instance, in array order. Each public non-static field whose name is a key in that
 * object takes the key's value, read with the getter that matches the field type.
 */
package com.garlerel.sortnetwork.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * JSON转换工具
 */
public class JSONHelper {

    /**
     * 把JSON数组中的每个对象按键名赋给clazz的public字段
     */
    public static <T> ArrayList<T> parseArrayList(JSONArray array, Class<T> clazz) throws Exception {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            // clazz.newInstance needs an accessible no-argument constructor. Without one, the
            // exception goes to the caller and no list is returned.
            T item = clazz.newInstance();
            for (Field field : clazz.getFields()) {
                // Fields that are absent from the object or hold JSON null keep their default
                // value, for example 0 for an int or null for a String.
                if (Modifier.isStatic(field.getModifiers()) || !jo.has(field.getName()) || jo.isNull(field.getName())) {
                    continue;
                }
                String name = field.getName();
                Class<?> type = field.getType();
                // A field whose type is not in this chain is skipped silently.
                if (type == String.class) {
                    field.set(item, jo.getString(name));
                } else if (type == int.class || type == Integer.class) {
                    field.set(item, jo.getInt(name));
                } else if (type == long.class || type == Long.class) {
                    field.set(item, jo.getLong(name));
                } else if (type == double.class || type == Double.class) {
                    field.set(item, jo.getDouble(name));
                } else if (type == float.class || type == Float.class) {
                    // JSONObject has no float getter, so the double is narrowed, for example 0.1
                    // becomes 0.1f.
                    field.set(item, (float) jo.getDouble(name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(item, jo.getBoolean(name));
                }
            }
            list.add(item);
        }
        return list;
    }
}
