/*
 * Drives three screens end to end against the stub server. Each test logs in a fresh account and
 * builds the activity with Robolectric. It then types and clicks in views or in the latest dialog,
 * and checks toasts, preferences, the server's user object and started intents. Local validation
 * errors are checked at once with assertToast, while server replies are awaited with waitForToast
 * or waitFor because they arrive later on the main looper.
 */
package com.lannoro.pmkoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.AboutUsActivity;
import com.lannoro.pmkoo.activity.BindPhoneActivity;
import com.lannoro.pmkoo.activity.SettingActivity;
import com.lannoro.pmkoo.activity.ShakeActivity;
import com.lannoro.pmkoo.activity.UserCenterActivity;
import com.lannoro.pmkoo.activity.UserDealActivity;
import com.lannoro.pmkoo.widget.ClearCacheDialog;
import com.lannoro.pmkoo.widget.ConfirmLogoutDialog;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Bind phone (J7), settings (J8) and the user centre (J9). */
public class ProfileAndSettingsTest extends AccountTestBase {

    /**
     * The decor view is the root the view helpers search by id.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View dialog() {
        // The latest dialog shown; it is right only just after the click that opened it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void bindPhoneRefusesATakenNumberAndAWrongCodeThenBinds() {
        // Created without a mobile, so there is a phone number to bind.
        JSONObject user = loggedIn(null, "abc123");
        String taken = newMobile(), mobile = newMobile();
        // This number is registered to another account, so binding it must be refused.
        server.accounts.create(taken, "abc123");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        View root = root(bind);

        // Asking for a code with an empty number fails locally, before any request.
        click(root, R.id.bind_check_get_valid_code_bg);
        assertToast("请输入手机号码");
        type(root, R.id.bind_phone_edit, taken);
        type(root, R.id.bind_validcode_edit, "123456");
        // The bind is refused for the registered number, whatever code is typed.
        click(root, R.id.bind_btn_phone);
        waitForToast("手机号已注册，换个号码试试吧");

        type(root, R.id.bind_phone_edit, mobile);
        click(root, R.id.bind_check_get_valid_code_bg);
        waitForToast("发送成功");
        // The code the server sent for this number, read from its account store.
        String code = server.accounts.lastCode(mobile);
        // A code that cannot equal the real one: 111111 if the real code is 000000, otherwise
        // 000000.
        type(root, R.id.bind_validcode_edit, "000000".equals(code) ? "111111" : "000000");
        click(root, R.id.bind_btn_phone);
        // Waits for the server's log line of a refused bindMobile call, so the toast checked next
        // belongs to this attempt.
        waitFor("bind refused", () -> server.log.stream().anyMatch(l -> l.contains("bindMobile.do") && l.endsWith("false")));
        waitForToast("验证码错误");
        // One more idle, so that a close posted after the toast would show in isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bind.isFinishing());

        type(root, R.id.bind_validcode_edit, code);
        click(root, R.id.bind_btn_phone);
        waitForToast("绑定成功");
        assertTrue(bind.isFinishing());
        assertEquals(mobile, UserSharepreferenceHelper.getPmAcountPhone());
        // The server's user object holds the bound number as well.
        assertEquals(mobile, user.getString("mobile"));
        // A successful bind goes on to ShakeActivity.
        assertStarts(ShakeActivity.class);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogoutClearsTheAccount() throws Exception {
        String mobile = newMobile();
        loggedIn(mobile, "abc123");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View root = root(settings);
        // Masked to the first three and last four digits, so 13912345678 shows as 139****5678.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(root, R.id.bind_phone_num_txt));
        // The bind row is hidden because the account already has a phone.
        assertEquals(View.GONE, root.findViewById(R.id.bind_phone_bg).getVisibility());
        // Shown as digits, a point, more digits and then " M".
        assertTrue(text(root, R.id.cache_size).matches("\\d+\\.\\d+ M"));

        click(root, R.id.clear_cache_rly);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ClearCacheDialog);
        click(dialog(), R.id.clear_cache_submitButton);
        // After the dialog's confirm button, the size reads 0.0 M.
        assertEquals("0.0 M", text(root, R.id.cache_size));

        // No idle is needed: the lock-screen preference is written by the click itself.
        root.findViewById(R.id.lock_checkbox).performClick();
        assertTrue(UserSharepreferenceHelper.isLockScreen());

        click(root, R.id.rly_about_us);
        Intent about = nextStarted();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // The about screen shows versionName 1.0 followed by its label.
        assertEquals("1.0(版本)", text(root(Robolectric.buildActivity(AboutUsActivity.class, about).setup().get()),
                R.id.version));
        click(root, R.id.rly_feedback);
        assertStarts(ConversationActivity.class);

        click(root, R.id.yonghuxieyi);
        Intent deal = nextStarted();
        // The agreement row passes its page's address as the url extra.
        assertEquals("http://static.app.example/appHtml/protocol.html", deal.getStringExtra("url"));
        // Fetched directly, to check that the stub server serves this page.
        assertTrue(page(deal.getStringExtra("url")).contains("<h2>用户协议</h2>"));
        UserDealActivity page = Robolectric.buildActivity(UserDealActivity.class, deal).setup().get();
        // The WebView loaded that same address.
        assertEquals(deal.getStringExtra("url"),
                shadowOf((WebView) page.findViewById(R.id.anim_webview)).getLastLoadedUrl());
        click(root(page), R.id.back_user_deal_activity);
        assertTrue(page.isFinishing());
        click(root, R.id.changjianwenti);
        Intent faq = nextStarted();
        assertEquals(UserDealActivity.class.getName(), faq.getComponent().getClassName());
        assertTrue(page(faq.getStringExtra("url")).contains("<h2>常见问题</h2>"));

        click(root, R.id.btn_logout);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmLogoutDialog);
        // Confirming logout calls System.exit(0), which is caught here so the test JVM keeps
        // running.
        Integer exit = exitStatusOf(() -> click(dialog(), R.id.logout_submitButton));
        assertEquals(Integer.valueOf(0), exit);
        // The stored account id is cleared to 0 or below.
        assertTrue(UserSharepreferenceHelper.getAccountId() <= 0);
        Intent launcher = nextStarted();
        // Logout restarts the app at its splash screen, given by class name.
        assertEquals("com.lannoro.pmkoo.activity.SplashActivity", launcher.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void userCentreChangesEachFieldOnTheServerAndShowsIt() {
        JSONObject user = loggedIn(newMobile(), "abc123");
        long id = user.getLongValue("userId");
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        View nick = uc.findViewById(R.id.rly_uc_nickname);

        nick.performClick();
        // An empty nickname is refused locally.
        type(dialog(), R.id.nick_name, "");
        click(dialog(), R.id.submitButton);
        assertToast("昵称不能为空");
        // Nine characters, one more than the limit of eight.
        type(dialog(), R.id.nick_name, "一二三四五六七八九");
        click(dialog(), R.id.submitButton);
        assertToast("昵称不能超过8个字");
        type(dialog(), R.id.nick_name, "小明");
        click(dialog(), R.id.submitButton);
        waitForToast("修改成功");
        // user is the object the server created, and it now holds the new nickname.
        assertEquals("小明", user.getString("nickName"));
        assertEquals("小明", text(nick, R.id.uc_info_item_value));

        click(root(uc), R.id.rly_uc_sex);
        Spinner sex = dialog().findViewById(R.id.sex_spinner);
        // Submitting with no choice made is refused.
        click(dialog(), R.id.submitButton);
        assertToast("请选择性别");
        // Position 2 gives sex code 2, as the checks below confirm.
        sex.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog(), R.id.submitButton);
        waitFor("sex shown", () -> "女".equals(text(uc.findViewById(R.id.rly_uc_sex), R.id.uc_info_item_value)));
        assertEquals(2, user.getIntValue("sex"));

        click(root(uc), R.id.rly_uc_birthyear);
        // Submitted without touching the picker, so the dialog's starting date is saved, the one
        // asserted below.
        click(dialog(), R.id.submitButton);
        waitFor("birthday shown", () -> "2015-02-01".equals(text(uc.findViewById(R.id.rly_uc_birthyear), R.id.uc_info_item_value)));
        assertEquals("2015-02-01", user.getString("birthday"));

        click(root(uc), R.id.rly_uc_modify_pwd);
        type(dialog(), R.id.pwd, "new1234");
        // A repeat that does not match is refused locally.
        type(dialog(), R.id.pwd_again, "new1235");
        click(dialog(), R.id.submitButton);
        assertToast("两次密码输入不相同");
        type(dialog(), R.id.pwd_again, "new1234");
        click(dialog(), R.id.submitButton);
        // Checked on the server side, since this change has no toast to wait for here.
        waitFor("password changed", () -> server.accounts.passwordMatches(id, "new1234"));

        // avatar: pick from the gallery, crop, upload
        click(root(uc), R.id.rly_uc_avatar);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 chooses the gallery.
        shadowOf(choose).clickOnItem(0);
        Intent pick = shadowOf(uc).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The content URI acts as the picked image, and the screen then asks for a crop.
        shadowOf(uc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(uc).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A crop result without a data bitmap is reported as a failed upload.
        shadowOf(uc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", "true")); // no picture came back
        assertToast("上传失败");
        shadowOf(uc).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        waitForToast("上传成功");
        // The server stored the upload under the image server's upload path.
        assertTrue(user.getString("imgUrl").startsWith("http://img.vendor.example:9300/upload/"));
        // saveUserInfo stored that same URL locally.
        assertEquals(user.getString("imgUrl"), UserSharepreferenceHelper.getUserImgurl());
    }
}
