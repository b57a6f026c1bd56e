package com.garlerel.zjjk.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 数据与提示工具
 */
public class DataUtil {

	/**
	 * 弹出提示框
	 */
	public static void Alert(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
