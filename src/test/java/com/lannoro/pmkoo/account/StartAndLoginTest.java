/*
 * Drives the start and login screens under Robolectric against the server held by the base class.
 * Each test builds an activity, fills and taps its views through the base helpers, then checks
 * toasts, the next started activity, the server's request log and what UserSharepreferenceHelper
 * stored. The splash route is read after advancing the main looper past its delay. Welcome-screen
 * tests find the login or register page by a view id it contains, because both pages are children
 * of the same ViewPager. Accounts use a fresh number from newMobile so they never collide on the
 * shared server.
 */
package com.lannoro.pmkoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.FindPasswordActivity;
import com.lannoro.pmkoo.activity.MainActivity;
import com.lannoro.pmkoo.activity.RegisterActivity;
import com.lannoro.pmkoo.activity.SplashActivity;
import com.lannoro.pmkoo.activity.WelcomeActivity;
import com.lannoro.pmkoo.model.RegisterEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** App start (J1), the welcome screen (J2), password and third-party login (J3, J4), register (J5). */
public class StartAndLoginTest extends AccountTestBase {

    /**
     * Sets up the splash screen, advances the main looper by 1.6 seconds of virtual time so its
     * delayed routing runs, and returns the intent it started; a routing delay longer than that
     * would leave nextStarted with nothing.
     */
    private static Intent splashRoute() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return nextStarted();
    }

    /**
     * Routes twice: with no stored login it must reach the welcome screen with a 'back' extra of 0
     * (the -1 default proves the extra is present), then after loggedIn stores a session the same
     * route must reach the main screen.
     */
    @Test
    public void splashRoutesToWelcomeWhenLoggedOutAndToMainWhenLoggedIn() {
        Intent out = splashRoute();
        assertEquals(WelcomeActivity.class.getName(), out.getComponent().getClassName());
        assertEquals(0, out.getIntExtra("back", -1));

        loggedIn(newMobile(), "abc123");
        assertEquals(MainActivity.class.getName(), splashRoute().getComponent().getClassName());
    }

    /** The pager page (LoginFragment's or RegisterFragment's view) holding the view with that id. */
    private static View page(WelcomeActivity welcome, int idInside) {
        // Searches the pager's attached children rather than its adapter, so only pages already
        // created are found; an id no page holds fails the test instead of returning null.
        ViewPager pager = welcome.findViewById(R.id.view_pager_fragment);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(idInside) != null) return child;
        }
        throw new AssertionError("no page holds " + idInside);
    }

    private static WelcomeActivity welcome() {
        // visible() attaches the window so the decor view can be clicked, and idling the main
        // looper lets the pager create its fragment views before a test looks for pages.
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return w;
    }

    @Test
    public void passwordLoginChecksTheInputRefusesAWrongPasswordAndOpensMain() {
        String mobile = newMobile();
        JSONObject user = server.accounts.create(mobile, "right99");
        WelcomeActivity welcome = welcome();
        ViewPager pager = welcome.findViewById(R.id.view_pager_fragment);
        click(welcome.getWindow().getDecorView(), R.id.tv_reg);
        // The register tab moves the pager to item 1 and the login tab back to 0; the login page
        // is looked up only after returning, with edt_account as its marker.
        assertEquals(1, pager.getCurrentItem());
        click(welcome.getWindow().getDecorView(), R.id.tv_Login);
        assertEquals(0, pager.getCurrentItem());
        View login = page(welcome, R.id.edt_account);

        // A 2-digit account and then a 1-character password are each refused by assertToast rather
        // than waitForToast, so the message must already be showing when the click returns.
        type(login, R.id.edt_account, "12");
        type(login, R.id.edt_password, "right99");
        click(login, R.id.btn_login);
        assertToast("手机号或者账号格式错误");

        type(login, R.id.edt_account, mobile);
        type(login, R.id.edt_password, "x");
        click(login, R.id.btn_login);
        assertToast("密码格式错误");

        // A well-formed but wrong password reaches the server; its failure toast arrives
        // asynchronously and no activity may be started.
        type(login, R.id.edt_password, "wrong99");
        click(login, R.id.btn_login);
        waitForToast("登录失败");
        assertNull(nextStarted());

        // the account id works as well as the mobile
        type(login, R.id.edt_account, user.getString("userId"));
        type(login, R.id.edt_password, "right99");
        // Counts the login requests already logged, so the later check sees exactly one new
        // request despite two taps.
        long logins = server.log.stream().filter(l -> l.startsWith("/pmker/user/login.do")).count();
        // The first tap goes straight through performClick and the second through the click helper
        // while the first request is still outstanding.
        login.findViewById(R.id.btn_login).performClick();
        click(login, R.id.btn_login); // tapped again while the first is pending: nothing more is sent
        assertToast("努力登陆中...");
        // The welcome screen finishing marks success; finishRequests lets pending requests
        // complete before the log count is compared.
        waitFor("login", welcome::isFinishing);
        assertStarts(MainActivity.class);
        finishRequests();
        assertEquals(logins + 1, server.log.stream().filter(l -> l.startsWith("/pmker/user/login.do")).count());
        // Stored id, token and phone must all match the server's account even though this login
        // used the id, not the mobile.
        assertEquals(user.getLongValue("userId"), UserSharepreferenceHelper.getAccountId());
        assertEquals(server.accounts.login(user.getLongValue("userId")), UserSharepreferenceHelper.getToken());
        assertEquals(mobile, UserSharepreferenceHelper.getPmAcountPhone());
    }

    @Test
    public void thirdPartyLoginCreatesTheAccountAndReportsAPlatformWithoutOne() {
        // Only a QQ identity is configured and any Sina Weibo one is cleared, so the Weibo tap
        // must fail and the QQ tap must log in.
        System.setProperty("sharesdk.QQ.userId", "qq-" + newMobile());
        System.setProperty("sharesdk.QQ.userName", "小企鹅");
        System.clearProperty("sharesdk.SinaWeibo.userId");
        try {
            WelcomeActivity welcome = welcome();
            View login = page(welcome, R.id.new_login_weibo);
            click(login, R.id.new_login_weibo);
            waitForToast("使用新浪微博登录失败");

            click(login, R.id.new_login_QQ);
            waitFor("login", welcome::isFinishing);
            assertStarts(MainActivity.class);
            JSONObject user = server.accounts.byId(UserSharepreferenceHelper.getAccountId());
            assertEquals(System.getProperty("sharesdk.QQ.userId"), user.getString("thirdPartUserId"));
            assertEquals(3, user.getIntValue("thirdPartType"));
            assertEquals("小企鹅", UserSharepreferenceHelper.getNickName());
            assertEquals(System.getProperty("sharesdk.QQ.userId"), UserSharepreferenceHelper.getThirdPartId());
        } finally {
            System.clearProperty("sharesdk.QQ.userId");
            System.clearProperty("sharesdk.QQ.userName");
        }
    }

    @Test
    public void registerWithTheSmsCodeThenPasswordTwice() {
        String mobile = newMobile();
        WelcomeActivity welcome = welcome();
        View reg = page(welcome, R.id.edt_phone_no_value);

        // A 7-digit number is refused at once, before any code is requested.
        type(reg, R.id.edt_phone_no_value, "1234567");
        click(reg, R.id.login_get_verify_code);
        assertToast("手机号格式错误");

        type(reg, R.id.edt_phone_no_value, mobile);
        click(reg, R.id.login_get_verify_code);
        waitForToast("发送成功");
        // After a code is sent the button shows a countdown ending in 秒.
        assertTrue(text(reg, R.id.login_get_verify_code).endsWith("秒"));
        String code = server.accounts.lastCode(mobile);
        type(reg, R.id.edt_put_code, code);
        click(reg, R.id.btn_login);
        // The register page passes phone and code in a RegisterEntity under 'Registermsg'; this
        // same intent later opens the RegisterActivity that finishes registration.
        Intent next = nextStarted();
        RegisterEntity entity = (RegisterEntity) next.getSerializableExtra("Registermsg");
        assertEquals(mobile, entity.getPhone_Num());
        assertEquals(code, entity.getAuthCode());

        // a code sent to another number is refused
        RegisterEntity wrong = new RegisterEntity();
        wrong.setPhone_Num(mobile);
        // Picks a code certain to differ from the real one: 000000, or 111111 when 000000 happens
        // to be the real code.
        wrong.setAuthCode("000000".equals(code) ? "111111" : "000000");
        RegisterActivity refused = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("Registermsg", wrong)).setup().get();
        type(refused.getWindow().getDecorView(), R.id.edt_password, "pass123");
        type(refused.getWindow().getDecorView(), R.id.edt_password_sure, "pass123");
        click(refused.getWindow().getDecorView(), R.id.btn_login);
        waitForToast("验证码错误");

        // Mismatched passwords are refused at once with assertToast; only matching ones reach the
        // server.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.edt_password, "pass123");
        type(root, R.id.edt_password_sure, "pass124");
        click(root, R.id.btn_login);
        assertToast("两次密码输入不一致");

        type(root, R.id.edt_password_sure, "pass123");
        click(root, R.id.btn_login);
        waitFor("registered", register::isFinishing);
        assertStarts(MainActivity.class);
        // The account is found by mobile because its id comes only from the server; the stored id
        // and the saved password must both match it.
        JSONObject user = server.accounts.byMobile(mobile);
        assertEquals(user.getLongValue("userId"), UserSharepreferenceHelper.getAccountId());
        assertTrue(server.accounts.passwordMatches(user.getLongValue("userId"), "pass123"));
    }

    @Test
    public void forgotPasswordNeedsTheRightCodeAndMatchingPasswords() {
        String mobile = newMobile();
        long id = server.accounts.create(mobile, "old1234").getLongValue("userId");
        WelcomeActivity welcome = welcome();
        // The forget link is reached through whichever pager page holds it and must start
        // FindPasswordActivity, whose intent then builds that activity.
        click(page(welcome, R.id.txt_forget_password), R.id.txt_forget_password);
        Intent next = nextStarted();
        assertEquals(FindPasswordActivity.class.getName(), next.getComponent().getClassName());
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, next).setup().get();
        View root = find.getWindow().getDecorView();

        type(root, R.id.findpass_phone_num, mobile);
        click(root, R.id.findpassword_getvalidcode);
        waitForToast("\u53d1\u9001\u6210\u529f");
        String code = server.accounts.lastCode(mobile);

        // Wrong code together with mismatched passwords: the mismatch is reported at once, before
        // any request.
        type(root, R.id.findpass_getvalidcode_edt, "000000".equals(code) ? "111111" : "000000");
        type(root, R.id.findpass_password, "new1234");
        type(root, R.id.findpass_password_again, "new1235");
        click(root, R.id.findpass_surefindbg);
        assertToast("\u4e24\u6b21\u5bc6\u7801\u4e0d\u4e00\u81f4");

        // With matching passwords but the wrong code the server refuses, and the old password
        // still works.
        type(root, R.id.findpass_password_again, "new1234");
        click(root, R.id.findpass_surefindbg);
        waitForToast("\u8bf7\u68c0\u67e5\u9a8c\u8bc1\u7801\u6216\u5176\u4ed6");
        assertTrue(server.accounts.passwordMatches(id, "old1234"));

        type(root, R.id.findpass_getvalidcode_edt, code);
        // With the right code the app resets the password and ends its process; exitStatusOf
        // captures that exit status, which must be 0, while the block waits for both the reset on
        // the server and a newly started activity.
        Integer exit = exitStatusOf(() -> {
            click(root, R.id.findpass_surefindbg);
            waitFor("password reset", () -> server.accounts.passwordMatches(id, "new1234"));
            waitFor("restart", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        });
        assertEquals(Integer.valueOf(0), exit);
        // The restart begins again at the splash screen.
        assertStarts(SplashActivity.class);
    }
}
