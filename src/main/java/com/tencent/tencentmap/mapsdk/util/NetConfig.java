/*
 * Holds the fixed one-second pause a caller waits between request attempts.
 */
package com.tencent.tencentmap.mapsdk.util;

public class NetConfig {
    private static final long RETRY_DELAY_MS = 1000;

    /** How long to wait before retrying a failed request, in ms. */
    public static long getRetryDelay() {
        return RETRY_DELAY_MS;
    }
}
