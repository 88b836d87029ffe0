/*
 * Pairs a status code with the fully read body bytes that HttpExecutor.execute returns.
 */
package com.tencent.tencentmap.mapsdk.util;

/** The status and body of an answered request. */
public class NetResponse {
    public final int statusCode;
    public final byte[] data;

    public NetResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
