package com.garlerel.zjjk.util;

import java.text.DecimalFormat;

/**
 * 数值格式化
 */
public class ArithUtil {

	/**
	 * 最多两位小数，去掉末尾的0，如90.0为"90"，3.50为"3.5"
	 */
	public static String formatPrice(double value) {
		return new DecimalFormat("0.##").format(value);
	}
}
