/*
 * Part of the replacement for the app's servers (see ZjjkServer): one parsed HTTP request.
 * Reads the query string, a url-encoded form or a multipart/form-data body (utf-8); the form
 * field "params" is the JSON object of strings the app sends to the main server.
 */
package com.garlerel.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {

    /** An uploaded file part. */
    static final class Part {
        final String field;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();

    private Req(String method, String path) {
        this.method = method;
        this.path = path;
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            r.parseMultipart(body, boundaryOf(type));
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.form);
        }
        String json = r.form.get("params");
        if (json == null) json = r.query.get("params");
        if (json != null && !json.trim().isEmpty()) {
            JSONObject obj = JSON.parseObject(json);
            for (Map.Entry<String, Object> e : obj.entrySet()) {
                if (e.getValue() != null) r.params.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return r;
    }

    /** A value from params, else the form, else the query string; null when absent. */
    String get(String name) {
        String v = params.get(name);
        if (v == null) v = form.get(name);
        if (v == null) v = query.get(name);
        return v;
    }

    /** Like get, ignoring the case of the name (the query-string services mix cases). */
    String getAnyCase(String name) {
        String v = get(name);
        if (v != null) return v;
        for (Map<String, String> m : List.of(params, form, query)) {
            for (Map.Entry<String, String> e : m.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
        }
        return null;
    }

    Part file() {
        for (Part p : files) {
            if ("file".equals(p.field)) return p;
        }
        return files.isEmpty() ? null : files.get(0);
    }

    /** All request values in one map, for the record of what was sent. */
    Map<String, String> all() {
        Map<String, String> m = new LinkedHashMap<>(query);
        m.putAll(form);
        m.remove("params");
        m.putAll(params);
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a raw '%' the app sent unencoded (the receipt barcode URL is not encoded)
        }
    }

    private static String boundaryOf(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            readPart(body, start, end);
            pos = next;
        }
    }

    private void readPart(byte[] body, int start, int end) {
        String name = null, fileName = null, type = null;
        int p = start;
        while (p < end) {
            int eol = indexOf(body, new byte[] {'\n'}, p);
            if (eol < 0 || eol > end) eol = end;
            String line = new String(body, p, eol - p, StandardCharsets.UTF_8).trim();
            p = eol + 1;
            if (line.isEmpty()) break;
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attr(line, "name");
                fileName = attr(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        byte[] content = new byte[Math.max(0, end - p)];
        System.arraycopy(body, Math.min(p, end), content, 0, content.length);
        if (fileName != null) {
            files.add(new Part(name, fileName, type, content));
        } else if (name != null) {
            form.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                String v = piece.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
