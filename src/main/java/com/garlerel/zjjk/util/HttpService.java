package com.garlerel.zjjk.util;

import com.garlerel.zjjk.network.RequestHttp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 天气查询请求(地址在 assets/serverConfig.properties 的 weatherUrl 中配置)
 */
public class HttpService {

	private static final int TIME_OUT = 10 * 1000;

	/**
	 * 查询城市天气，返回服务器的原文；请求失败时返回null
	 */
	public static String getWeather(String city) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(RequestHttp.getWeatherUrl()
					+ URLEncoder.encode(city, "utf-8")).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return new String(bos.toByteArray(), "utf-8");
		} catch (Exception e) {
			Logger.i("getWeather: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
