/*
 * Builds the request on HttpURLConnection, writes any POST body, then reads the status code before
 * the body. A refusal therefore throws without reading a body. The caller learns whether to try
 * again from the kind of exception, and the lastAttempt flag lets the final try return a 5xx body
 * instead of throwing.
 */
package com.tencent.tencentmap.mapsdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Makes one HTTP request. A 2xx answer gives a NetResponse; a 4xx throws NonRetryableException; a
 * 5xx throws an IOException (worth a retry) unless this is the last attempt, which returns it as a
 * NetResponse; a network failure throws its IOException.
 */
public class HttpExecutor {
    /**
     * Used for both connect and read, so a stalled request fails after 15 s with an IOException.
     */
    private static final int TIMEOUT_MS = 15000;

    public static NetResponse execute(boolean isGet, String url, String userAgent, Map<String, String> headers,
            byte[] postData, boolean keepAlive, boolean lastAttempt) throws Exception {
        HttpURLConnection conn;
        try {
            // A malformed URL, or a non-HTTP scheme whose connection fails the cast, ends up as
            // FatalRequestException.
            conn = (HttpURLConnection) new URL(url).openConnection();
        } catch (Exception e) {
            throw new FatalRequestException("bad url: " + url);
        }
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(isGet ? "GET" : "POST");
            if (!StringUtil.isEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // keepAlive also decides whether the finally block disconnects.
            conn.setRequestProperty("Connection", keepAlive ? "Keep-Alive" : "close");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (!isGet) {
                conn.setDoOutput(true);
                // getOutputStream connects with the properties set so far, so every
                // setRequestProperty call must come before it.
                OutputStream out = conn.getOutputStream();
                // A null postData still sends a POST, with an empty body.
                if (postData != null) {
                    out.write(postData);
                }
                out.close();
            }
            // Blocks until the status line arrives; network failures surface here as an
            // IOException.
            int code = conn.getResponseCode();
            if (code >= 400 && code < 500) {
                throw new NonRetryableException("HTTP " + code + " " + url);
            }
            // For example, a 503 on an early try throws, while on the last try it falls through
            // and returns code 503 with its body.
            if (code >= 500 && !lastAttempt) {
                throw new IOException("HTTP " + code + " " + url);
            }
            // For 5xx the body comes from the error stream, which may be null; readAll then gives
            // an empty array.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new NetResponse(code, readAll(in));
        } finally {
            if (!keepAlive) {
                // Runs on the exception paths too, so a connection that is not kept alive is
                // released either way.
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            // Stops at the first read that returns 0 or -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
