/*
 * Exercises nets.PmkerClient against the replacement server. The post helper sends form pairs and
 * then blocks in waitFor until the callback marks its Reply done. One test registers with the SMS
 * code the server recorded, then logs in with the right password and with a wrong one. The other
 * checks, through both post and syncPost, that a callback which throws on success is not invoked
 * again with a failure.
 */
package com.lannoro.pmkoo.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.loopj.android.http.RequestParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One account round through nets.PmkerClient to the replacement server. */
public class PmkerClientTest extends AppTestBase {

    /**
     * The fields are volatile so that waitFor's polling sees the writes the callback makes, on
     * whichever thread delivers it.
     */
    private static final class Reply {
        volatile boolean done, success;
        volatile JSONObject data;
    }

    private static Reply post(String url, String... kv) {
        RequestParams params = new RequestParams();
        // kv holds key and value in turn; an odd-length kv throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        Reply r = new Reply();
        PmkerClient.post(url, params, (success, msg, data) -> {
            r.success = success;
            r.data = data;
            r.done = true;
        });
        waitFor(url, () -> r.done);
        return r;
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        String mobile = "13800001234";
        assertTrue(post(NetConf.GET_VERIFICATION_CODE, "mobile", mobile).success);
        // The code sent for this number, read straight from the stub's account store rather than
        // from an SMS.
        String code = server.accounts.lastCode(mobile);
        assertNotNull(code);

        Reply reg = post(NetConf.REGISTER_URL, "mobile", mobile, "pwd", "secret12", "verificationCode", code);
        assertTrue(reg.success);
        long userId = reg.data.getJSONObject("user").getLongValue("userId");
        assertTrue(userId >= 1000);
        assertNotNull(reg.data.getJSONObject("token").getString("value"));

        Reply login = post(NetConf.LOGIN_URL, "isThirdPartLogin", "false", "accountNum", mobile, "pwd", "secret12");
        assertTrue(login.success);
        assertEquals(userId, login.data.getJSONObject("user").getLongValue("userId"));
        assertEquals(mobile, login.data.getJSONObject("user").getString("mobile"));

        assertFalse(post(NetConf.LOGIN_URL, "isThirdPartLogin", "false", "accountNum", mobile, "pwd", "wrong99").success);
    }

    @Test
    public void aHandlerThrowingOnSuccessIsNotCalledAgainWithAFailure() {
        List<Boolean> calls = new ArrayList<>();
        PmkerClient.Callback throwing = (success, msg, data) -> {
            calls.add(success);
            throw new IllegalStateException("handler fault");
        };
        RequestParams params = new RequestParams();
        params.put("mobile", "13800005678");
        PmkerClient.post(NetConf.GET_VERIFICATION_CODE, params, throwing);
        waitFor("reply", () -> !calls.isEmpty());
        PmkerClient.syncPost(NetConf.GET_VERIFICATION_CODE, params, throwing);
        // Two entries, both true: each request reached the handler once, and no failure call
        // followed the throw.
        assertEquals(Arrays.asList(true, true), calls);
    }
}
