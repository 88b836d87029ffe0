/*
 * Sends an HTTP request through HttpExecutor. The shorter overloads fill in defaults: the boolean
 * flag true, no post data, keepAlive off and auto-retry off. With auto-retry on, a first attempt
 * can fail with an exception other than NonRetryableException or FatalRequestException. In that
 * case the code pauses for NetConfig's retry delay and makes one final attempt, whose result or
 * exception reaches the caller.
 */
package com.tencent.tencentmap.mapsdk.util;

public class HttpRequestUtil {
    public static NetResponse sendRequest(String url, String userAgent) throws Exception {
        return sendRequest(true, url, userAgent, null);
    }

    public static NetResponse sendRequest(boolean isGetOrPost, String url, String userAgent, byte[] postData)
            throws Exception {
        return sendRequest(isGetOrPost, url, userAgent, postData, false);
    }

    public static NetResponse sendRequest(boolean isGetOrPost, String url, String userAgent, byte[] postData,
            boolean keepAlive) throws Exception {
        return sendRequest(isGetOrPost, url, userAgent, postData, keepAlive, false);
    }

    public static NetResponse sendRequest(boolean isGetOrPost, String url, String userAgent, byte[] postData,
            boolean keepAlive, boolean isAutoRetry) throws Exception {
        // Without retry there is a single call, made with the same last argument, true, as the
        // final attempt of the retry path.
        if (!isAutoRetry) {
            return HttpExecutor.execute(isGetOrPost, url, userAgent, null, postData, keepAlive, true);
        }
        try {
            return HttpExecutor.execute(isGetOrPost, url, userAgent, null, postData, keepAlive, false);
        } catch (NonRetryableException e) {
            throw e;
        } catch (FatalRequestException e) {
            throw e;
        } catch (Exception e) {
            // wait before the final attempt
            try {
                // An interrupted sleep is only logged, and the final attempt still runs.
                Thread.sleep(NetConfig.getRetryDelay());
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        return HttpExecutor.execute(isGetOrPost, url, userAgent, null, postData, keepAlive, true);
    }
}
