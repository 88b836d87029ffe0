/*
 * Sends an HTTP POST for a caller-built RequestParams2, retrying across a list of access points
 * and following redirects by hand, then returns an HttpResult whose resultCode is 0 on success,
 * negative for local failures and an HTTP status for other server replies. buildParams parses a
 * URL into host, port and path. send wraps execute, which builds the access list (cached DNS
 * entries plus the host's ports, or the online host alone) and runs one attempt per loop pass.
 * Each attempt fills an AccessInfo, stores it in params and may report it on a new thread. The
 * resolver and sampleRate fields are set during execute and read by shouldSample.
 */
package app.valtalio;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MalformedChunkCodingException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends HTTP POST requests with retries over access points, redirects and access reporting.
 */
public final class HttpSender {

    /**
     * Builds a {@link RequestParams2} from URL and body data.
     *
     * @param url  the target URL address
     * @param body body data, may be NULL
     */
    public static RequestParams2 buildParams(String url, byte[] body) throws RequestException {
        // Throws RequestException when the URL cannot be parsed; nothing else is validated here.
        return parseParams(url, body);
    }

    /**
     * 获取采样率配置
     */
    private HostResolver resolver;

    /**
     * 采样率
     */
    private Byte sampleRate;

    /**
     * Looks up the sample rate for retCode in the resolver's config, falling back to defaultRate,
     * and copies it into ai.probability. Math.random()*100 lies in [0,100), so rate 30 keeps about
     * 30% of reports, rate 100 keeps all and rate 0 keeps almost none. With no resolver, config or
     * rate map it always returns true. Each call overwrites the sampleRate field.
     */
    private boolean shouldSample(int retCode, AccessInfo ai) {
        if (null != resolver) {
            SamplingConfig config = resolver.getSamplingConfig();
            if (null != config && null != config.sampleRates) {
                this.sampleRate = config.sampleRates.get(retCode);
                if (sampleRate == null) {
                    this.sampleRate = (byte) config.defaultRate;
                }
                if (null != ai) {
                    ai.probability = sampleRate;
                }
                if (Math.random() * 100 > this.sampleRate) {
                    return false;
                }
            }
        }
        return true;
    }

    private static RequestParams2 parseParams(String url, byte[] body) throws RequestException {
        // create a URL object
        RequestParams2 params = null;
        try {
            String normalizedUrl = UrlUtils.normalize(url);
            URL parsedUrl = new URL(normalizedUrl);
            int port = parsedUrl.getPort();

            params = new RequestParams2(parsedUrl.getHost(), new int[]{port});
            params.path = parsedUrl.getFile();
            params.body = body;
            params.url = url;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // The parse failure reaches the caller as RequestException carrying the offending URL.
            throw new RequestException("url format error:" + url);
        }

        return params;
    }

    /**
     * Sends an HTTP request.
     *
     * @param params contains parameters of an HTTP request
     */
    public final HttpResult send(RequestParams2 params) {
        SenderLog.info();

        HttpResult result = null;
        try {
            // Any exception escaping execute gives an HttpResult with -3, as an unexpected exception
            // within an attempt does.
            result = execute(params);
        } catch (Exception e) {
            // The fresh result has no response, body or timings, only the -3 code.
            result = new HttpResult();
            result.resultCode = -3;
        }

        return result;
    }

    /**
     * Executes an HTTP request.
     *
     * @param params contains parameters of an HTTP request
     */
    private HttpResult execute(RequestParams2 params) {
        // The start time feeds both totalTime and the switchAfterMs check, so both measure from
        // the start of the whole request, not the current attempt.
        long totalStart = System.currentTimeMillis();

        HostResolver resolver = null;
        try {
            // If ResolveException is thrown, the local resolver stays null and the cache lookup
            // below is skipped. The field keeps any value stored by an earlier call, and
            // shouldSample goes on using it.
            resolver = DebugConfig.createResolver(AppInfo.getContext(), AppInfo.getAppId(), AppInfo.getDeviceId(), AppInfo.getChannel());
            this.resolver = resolver;
        } catch (ResolveException e) {
            e.printStackTrace();
        }
        List<HostPort> accessList = new ArrayList<>();
        List<HostPort> cacheList = new ArrayList<HostPort>();
        // cacheIndex counts how many leading entries of accessList came from the DNS cache; access
        // ids below it mark cache use.
        int cacheIndex = 0;
        String cacheIp = "";

        // build the list of access points
        if (!NetworkMonitor.isOnline) {
            //try cache
            if (resolver != null) {
                SenderLog.info();
                // The DNS record is used only when params.useCache is set; otherwise cacheList
                // stays empty and only the host's own ports are tried.
                DnsCache.DnsRecord dns = resolver.resolve(params.host);
                if (dns != null && params.useCache) {
                    cacheList = dns.hostPorts;
                    cacheIp = dns.ip;
                }
                if (cacheList != null && cacheList.size() > 0) {
                    accessList.addAll(cacheList);
                    // Example: maxRetries 3 and five cached entries leave three, so cacheIndex is
                    // 3 and the host entries follow at index 3 onward.
                    if (accessList.size() > params.maxRetries) {
                        //最多也只有可能重试maxRetries次
                        accessList = accessList.subList(0, params.maxRetries);
                    }
                    cacheIndex = accessList.size();
                }
            }

            // then the host itself
            if (params.ports != null && params.ports.length > 0) {
                // These entries come after the cached ones, so the host itself is always last in
                // the list.
                for (int port : params.ports) {
                    accessList.add(new HostPort(params.host, port));
                }
            } else {
                // With no ports given, port 80 is written explicitly, so the URL gets ":80".
                accessList.add(new HostPort(params.host, 80));
            }


            for (HostPort hp : accessList) {
                new StringBuilder().append("accessList:").append(hp).toString();
                SenderLog.debug();
            }
        } else {
            accessList.add(new HostPort(params.onlineHost, -1));
        }
        // Every branch above adds at least one entry, so accessSize is at least 1 and the modulo
        // below never divides by zero.
        final int accessSize = accessList.size();


        //report sdkversion
        String appKey = params.requestKey;

        // The header is added to params, so every attempt, redirects included, sends it.
        params.addHeader("Halley-sdk", new StringBuilder().append("sdk:").append(AppInfo.getSdkVersion()).append("key:").append(appKey).toString());


        HostPort currentHp = null;
        HttpUriRequest request;
        DefaultHttpClient client = null;
        AccessInfo ai = null;
        HttpResult result = new HttpResult();
        String jumpURL = null;
        // Counts consecutive redirects; they do not use up a retry until more than six follow each
        // other.
        int continueRedirectTimes = 0;
        // retries only advances in the finally block, so a successful or final attempt ends the
        // loop by returning, and a redirect can repeat a pass without spending a retry.
        for (int retries = 0; retries <= params.maxRetries; ) {
            long retryStart = System.currentTimeMillis();

            //reset
            result.resultCode = 0;
            // The same result object is reused across attempts, so leftover timing, response and
            // body from a failed attempt are cleared. totalTime is not reset because it is always
            // measured from totalStart.
            result.connectTime = 0;
            result.readTime = 0;
            result.response = null;
            result.body = null;
            client = null;
            ai = new AccessInfo();
            boolean isCacheUse = false;
            boolean isFin = false;
            // true when this attempt ends the request
            boolean finish = false;

            NetworkMonitor.refresh();
            // Network loss before an attempt ends the whole request at once with -4, without
            // trying the remaining access points.
            if (!NetworkMonitor.isNetworkAvailable()) {      //if net unavailable , return
                result.resultCode = -4;
                ai.url = params.url;
                ai.requestKey = appKey;
                ai.retryTime = retries;
                ai.failInfo = "Network unable before request";
                ai.retCode = -4;
                if (params.report && shouldSample(result.resultCode, ai)) {
                    new Thread(new ReportTask(this, ai, false, cacheIp, isFin)).start();
                }
                return result;
            }
            // isFin tells the report that this is the last allowed attempt; a 200 response also
            // sets it.
            if (retries == params.maxRetries) {
                isFin = true;
            }
            try {

                // Access points are tried in turn and wrap around. With four entries, retries 0 to
                // 3 use ids 0 to 3 and retries 4 uses id 0 again.
                int accessId = retries % accessSize;
                //use cache
                if (accessId < cacheIndex) {
                    isCacheUse = true;
                    // These headers go into params.headers, so later attempts send them as well,
                    // including attempts that use a host entry.
                    params.addHeader("Host", params.onlineHost);
                    params.addHeader("x-tx-host", params.onlineHost);
                }
                currentHp = accessList.get(accessId);
                // Once total elapsed time passes switchAfterMs, every further attempt uses the
                // last entry, which is the host itself or the online host.
                if (System.currentTimeMillis() - totalStart > params.switchAfterMs) {
                    //if totalTime exceed switchAfter, use the last access point
                    currentHp = accessList.get(accessList.size() - 1);
                }

                ai.accessIp = currentHp;
                // Configure request URL
                String url;
                if (TextUtils.isEmpty(jumpURL)) {
                    if (currentHp.host.toLowerCase().startsWith("http://")) {
                        url = (currentHp.port != -1) ? (currentHp.host + ":" + currentHp.port) : currentHp.host;
                    } else {
                        url = (currentHp.port != -1) ? ("http://" + currentHp.host + ":" + currentHp.port) : ("http://" + currentHp.host);
                    }

                    String path = params.path;
                    if (!TextUtils.isEmpty(path)) {
                        if (path.startsWith("/")) {
                            url += path;
                        } else {
                            url += "/" + path;
                        }
                    }
                    ai.isJump = false;
                } else {
                    // A pending redirect target is used once and cleared, so the next attempt
                    // falls back to the access points unless another redirect arrives.
                    url = jumpURL;
                    jumpURL = null;
                    ai.isJump = true;
                }

                ai.url = url;
                new StringBuilder().append("retry:").append(retries).append(",url:").append(ai.url).append(",isJump:").append(ai.isJump).append(",accessIP:").append(ai.accessIp).toString();
                SenderLog.debug();

                request = new HttpPost(url);

                // configure headers
                Map<String, String> headers = new HashMap<String, String>();
                // Only a copy is iterated, so the request gets a snapshot of params.headers.
                headers.putAll(params.headers);
                // For a normal attempt X-Online-Host names the configured online host. For a
                // redirect, at 330, it names the redirect target's host instead.
                if (headers.size() > 0 && !ai.isJump) {
                    for (String key : headers.keySet()) {
                        request.setHeader(key, headers.get(key));
                    }
                    if (NetworkMonitor.isOnline) {
                        request.setHeader("X-Online-Host", params.onlineHost);
                    }
                }
                if (ai.isJump) {
                    for (String key : headers.keySet()) {
                        request.setHeader(key, headers.get(key));
                    }
                    if (NetworkMonitor.isOnline) {
                        request.setHeader("X-Online-Host", UrlUtils.getHost(url));
                    }
                }

                // configure data body
                byte[] body = params.body;
                // An empty or null body sends a POST with no entity.
                if (body != null && body.length > 0) {
                    ((HttpPost) request).setEntity(new ByteArrayEntity(body));
                }

                // create http client
                int connectTimeout = params.connectTimeout;
                int readTimeout = params.readTimeout;
                new StringBuilder().append("try createHttpClient...").append(" connectTimeout:").append(connectTimeout).append(",readTimeout:").append(readTimeout).toString();
                SenderLog.debug();
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
                HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
                // Each attempt builds a new client with the timeouts from params, so changes to
                // params between attempts take effect.
                HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
                //httpclient 默认是自动处理redirect,so disable it
                HttpClientParams.setRedirecting(httpParams, false);
                client = new DefaultHttpClient(httpParams);
                NetworkMonitor.configureClient(client);

                long startTime = System.currentTimeMillis();
                // send data
                HttpResponse response = client.execute(request);

                // connectTime covers the whole execute call up to the response headers, not just
                // the TCP connect.
                result.connectTime = (int) (System.currentTimeMillis() - startTime);
                new StringBuilder().append("connectTime:").append(result.connectTime).toString();
                SenderLog.debug();
                int code = response.getStatusLine().getStatusCode();

                // set result response
                result.response = response;
                ai.connectTime = result.connectTime;
                switch (code) {
                    case HttpStatus.SC_OK: // 200 - successful request
                        HttpEntity entity = response.getEntity();
                        InputStream inputStream = entity.getContent();
                        isFin = true;
                        if (params.readBody) {
                            // user needs return body, so copy it to byte array
                            byte[] buff = null;
                            try {
                                // If the buffer cannot be allocated, the result is -8 and finish
                                // ends the request. The break leaves the switch, not the loop.
                                buff = new byte[params.bufferSize];
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                try {
                                    inputStream.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                result.resultCode = -8;
                                ai.failInfo = "OutOfMemory buffSize:" + params.bufferSize;
                                ai.sendBytes = params.bufferSize;
                                finish = true;
                                break;
                            }

                            int offset = 0;
                            int readCount = 0;
                            long readStart = System.currentTimeMillis();
                            // Reads until the buffer is full or the stream ends, since one read
                            // may return fewer bytes than asked.
                            while (offset < params.bufferSize && (readCount = inputStream.read(buff, offset, params.bufferSize - offset)) != -1) {
                                offset += readCount;
                            }
                            result.readTime = (int) (System.currentTimeMillis() - readStart);
                            ai.readTime = result.readTime;
                            new StringBuilder().append("readTime:").append(result.readTime).append(", readLen:").append(offset).append(", buffSize:").append(params.bufferSize).toString();
                            SenderLog.debug();
                            ai.sendBytes = offset;
                            // A response that fills the buffer counts as overflow even if it fits
                            // exactly. With bufferSize 1024, a 1024-byte body gives -1. Neither -1
                            // nor -2 sets finish, so the next access point is tried.
                            if (offset >= params.bufferSize) {
                                // overflow, an error
                                result.resultCode = -1;
                                ai.failInfo = new String(buff);
                            } else if (offset == 0) {
                                // no data
                                result.resultCode = -2;
                            } else {
                                try {
                                    // The body is copied into an array of exactly the bytes read,
                                    // so getBody's length equals the response length.
                                    result.body = new byte[offset];
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    try {
                                        inputStream.close();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    result.resultCode = -8;
                                    ai.failInfo = "OutOfMemory buffSize:" + params.bufferSize;
                                    finish = true;
                                    break;
                                }
                                System.arraycopy(buff, 0, result.body, 0, offset);
                                result.resultCode = 0;
                            }
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            SenderLog.info();
                            // Without readBody the stream is left open and the client is kept, at
                            // 560, so the caller can read the body through result.response.
                            result.resultCode = 0;
                        }
                        // Only code 0 ends the request; a 200 that gave -1 or -2 is retried.
                        if (result.resultCode == 0) {
                            finish = true;
                        }
                        break;

                    case HttpStatus.SC_MOVED_PERMANENTLY: // 301 redirects
                    case HttpStatus.SC_MOVED_TEMPORARILY: // 302 redirects
                    case HttpStatus.SC_SEE_OTHER: // 303 redirects
                    case HttpStatus.SC_TEMPORARY_REDIRECT: { // 307 redirects
                        // The header is looked up as "location"; header names are matched without
                        // regard to case.
                        Header header = response.getFirstHeader("location");// 跳转的目标地址是在 HTTP-HEAD 的
                        if (header != null) {
                            jumpURL = header.getValue();
                            new StringBuilder().append("jumpUrl:").append(jumpURL).toString();
                            SenderLog.info();

                        } else {
                            // 如果没有拿到locatin，当传统的请求失败处理
                            SenderLog.warn();

                        }
                        // A redirect with no target gives -6 and uses up a retry, like a failed
                        // attempt.
                        if (TextUtils.isEmpty(jumpURL)) {//if jumpURL is empty,break
                            result.resultCode = -6;
                            jumpURL = null;
                            break;
                        }
                        // A relative Location is resolved against the url of this attempt.
                        jumpURL = new URL(new URL(url), jumpURL).toString();

                        // With followRedirect off, resultCode stays 0 from the reset and the 3xx
                        // response is returned, its Location readable through getHeader.
                        if (!params.followRedirect) {
                            SenderLog.info();
                            finish = true;
                        }
                        break;
                    }
                    case HttpStatus.SC_REQUEST_TIMEOUT: // 408
                    case HttpStatus.SC_BAD_GATEWAY: // 502
                    case HttpStatus.SC_SERVICE_UNAVAILABLE: // 503
                    case HttpStatus.SC_GATEWAY_TIMEOUT: // 504
                    default:
                        // Any other status is stored as a positive resultCode and the next access
                        // point is tried.
                        result.resultCode = code;
                        break;
                }

            } catch (Exception e) {
                // Exceptions are mapped to codes only when the network is up and a fixed probe
                // host is reachable. The instanceof checks run in order, so a subclass matched by
                // an earlier branch gets that branch's code.
                SenderLog.error();
                ai.exceptionInfo = e.getClass().getSimpleName();
                ai.failInfo = UrlUtils.exceptionString(e);
                if (NetworkMonitor.isNetworkAvailable()) {
                    if (HostChecker.isHostReachable("probe.example")) {
                        if (e instanceof ConnectTimeoutException) {
                            // connectTimeout
                            result.resultCode = -10;
                        } else if (e instanceof SocketTimeoutException) {
                            // connectReadTimeout
                            result.resultCode = -11;
                        } else if (e instanceof SocketException) {
                            // server failure: such as server offline or no route to host...
                            result.resultCode = -12;
                        } else if (e instanceof NoHttpResponseException) {
                            // no http response
                            result.resultCode = -13;
                        } else if (e instanceof UnknownHostException) {
                            // DNS fail : can't analyze the addr
                            result.resultCode = -14;
                        } else if (e instanceof HttpHostConnectException) {
                            result.resultCode = -15;

                        } else if (e instanceof IllegalArgumentException) {

                            result.resultCode = -16;
                        } else if (e instanceof MalformedChunkCodingException) {
                            result.resultCode = -9;
                        } else {
                            result.resultCode = -3;
                        }
                    } else {
                        // -17: the network is up but the probe host cannot be reached.
                        result.resultCode = -17;
                    }
                } else {
                    // -4: the network was lost during the attempt. Unlike the check before the
                    // attempt, this one lets the loop go on.
                    result.resultCode = -4;
                }
            } finally {
                // Runs for every attempt, including the OOM breaks and exceptions, so each attempt
                // is logged and possibly reported.
                ai.retryTime = retries;
                if (TextUtils.isEmpty(jumpURL)) {
                    // no pending redirect: go on with the next access point
                    if (!finish) {
                        // A finished attempt does not advance retries, because the return below
                        // ends the loop.
                        retries++;
                        continueRedirectTimes = 0;
                    }
                } else {
                    // pending redirect: count it without using up a retry
                    continueRedirectTimes++;
                    // The seventh consecutive redirect spends a retry and sets -5. The counter is
                    // not reset while redirects keep coming, so each one after that spends a retry
                    // too, until the loop runs out.
                    if (continueRedirectTimes > 6) {
                        if (!finish) {
                            retries++;
                        }
                        result.resultCode = -5;
                    }
                }
                // totalTime grows across attempts; connectRetries records only this attempt's
                // duration.
                result.totalTime = (int) (System.currentTimeMillis() - totalStart);
                ai.retCode = result.resultCode;
                ai.requestKey = appKey;
                ai.domain = params.host;
                ai.totalTime = result.totalTime;
                ai.connectRetries = (int) (System.currentTimeMillis() - retryStart);
                // sourceIp holds the pending redirect target, or null when none is pending.
                ai.sourceIp = jumpURL;
                if (params.body != null) {
                    ai.dataLength = params.body.length;
                } else {
                    ai.dataLength = 0;
                }
                // params receives the record of each attempt in turn.
                params.setAccessInfo(ai);
                // Each reported attempt starts its own thread with this attempt's cache flag and
                // the cached IP.
                if (params.report && shouldSample(result.resultCode, ai)) {
                    new Thread(new ReportTask(this, ai, isCacheUse, cacheIp, isFin)).start();
                }

                // shutdown client, unless this attempt ends the request and the caller still has to
                // read the response body
                if (client != null && (params.readBody || result.resultCode != 0 || !finish)) {
                    // Example: readBody off and a 200 give code 0 with finish set, so the client
                    // is kept. Any failure, a retry or a copied body shuts it down.
                    client.getConnectionManager().shutdown();
                }

            }

            // A finished attempt returns at once; otherwise the loop tries again while retries is
            // at most maxRetries.
            if (finish) {
                return result;
            }

        } // for loop ended

        // Reached only when all retries are used; the result holds the last attempt's code and
        // timings.
        return result;
    }

}
