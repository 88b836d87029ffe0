/*
 * Calls AndroidUtils' static helpers directly, without activities: the typed-input checks,
 * relative and absolute time strings, the sex code mapping, saving and clearing the stored user,
 * and refreshUserInfo against the test server; it also checks StringUtils.url2FileName and
 * DownloadAppEntity's local apk path. Most tests are fixed inputs with fixed answers; the user
 * tests read the results back through UserSharepreferenceHelper, and the refresh test waits for
 * its asynchronous callback.
 */
package com.lannoro.pmkoo.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.DownloadAppEntity;
import com.utils.AndroidUtils;
import com.utils.StringUtils;

import org.junit.Test;

import java.util.Calendar;

/** AndroidUtils' rules: the checks of typed input, the time and date strings, the sex mapping, the stored user; StringUtils' file names. */
public class AndroidUtilsTest extends AppTestBase {

    @Test
    public void checksOfTypedInput() {
        // A mobile must be 11 digits with an accepted first and second digit; null is rejected
        // rather than thrown on.
        assertTrue(AndroidUtils.verifyMobile("13812345678"));
        assertFalse(AndroidUtils.verifyMobile("12812345678"));   // no such second digit
        assertFalse(AndroidUtils.verifyMobile("1381234567"));    // 10 digits
        assertFalse(AndroidUtils.verifyMobile(null));

        // Length bounds are 6 and 16: six and sixteen pass, five and seventeen fail, and an inner
        // space fails.
        assertTrue(AndroidUtils.verifyPassword("abc123"));
        assertTrue(AndroidUtils.verifyPassword("abcdefgh12345678"));
        assertFalse(AndroidUtils.verifyPassword("abc12"));        // too short
        assertFalse(AndroidUtils.verifyPassword("abcdefgh123456789")); // too long
        assertFalse(AndroidUtils.verifyPassword("abc 123"));
        assertFalse(AndroidUtils.verifyPassword(null));

        // An account is a mobile or a number from 1000 up without a leading zero, so 999 and 01000
        // fail.
        assertTrue(AndroidUtils.verifyAccount("13812345678"));   // a mobile
        assertTrue(AndroidUtils.verifyAccount("1000"));          // an account id
        assertFalse(AndroidUtils.verifyAccount("999"));
        assertFalse(AndroidUtils.verifyAccount("01000"));
        assertFalse(AndroidUtils.verifyAccount("abcd"));

        // Exactly six digits; five digits or a letter fail.
        assertTrue(AndroidUtils.verifyPostCode("100080"));
        assertFalse(AndroidUtils.verifyPostCode("10008"));
        assertFalse(AndroidUtils.verifyPostCode("10008a"));
        assertFalse(AndroidUtils.verifyPostCode(null));

        assertTrue(AndroidUtils.isNullOrEmptyString(null));
        assertTrue(AndroidUtils.isNullOrEmptyString(""));
        // Whitespace is not treated as empty.
        assertFalse(AndroidUtils.isNullOrEmptyString(" "));
    }

    @Test
    public void timeAndDateStrings() {
        // Each offset adds a second beyond the whole unit, so 301 seconds reads as 5 minutes and
        // the spans read 5, 3 and 2 even while the clock moves.
        long now = System.currentTimeMillis();
        assertEquals("刚刚", AndroidUtils.getTimeSpanStr(now - 5000));
        assertEquals("5分钟前", AndroidUtils.getTimeSpanStr(now - 5 * 60000 - 1000));
        assertEquals("3小时前", AndroidUtils.getTimeSpanStr(now - 3 * 3600000 - 1000));
        assertEquals("2天前", AndroidUtils.getTimeSpanStr(now - 2 * 86400000L - 1000));

        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds so the formatted time is exactly 05:06 in the
        // local zone.
        c.clear();
        c.set(2015, Calendar.MARCH, 4, 5, 6);
        assertEquals("2015-03-04", AndroidUtils.getTimeSpanStr(c.getTimeInMillis())); // older than 30 days: the date
        assertEquals("2015-03-04", AndroidUtils.formatDate(c.getTime()));
        assertEquals("2015-03-04 05:06", AndroidUtils.formatDateTime(c.getTimeInMillis()));
        // A null time gives an empty string.
        assertEquals("", AndroidUtils.formatDateTime(null));
    }

    @Test
    public void sexMapping() {
        // Male maps to 1, female to 2, anything else to 0; the reverse mapping turns 0 into an
        // empty string.
        assertEquals(1, AndroidUtils.getSex("男"));
        assertEquals(2, AndroidUtils.getSex("女"));
        assertEquals(0, AndroidUtils.getSex("保密"));
        assertEquals("男", AndroidUtils.getSexStr(1));
        assertEquals("女", AndroidUtils.getSexStr(2));
        assertEquals("", AndroidUtils.getSexStr(0));
    }

    @Test
    public void fileNamesFromUrlsAndPackageNames() {
        // The name is the whole URL in Base64 with the extension of the last path segment
        // appended.
        assertEquals("aHR0cDovL2ltZy5ob3N0LmV4YW1wbGU6OTMwMC91cGxvYWQvYS5qcGc=.jpg",
                StringUtils.url2FileName("http://img.host.example:9300/upload/a.jpg"));
        // no separator from the Base64, no suffix where the last segment has no dot
        assertEquals("aHR0cDovL2ltZy5ob3N0LmV4YW1wbGUvdXBsb2FkL2E_Yg==", StringUtils.url2FileName("http://img.host.example/upload/a?b"));
        // the MD5 of the package name in hex
        assertTrue(DownloadAppEntity.getList(JSONObject.parseObject("{\"apps\":[{\"packageName\":\"abc\"}]}"), "apps")
                .get(0).localPath.endsWith("/apps/900150983cd24fb0d6963f7d28e17f72.apk"));
    }

    @Test
    public void savesTheServersUserAndClearsIt() {
        // a third-party login stores the platform's picture first; an empty imgUrl must keep it
        UserSharepreferenceHelper.setUserImgurl("http://img.vendor.example:9300/upload/qq.png");
        // sex 2 must come back as the female string, and the relative bgImage name is stored as a
        // full URL.
        JSONObject user = JSONObject.parseObject("{\"userId\":1234,\"mobile\":\"13812345678\",\"nickName\":\"Li\","
                + "\"sex\":2,\"birthday\":\"1990-01-02\",\"imgUrl\":\"\",\"bgImage\":\"bg.png\",\"credit\":1050,"
                + "\"loveCredit\":300,\"thirdPartUserId\":\"qq-7\",\"thirdPartType\":3}");
        AndroidUtils.saveUserInfo(user);
        assertEquals(1234, UserSharepreferenceHelper.getAccountId());
        assertEquals("13812345678", UserSharepreferenceHelper.getPmAcountPhone());
        assertEquals("Li", UserSharepreferenceHelper.getNickName());
        assertEquals("女", UserSharepreferenceHelper.getSex());
        assertEquals("1990-01-02", UserSharepreferenceHelper.getBirthDay());
        // The empty imgUrl left the earlier third-party picture in place.
        assertEquals("http://img.vendor.example:9300/upload/qq.png", UserSharepreferenceHelper.getUserImgurl());
        assertEquals("http://img.vendor.example:9300/upload/bg.png", UserSharepreferenceHelper.getDynamicBackImg());
        assertEquals(1050, UserSharepreferenceHelper.getAvailableCredit());
        assertEquals(300, UserSharepreferenceHelper.getLoveCredit());
        assertEquals("qq-7", UserSharepreferenceHelper.getThirdPartId());
        assertEquals(3, UserSharepreferenceHelper.getThirdPartType());

        // A non-empty imgUrl does replace the stored picture.
        user.put("imgUrl", "http://img.vendor.example:9300/upload/a.png");
        AndroidUtils.saveUserInfo(user);
        assertEquals("http://img.vendor.example:9300/upload/a.png", UserSharepreferenceHelper.getUserImgurl());

        // Clearing resets numbers to 0 and strings to empty.
        AndroidUtils.clearUserInfo();
        assertEquals(0, UserSharepreferenceHelper.getAccountId());
        assertEquals("", UserSharepreferenceHelper.getSex());
        assertEquals("", UserSharepreferenceHelper.getUserImgurl());
        assertEquals(0, UserSharepreferenceHelper.getAvailableCredit());
    }

    @Test
    public void refreshUserInfoLogsInAgainStoresTheUserThenCallsBack() throws Exception {
        // Creates an account and stores its id, password and token as a logged-in app would, then
        // raises its credit on the server only.
        JSONObject u = server.accounts.create("13900000011", "abc123");
        long id = u.getLongValue("userId");
        String oldToken = server.accounts.login(id);
        UserSharepreferenceHelper.setAccountId(id);
        UserSharepreferenceHelper.setAccountPassword("abc123");
        UserSharepreferenceHelper.setToken(oldToken);
        server.accounts.addCredit(u, 725);   // e.g. a sign-in or a draw on the server

        final boolean[] called = {false};
        // A one-element array is the mutable flag the callback sets; waitFor polls it, and the
        // credit must then equal the server's 725.
        AndroidUtils.refreshUserInfo(() -> called[0] = true);
        waitFor("the refresh callback", () -> called[0]);
        assertEquals(725, UserSharepreferenceHelper.getAvailableCredit());
        // the new login's token is stored, so later calls are not refused
        server.accounts.check(id, UserSharepreferenceHelper.getToken());
    }
}
