/*
 * Mutable bag of request settings read by the sender. Every field is public, and nothing checks
 * the values put in them.
 */
package app.valtalio;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for {@link HttpSender}: where it goes, what it sends and how it is retried. Built by
 * {@link HttpSender#buildParams(String, byte[])}; the caller may change the fields before sending.
 */
public final class RequestParams2 {
    /** host of the url, and the host named in Host / X-Online-Host headers */
    public String host;
    /**
     * Starts equal to host; changing host later leaves this field as it was.
     */
    public String onlineHost;
    /** ports to try the host on; -1 means the scheme's default */
    public int[] ports;
    /** path and query of the url */
    public String path;
    /** the url as the caller gave it */
    public String url;
    public byte[] body;
    /** sent in the Halley-sdk header */
    public String requestKey = "";
    public Map<String, String> headers = new HashMap<String, String>();
    /** use the resolver's cached addresses before the host itself */
    public boolean useCache = false;
    /** attempts after the first one */
    public int maxRetries = 2;
    /** after this many ms since the start every attempt goes to the last access point */
    public long switchAfterMs = Long.MAX_VALUE;
    /**
     * Both timeouts are in milliseconds, so the default 10000 is 10 s each.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
    /** read the body into {@link HttpResult#body}; otherwise the caller reads the response */
    public boolean readBody = true;
    /** the body must be shorter than this */
    public int bufferSize = 64 * 1024;
    public boolean followRedirect = true;
    /** hand an access report of each attempt to {@link ReportDispatcher} */
    public boolean report = false;
    /** the access info of the latest attempt */
    public AccessInfo accessInfo;

    /**
     * The ports array is kept as given, not copied, so later changes to it show here.
     */
    public RequestParams2(String host, int[] ports) {
        this.host = host;
        this.onlineHost = host;
        this.ports = ports;
    }

    /**
     * A second value for the same name replaces the first.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Each call replaces the previous info, so only the latest attempt's info is kept.
     */
    public void setAccessInfo(AccessInfo info) {
        this.accessInfo = info;
    }
}
