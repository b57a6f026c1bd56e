package com.garlerel.pushwork.client;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * 包与JSON之间的转换
 */
public class JSONHelper {

	/**
	 * 只转换对象所属类自身声明的字段（不含父类字段和静态字段），值为null的字段不输出
	 */
	public static String toJSON(Object obj) {
		JSONObject jo = new JSONObject();
		if (obj == null) {
			return jo.toString();
		}
		for (Field field : obj.getClass().getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || field.isSynthetic()) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(obj);
				if (value != null) {
					jo.put(field.getName(), value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jo.toString();
	}

	public static boolean isNull(JSONObject jo) {
		return jo == null || jo.length() == 0;
	}
}
