package com.garlerel.zjjk.util;

/**
 * 请求缓存开关：开启时，提交失败的请求可以保存在本地稍后再提交
 */
public class CacheUtils {
	private static final boolean NEED_CACHE = true;

	public static boolean needCache() {
		return NEED_CACHE;
	}
}
