/*
 * 后端替身（stubs/server）：一个回复。
 * 接口回复用 {code, msg, data} 信封（entity/ZKLCallback 的读法）：每个回复都带 data 键且不为 null；
 * 列表一律给 []。自己解析顶层键的调用方（RAW，如 cart/add 的 msg、panic 的 state）用 json(...)。
 */
package com.beldabex.zukelai.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Reply {
    public static final String OK = "A00000";
    public static final String NOT_LOGGED_IN = "A00001";
    /** 业务失败（App 会 toast 出 msg） */
    public static final String FAILED = "P00400";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] body;
    /** 信封里的 code，仅用于日志 */
    final String code;

    private Reply(int status, String contentType, byte[] body, String code) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.code = code;
    }

    /** 成功：{"code":"A00000","msg":"成功","data":data}；data 为 null 时给 {} */
    public static Reply ok(Object data) {
        return envelope(OK, "成功", data);
    }

    /** 业务错误：{"code":code,"msg":msg,"data":{}}（P00400 时 App 会 toast 出 msg） */
    public static Reply error(String code, String msg) {
        return envelope(code, msg, null);
    }

    public static Reply envelope(String code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
        return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(map).getBytes(StandardCharsets.UTF_8), code);
    }

    /** 顶层对象原样输出（给自己解析顶层键的调用方） */
    public static Reply json(Map<String, ?> top) {
        Object code = top.get("code");
        return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(top).getBytes(StandardCharsets.UTF_8),
                code == null ? null : code.toString());
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body, null);
    }

    public static Reply html(String html) {
        return bytes("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply notFound() {
        return new Reply(404, "text/plain;charset=UTF-8", "404".getBytes(StandardCharsets.UTF_8), null);
    }

    static Reply serverError(String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", "S00500");
        map.put("msg", msg);
        map.put("data", new LinkedHashMap<String, Object>());
        return new Reply(500, "application/json;charset=UTF-8", GSON.toJson(map).getBytes(StandardCharsets.UTF_8), "S00500");
    }

    /** 图片主机上的图片：按路径生成一张 8x8 的纯色 PNG（颜色由路径决定） */
    public static Reply png(String path) {
        int rgb = path.hashCode() & 0xffffff;
        int size = 8;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0); // 行过滤：无
                for (int x = 0; x < size; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
            deflater.write(raw.toByteArray());
            deflater.close();

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(size);
            ihdr.writeInt(size);
            ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8 位 RGB

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes("image/png", png.toByteArray());
        } catch (IOException e) {
            return notFound();
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
