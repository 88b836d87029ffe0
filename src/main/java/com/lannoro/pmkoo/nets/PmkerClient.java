/*
 * Wraps two shared loopj clients, configured once in a static block, that post form parameters and
 * decode the server's reply envelope. post returns at once and reports later, while syncPost runs
 * the request on the calling thread. Both expect a JSON object with "success", "msg" and "data",
 * parse it with fastjson and report through Callback.handleResult exactly once per response.
 * Exceptions from parsing or from the callback itself are caught and logged under NetConf.LOG_TAG,
 * never rethrown.
 */
package com.lannoro.pmkoo.nets;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;

public class PmkerClient {

    private static AsyncHttpClient asyncClient = new AsyncHttpClient();
    private static SyncHttpClient syncClient = new SyncHttpClient();
    static{
        // 10-second timeouts with zero retries mean a slow or dropped request goes straight to
        // onFailure. At most five connections run at once for this client.
        asyncClient.setTimeout(1000 * 10);
        asyncClient.setMaxRetriesAndTimeout(0, 1000 * 10);
        asyncClient.setMaxConnections(5);

        syncClient.setTimeout(1000 * 10);
        syncClient.setMaxRetriesAndTimeout(0, 1000 * 10);
        syncClient.setMaxConnections(5);
    }

    /**
     * Returns the shared instance, so any setting a caller changes affects every later post.
     */
    public static AsyncHttpClient getAsyncClient(){
        return asyncClient;
    }

    public static void post(String url, RequestParams params, final Callback callback){
        asyncClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Defaults that reach the failure callback if parsing stops early: a null body, or
                // a body that is not a JSON object, fails the cast or the parse and yields (false,
                // "", null).
                String msg = "";
                JSONObject data = null;
                try {
                    // 解析success、msg和data
                    String respStr = new String(bytes);
                    JSONObject jsonObj = (JSONObject) JSON.parse(respStr);
                    // getBooleanValue gives false when "success" is absent, so such replies take
                    // the failure path with whatever msg and data were read.
                    boolean success = jsonObj.getBooleanValue("success");
                    msg = jsonObj.getString("msg");
                    data = jsonObj.getJSONObject("data");

                    if (success) {
                        // A handler that throws on a success gets no second, failure call.
                        try {
                            callback.handleResult(true, msg, data);
                        } catch (Exception e) {
                            Log.e(NetConf.LOG_TAG, "exception:" + e);
                        }
                        return;
                    }
                } catch (Exception e) {
                    Log.e(NetConf.LOG_TAG, "exception:" + e);
                }
                // Reached on a parsed reply with success false, or after any parse exception; msg
                // and data hold whatever was read before the exception.
                try {
                    callback.handleResult(false, msg, data);
                } catch (Exception e) {
                    Log.e(NetConf.LOG_TAG, "exception:" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                try {
                    Log.e(NetConf.LOG_TAG, "exception:" + throwable);

                    // On HTTP or transport failure, msg carries the raw response body decoded with
                    // the platform charset, or null when there was none. data is always null here.
                    callback.handleResult(false, null == bytes ? null : new String(bytes), null);
                } catch (Exception e) {
                    Log.e(NetConf.LOG_TAG, "exception:" + e);
                }
            }
        });
    }

    /**
     * SyncHttpClient blocks the calling thread until the handler below has run, so the callback
     * has finished before this method returns; Android forbids this on the main thread.
     */
    public static void syncPost(String url, RequestParams params, final Callback callback) {
        syncClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Same envelope handling as post, including the "" msg default when parsing fails.
                String msg = "";
                JSONObject data = null;
                try {
                    // 解析success、msg和data
                    String respStr = new String(bytes);
                    JSONObject jsonObj = (JSONObject) JSON.parse(respStr);
                    boolean success = jsonObj.getBooleanValue("success");
                    msg = jsonObj.getString("msg");
                    data = jsonObj.getJSONObject("data");

                    if (success) {
                        // A handler that throws on a success gets no second, failure call.
                        try {
                            callback.handleResult(true, msg, data);
                        } catch (Exception e) {
                            Log.e(NetConf.LOG_TAG, "exception:" + e);
                        }
                        return;
                    }
                } catch (Exception e) {
                    Log.e(NetConf.LOG_TAG, "exception:" + e);
                }
                try {
                    callback.handleResult(false, msg, data);
                } catch (Exception e) {
                    Log.e(NetConf.LOG_TAG, "exception:" + e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                try {
                    Log.e(NetConf.LOG_TAG, "exception:" + throwable);

                    callback.handleResult(false, null == bytes ? null : new String(bytes), null);
                } catch (Exception e) {
                    Log.e(NetConf.LOG_TAG, "exception:" + e);
                }
            }
        });
    }

    /**
     * Receives one call per request. On failure msg may be a server message, a raw body, "" or
     * null, and data may be null.
     */
    public interface Callback {
        public void handleResult(boolean success, String msg, JSONObject data);
    }

}
