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

import java.nio.charset.StandardCharsets;

import app.valtalio.AppInfo;
import app.valtalio.HttpResult;
import app.valtalio.HttpSender;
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
        return server.log.stream().filter(line::equals).count();
    }

    @Test
    public void httpSenderPostsTheBodyAndRetriesAnErrorStatus() throws Exception {
        RequestParams2 ok = HttpSender.buildParams(API + "/commonweal/commonwealTopList.do", "a=1".getBytes());
        HttpResult r = new HttpSender().send(ok);
        assertEquals(0, r.getResultCode());
        assertTrue(JSON.parseObject(new String(r.getBody(), StandardCharsets.UTF_8)).getBooleanValue("success"));

        RequestParams2 missing = HttpSender.buildParams(API + "/no/such.do", null);
        missing.maxRetries = 1;
        r = new HttpSender().send(missing);
        assertEquals(404, r.getResultCode());
        assertEquals(2, hits("404 /pmker/no/such.do"));

        // a server that is down while the probe host answers: the connection's own failure, not -17 (probe unreachable)
        RequestParams2 down = HttpSender.buildParams("http://api.vendor.example:81/pmker/x.do", null);
        assertEquals(-12, new HttpSender().send(down).getResultCode());
    }

    @Test
    public void httpRequestUtilGetsRefusesAndRetries() throws Exception {
        NetResponse got = HttpRequestUtil.sendRequest(API + "/commonweal/getCommonwealList.do?pageIndex=1", "test");
        assertEquals(200, got.statusCode);
        assertEquals(5, JSON.parseObject(new String(got.data, StandardCharsets.UTF_8))
                .getJSONObject("data").getJSONArray("commonwealList").size());

        try {
            HttpRequestUtil.sendRequest(false, API + "/none.do", "test", null, false, true);
            fail("a 404 is not retried but refused");
        } catch (NonRetryableException expected) {
            assertEquals(1, hits("404 /pmker/none.do"));
        }

        // a malformed form body makes the server answer 500: retried once after the delay, then returned
        long start = System.currentTimeMillis();
        NetResponse failed = HttpRequestUtil.sendRequest(false, API + "/commonweal/donate.do", "test",
                "credit=%zz".getBytes(), false, true);
        assertEquals(500, failed.statusCode);
        assertTrue(System.currentTimeMillis() - start >= NetConfig.getRetryDelay());
    }
}
