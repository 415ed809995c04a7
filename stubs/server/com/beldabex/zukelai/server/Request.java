/*
 * 后端替身（stubs/server）：一次 App 请求解析后的样子。
 * 参数来自查询串、表单（application/x-www-form-urlencoded）或 multipart/form-data；
 * multipart 的文件部分按字段名（file0、file1……）存为字节，忽略它声明的 Content-Type（App 写的是 text/x-markdown）。
 */
package com.beldabex.zukelai.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    private final String mMethod;
    private final String mHost;
    private final String mPath;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, byte[]> mFiles = new LinkedHashMap<>();
    private String mUid;

    Request(String method, String host, String path) {
        mMethod = method;
        mHost = host;
        mPath = path;
    }

    static Request parse(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        Request req = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath());
        req.parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && body.length > 0) {
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                req.parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (lower.startsWith("multipart/form-data")) {
                req.parseMultipart(body, attribute(type, "boundary"));
            }
        }
        return req;
    }

    public String method() {
        return mMethod;
    }

    /** 请求的主机名（路由不看它，仅供日志） */
    public String host() {
        return mHost;
    }

    public String path() {
        return mPath;
    }

    /** 参数值；没有或为空串时为 null（App 本来就不发空值） */
    public String param(String name) {
        String v = mParams.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public Map<String, String> params() {
        return mParams;
    }

    /** multipart 上传的文件：字段名 -> 字节 */
    public Map<String, byte[]> files() {
        return mFiles;
    }

    public String deviceId() {
        return param("device_id");
    }

    /** 购物车、搜索历史的主人：登录时为 uid，否则为 "device:" + device_id；都没有为 null */
    public String owner() {
        return mUid != null ? mUid : deviceId() != null ? "device:" + deviceId() : null;
    }

    /** 已登录的调用者：uid 持有本服务签发的 token 时为该 uid，否则为 null */
    public String uid() {
        return mUid;
    }

    void setUid(String uid) {
        mUid = uid;
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            mParams.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // 结束分隔符
            }
            start = skipCrlf(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int split = indexOf(body, headerEnd, start);
            if (split >= 0 && split < end) {
                String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, split + 4, end);
                String disposition = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        disposition = line.substring(line.indexOf(':') + 1);
                    }
                }
                String name = attribute(disposition, "name");
                if (name != null) {
                    if (attribute(disposition, "filename") != null) {
                        mFiles.put(name, content);
                    } else {
                        mParams.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    /** 取头部里 key=value 或 key="value" 的值 */
    private static String attribute(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith(key + "=")) {
                String v = p.substring(key.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
            return i + 2;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
