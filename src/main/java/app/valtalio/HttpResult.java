package app.valtalio;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public final class HttpResult {
    /**
     * When the sender did not read the body, this response still holds the unread entity.
     */
    public HttpResponse response;
    /**
     * Starts at 1, a value the sender never assigns, so it marks a result that was never filled
     * in.
     */
    public int resultCode = 1; // 返回码 0: 成功;<0 : 失败;>0: Http返回码
    public byte[] body = null; // 返回的 BODY 原始数据
    public int connectTime = 0; // HTTP连接消耗时间
    public int readTime = 0; // HTTP读取返回消耗时间
    public int totalTime = 0; // 总消耗时间

    /**
     * get the result code
     *
     * @return the result code
     */
    public final int getResultCode() {
        return resultCode;
    }

    /**
     * get response Header from response
     * may be null
     *
     * @param key name of the header to obtain
     * @return the header value, or null
     */
    public final String getHeader(String key) {
        // A null response gives null for every key.
        if (response != null) {
            Header header = response.getFirstHeader(key);
            if (header != null) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * get response content from the response
     *
     * @return response content
     */
    public final byte[] getBody() {
        return body;
    }
}
