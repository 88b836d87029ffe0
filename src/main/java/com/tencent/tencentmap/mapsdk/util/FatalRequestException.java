/*
 * Thrown by HttpExecutor.execute when no HTTP connection object can be made for the URL.
 */
package com.tencent.tencentmap.mapsdk.util;

/** The request cannot be sent at all, e.g. a malformed or non-http url. */
public class FatalRequestException extends Exception {
    public FatalRequestException(String message) {
        super(message);
    }
}
