/*
 * Drives two library HTTP senders. One is app.valtalio.HttpSender with its RequestParams2 and
 * result codes; the other is tencentmap HttpRequestUtil with its status codes, retry delay and
 * NonRetryableException. Most requests go to the replacement server, whose request log hits
 * counts. The redirect test instead serves two raw HTTP exchanges from a local socket on the
 * stub.ip address. AppInfo.context is set before each test for the valtalio code.
 */
package com.lannoro.pmkoo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.lannoro.pmkoo.AppTestBase;
import com.tencent.tencentmap.mapsdk.util.HttpRequestUtil;
import com.tencent.tencentmap.mapsdk.util.NetConfig;
import com.tencent.tencentmap.mapsdk.util.NetResponse;
import com.tencent.tencentmap.mapsdk.util.NonRetryableException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.valtalio.AppInfo;
import app.valtalio.HttpResult;
import app.valtalio.HttpSender;
import app.valtalio.ReportTask;
import app.valtalio.RequestParams2;

/** The library senders (app.valtalio.HttpSender, tencentmap HttpRequestUtil) against the replacement server. */
@Config(application = Application.class)
public class LibraryHttpTest extends AppTestBase {

    private static final String API = "http://api.vendor.example/pmker";

    @Before
    public void setUp() {
        AppInfo.context = RuntimeEnvironment.getApplication();
    }

    private long hits(String line) {
        // Counts log lines equal to the whole given line, a status followed by a path.
        return server.log.stream().filter(line::equals).count();
    }

    @Test
    public void httpSenderPostsTheBodyAndRetriesAnErrorStatus() throws Exception {
        RequestParams2 ok = HttpSender.buildParams(API + "/commonweal/commonwealTopList.do", "a=1".getBytes());
        HttpResult r = new HttpSender().send(ok);
        assertEquals(0, r.getResultCode());
        assertTrue(JSON.parseObject(new String(r.getBody(), StandardCharsets.UTF_8)).getBooleanValue("success"));

        RequestParams2 missing = HttpSender.buildParams(API + "/no/such.do", null);
        // One retry allowed: both the first attempt and the retry reach the server, so the 404
        // path is logged twice.
        missing.maxRetries = 1;
        r = new HttpSender().send(missing);
        assertEquals(404, r.getResultCode());
        assertEquals(2, hits("404 /pmker/no/such.do"));

        // a server that is down while the probe host answers: the connection's own failure, not -17 (probe unreachable)
        RequestParams2 down = HttpSender.buildParams("http://api.vendor.example:81/pmker/x.do", null);
        assertEquals(-12, new HttpSender().send(down).getResultCode());

        // an exception outside the attempts (no header map) comes back as a failure code, not null
        ok.headers = null;
        assertEquals(-3, new HttpSender().send(ok).getResultCode());

        // a report without access info is still written
        new ReportTask(new HttpSender(), null, false, "none", false).run();
        assertTrue(ShadowLog.getLogsForTag("AccessReport").stream().anyMatch(l -> l.msg.endsWith("rule=none]")));
    }

    /** Reads a request's head on s and answers it with a status line and headers; gives the request line. */
    private static String answer(Socket s, String reply) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String request = in.readLine();
        // Skips the header lines up to the blank line that ends the head.
        while (!in.readLine().isEmpty()) { }
        // A zero Content-Length lets the client finish reading without a body.
        s.getOutputStream().write(("HTTP/1.1 " + reply + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        return request;
    }

    @Test
    public void httpSenderFollowsARelativeRedirectAndClosesTheHop() throws Exception {
        String[] requests = new String[2];
        boolean[] hopClosed = {false};
        // Port 0 picks a free port, and the stub.ip system property gives the address the client
        // can reach.
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName(System.getProperty("stub.ip")))) {
            // The 5 s accept timeout keeps the serving thread from blocking for ever if no
            // connection arrives.
            ss.setSoTimeout(5000);
            Thread serve = new Thread(() -> {
                try (Socket hop = ss.accept()) {
                    requests[0] = answer(hop, "302 Found\r\nLocation: ok");
                    hop.setSoTimeout(3000);
                    // A read returning -1 means the client closed the first connection after the
                    // redirect. The 3 s timeout throws instead of waiting, which leaves the flag
                    // false.
                    hopClosed[0] = hop.getInputStream().read() == -1;
                } catch (IOException e) { }
                try (Socket last = ss.accept()) {
                    requests[1] = answer(last, "200 OK");
                } catch (IOException e) { }
            });
            serve.start();
            RequestParams2 p = HttpSender.buildParams("http://" + System.getProperty("stub.ip") + ":" + ss.getLocalPort() + "/a/r", null);
            // No retries and no body read, so exactly two connections are expected.
            p.maxRetries = 0;
            p.readBody = false;
            assertEquals(0, new HttpSender().send(p).getResultCode());
            // Joined before the server socket closes, so the recorded requests are final when they
            // are asserted.
            serve.join();
        }
        assertEquals("POST /a/r HTTP/1.1", requests[0]);
        // The relative Location ok resolves against /a/r to /a/ok, and the method stays POST.
        assertEquals("POST /a/ok HTTP/1.1", requests[1]);
        assertTrue("the redirect's connection is closed", hopClosed[0]);
    }

    @Test
    public void httpRequestUtilGetsRefusesAndRetries() throws Exception {
        NetResponse got = HttpRequestUtil.sendRequest(API + "/commonweal/getCommonwealList.do?pageIndex=1", "test");
        assertEquals(200, got.statusCode);
        // The first page of the list holds 5 entries.
        assertEquals(5, JSON.parseObject(new String(got.data, StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONArray("commonwealList").size());

        try {
            HttpRequestUtil.sendRequest(false, API + "/none.do", "test", null, false, true);
            fail("a 404 is not retried but refused");
        } catch (NonRetryableException expected) {
            // Logged once: the 404 was not retried.
            assertEquals(1, hits("404 /pmker/none.do"));
        }

        // a malformed form body makes the server answer 500: retried once after the delay, then returned
        long start = System.currentTimeMillis();
        NetResponse failed = HttpRequestUtil.sendRequest(false, API + "/commonweal/donate.do", "test",
                "credit=%zz".getBytes(), false, true);
        assertEquals(500, failed.statusCode);
        // The elapsed time covers at least one retry delay, which shows the retry waited.
        assertTrue(System.currentTimeMillis() - start >= NetConfig.getRetryDelay());
    }
}
