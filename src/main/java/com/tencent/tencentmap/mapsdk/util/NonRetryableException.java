/*
 * Thrown by HttpExecutor.execute for any 4xx status, before the body is read.
 */
package com.tencent.tencentmap.mapsdk.util;

/** The server refused the request itself (HTTP 4xx): sending it again would not help. */
public class NonRetryableException extends Exception {
    public NonRetryableException(String message) {
        super(message);
    }
}
