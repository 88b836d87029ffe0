/* Replacement server (stand-in): one request's params (query, form or multipart fields) and uploaded files. */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {

    public static final class Part {
        public final String filename;
        public final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    public final String method;
    public final String path;
    public final byte[] body;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();
    private final StubServer server;

    private Req(HttpExchange ex, StubServer server) throws IOException {
        this.server = server;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getPath();
        this.body = readAll(ex.getRequestBody());
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    static Req parse(HttpExchange ex, StubServer server) throws IOException {
        return new Req(ex, server);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty() || s.indexOf('=') < 0) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            if (name != null) {
                if (filename != null) files.put(name, new Part(filename, data));
                else params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        String k = " " + key + "=\"";
        int i = headers.indexOf(k);
        if (i < 0) { k = ";" + key + "=\""; i = headers.indexOf(k); }
        if (i < 0) return null;
        int end = headers.indexOf('"', i + k.length());
        return headers.substring(i + k.length(), end);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- typed access ----

    public String str(String name) {
        return params.get(name);
    }

    /** A param that must be present and non-empty. */
    public String need(String name) throws ApiException {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) throw new ApiException("缺少参数 " + name);
        return v.trim();
    }

    public int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    public long longParam(String name, long dflt) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    public boolean bool(String name) {
        return "true".equalsIgnoreCase(params.get(name)) || "1".equals(params.get(name));
    }

    /** The account that userId + token name; refuses a missing or wrong token. */
    public JSONObject user() throws ApiException {
        return server.accounts.check(longParam("userId", -1), str("token"));
    }
}
