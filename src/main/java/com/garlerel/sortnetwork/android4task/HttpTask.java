package com.garlerel.sortnetwork.android4task;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个HTTP请求：有文件时multipart提交，有参数时表单POST，否则GET。由SortNetWork在后台线程执行。
 */
public class HttpTask implements Runnable {
    private static final String BOUNDARY = "----SortNetWorkBoundary7e1c";

    private final Context context;
    private final int id;
    private long taskOutTime = 30 * 1000;
    private int responsetype = 1;
    private NetTaskStateListenner stateChangeListenner;
    private String contentCharset = "utf-8";
    private NetUrl urlConfig;
    private final List<String[]> params = new ArrayList<String[]>();
    private final List<Object[]> filesParams = new ArrayList<Object[]>();

    public HttpTask(Context context, int id) {
        this.context = context;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTaskOutTime(long taskOutTime) {
        this.taskOutTime = taskOutTime;
    }

    /** 返回内容类型，1为文本 */
    public void setResponsetype(int responsetype) {
        this.responsetype = responsetype;
    }

    public void setStateChangeListenner(NetTaskStateListenner listenner) {
        this.stateChangeListenner = listenner;
    }

    public void setContentCharset(String contentCharset) {
        this.contentCharset = contentCharset;
    }

    public void setUrlConfig(NetUrl urlConfig) {
        this.urlConfig = urlConfig;
    }

    public void addParam(String name, String value) {
        params.add(new String[] { name, value });
    }

    public void addFilesParam(String name, File file) {
        filesParams.add(new Object[] { name, file });
    }

    @Override
    public void run() {
        stateChangeListenner.onStarted();
        String response;
        try {
            response = request();
        } catch (SocketTimeoutException e) {
            stateChangeListenner.onTimeOut();
            return;
        } catch (Exception e) {
            stateChangeListenner.onError(e);
            return;
        }
        stateChangeListenner.onFinished(response);
    }

    private String request() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlConfig.getUrl()).openConnection();
        try {
            conn.setConnectTimeout((int) taskOutTime);
            conn.setReadTimeout((int) taskOutTime);
            conn.setUseCaches(false);
            if (!filesParams.isEmpty()) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                writeMultipart(conn.getOutputStream());
            } else if (!params.isEmpty()) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + contentCharset);
                OutputStream out = conn.getOutputStream();
                out.write(formBody().getBytes(contentCharset));
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            return readText(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private String formBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param[0], contentCharset)).append('=');
            if (param[1] != null) {
                sb.append(URLEncoder.encode(param[1], contentCharset));
            }
        }
        return sb.toString();
    }

    private void writeMultipart(OutputStream os) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        for (String[] param : params) {
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + param[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=" + contentCharset + "\r\n\r\n").getBytes(contentCharset));
            if (param[1] != null) {
                out.write(param[1].getBytes(contentCharset));
            }
            out.write("\r\n".getBytes(contentCharset));
        }
        for (Object[] fileParam : filesParams) {
            File file = (File) fileParam[1];
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + fileParam[0] + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(contentCharset));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(contentCharset));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(contentCharset));
        out.close();
    }

    private String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bos.toString(contentCharset);
    }
}
