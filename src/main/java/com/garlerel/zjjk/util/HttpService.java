package com.garlerel.zjjk.util;

import com.garlerel.zjjk.Declare;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * 天气查询：按城市名取天气数据，原样返回文本，由天气页面解析；失败返回null<br>
 * 地址在 assets/serverConfig.properties 的 weatherUrl 中配置
 */
public class HttpService {

    public static Object getWeather(String city) {
        HttpURLConnection conn = null;
        try {
            Properties prop = new Properties();
            InputStream is = Declare.context.getAssets().open("serverConfig.properties");
            prop.load(is);
            is.close();
            String url = prop.getProperty("weatherUrl") + "?city=" + URLEncoder.encode(city, "utf-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("utf-8");
        } catch (Exception e) {
            Logger.i("天气查询失败：" + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
