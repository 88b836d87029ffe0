/*
 * Drives the main screen and its Mine tab under Robolectric against the stub server held in
 * `server`, asserting on views, started intents, toasts, dialogs and the server's request log.
 * `main()` builds and shows `MainActivity`, then drains the main looper. `shown()` and `mine()`
 * read whichever fragment sits in the frame layout, and `back()` feeds key events straight to the
 * activity. Each test first seeds the user, preferences or location, then launches, because the
 * screen reads them at start. Tests that must not see the promotion dialog store promotion id 1
 * with a check-back count of 3 before calling `main()`.
 */
package com.lannoro.pmkoo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.account.AccountTestBase;
import com.lannoro.pmkoo.activity.AddressListActivity;
import com.lannoro.pmkoo.activity.BindPhoneActivity;
import com.lannoro.pmkoo.activity.LoveActivity;
import com.lannoro.pmkoo.activity.MainActivity;
import com.lannoro.pmkoo.activity.MyCollectActivity;
import com.lannoro.pmkoo.activity.MyMessageActiviy;
import com.lannoro.pmkoo.activity.OrderListActivity;
import com.lannoro.pmkoo.activity.PaihangActivity;
import com.lannoro.pmkoo.activity.SettingActivity;
import com.lannoro.pmkoo.model.ActiveEntity;
import com.lannoro.pmkoo.activity.ShakeActivity;
import com.lannoro.pmkoo.activity.TuijianActivity;
import com.lannoro.pmkoo.activity.UserCenterActivity;
import com.lannoro.pmkoo.fragment.DynamicFragment;
import com.lannoro.pmkoo.fragment.MineFragment;
import com.lannoro.pmkoo.fragment.Shopfragment;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.thirdpart.ActiveThridPardClient;
import com.lannoro.pmkoo.widget.ActiveDialog;
import com.lannoro.pmkoo.widget.ActiveShakePopWindow;
import com.lannoro.pmkoo.widget.SharePopubWindowInvate;
import com.lannoro.pmkoo.widget.SignDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Orders;

/** The main screen (J10) and the Mine tab (J11). */
public class MainAndMineTest extends AccountTestBase {

    /**
     * Building runs create, start and resume. Idling the main looper afterwards lets posted work,
     * such as storing the location fix or showing a dialog, finish before any assertion reads its
     * effect.
     */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Each tab click replaces the fragment in this container, so an `instanceof` check on the
     * result tells which tab is showing.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
    }

    /**
     * Calls `onKeyDown` directly with an `ACTION_DOWN` back event. Two calls in a row exercise the
     * double-back exit.
     */
    private static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsDrawerRowsLocationAndDoubleBackExit() {
        // Credit is kept in hundredths: the 2550 stored here is shown in the drawer as "RMB :
        // 25.5".
        JSONObject user = loggedIn(newMobile(), "abc123");
        user.put("nickName", "阿明");
        user.put("credit", 2550);
        com.utils.AndroidUtils.saveUserInfo(user);
        // The fix is registered as the last known GPS location before launch, so the screen can
        // copy its coordinates into preferences during startup.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        UserSharepreferenceHelper.setActiveId(1);
        UserSharepreferenceHelper.setActiveCheckbackCount(3); // closed 3 times: the promotion stays away

        MainActivity main = main();
        View root = main.getWindow().getDecorView();
        assertEquals("阿明", text(root, R.id.main_username));
        // With the promotion suppressed, no dialog of any kind may have been shown.
        assertNull(ShadowDialog.getLatestDialog());
        // Coordinates are stored as strings of the fix's values, so 31.23 becomes "31.23".
        assertEquals("31.23", UserSharepreferenceHelper.getLatitude());
        assertEquals("121.47", UserSharepreferenceHelper.getLongitude());

        // The shop tab is the default. The pinmei tab switches to Mine, and the friend tab to the
        // dynamic feed.
        assertTrue(shown(main) instanceof Shopfragment);
        click(root, R.id.main_tab_pinmei);
        assertTrue(shown(main) instanceof MineFragment);
        click(root, R.id.main_tab_friend);
        assertTrue(shown(main) instanceof DynamicFragment);

        assertEquals("ID : " + user.getLongValue("userId"), text(root, R.id.slide_id));
        assertEquals("RMB : 25.5", text(root, R.id.main_available_credit));
        click(root, R.id.iv_bottom);
        assertStarts(UserCenterActivity.class);
        // Drawer rows map in order to the seven screens in the array. `nextStarted` consumes one
        // started intent per click, so the array order must match the row order.
        ListView rows = main.findViewById(R.id.slide_list);
        Class<?>[] screens = { OrderListActivity.class, MyCollectActivity.class, MyMessageActiviy.class,
                AddressListActivity.class, LoveActivity.class, TuijianActivity.class, SettingActivity.class };
        // The row count must equal the array length, so a new drawer row needs a new entry in the
        // array.
        assertEquals(screens.length, rows.getCount());
        for (int i = 0; i < screens.length; i++) {
            rows.performItemClick(rows.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        // The first back press only shows the "press again" toast and leaves the activity running.
        back(main);
        assertToast("再按一次退出程序");
        assertFalse(main.isFinishing());
        // The second press runs inside `exitStatusOf`, which must report exit status 0, after
        // which the activity is finishing.
        Integer exit = exitStatusOf(() -> back(main));
        assertEquals(Integer.valueOf(0), exit);
        assertTrue(main.isFinishing());
    }

    /**
     * Counts saveOrder requests whose log line ends in "true". The log is shared across tests, so
     * callers compare against a count taken beforehand.
     */
    private static long claims() {
        return server.log.stream().filter(l -> l.startsWith("/pmker/activity/saveOrder.do") && l.endsWith("true")).count();
    }

    /** Opens Main, waits for the promotion and shares it to WeChat Moments; returns the screen the share opened. */
    private static Intent shareThePromotion() {
        // Baseline for this call's own claim, since earlier tests may already have claimed.
        long before = claims();
        main();
        // The promotion dialog appears asynchronously after launch, so its presence and visibility
        // are polled.
        waitFor("promotion", () -> ShadowDialog.getLatestDialog() instanceof ActiveDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The Moments button dismisses the dialog at once; the claim request to the server follows
        // afterwards.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.active_pengyouquan);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor("claim", () -> claims() == before + 1);
        // A one-element array lets the polling lambda keep the intent it got, because lambdas can
        // only capture effectively final locals.
        Intent[] shared = { null };
        waitFor("shared", () -> (shared[0] = nextStarted()) != null);
        return shared[0];
    }

    @Test
    public void promotionDialogShowsAndSharingClaimsTheGoodsOnce() {
        JSONObject user = loggedIn(newMobile(), "abc123");
        Intent shared = shareThePromotion();
        assertEquals(1, UserSharepreferenceHelper.getActiveId());
        assertEquals(OrderListActivity.class.getName(), shared.getComponent().getClassName());
        // a promotion without a status still has everything after it
        assertEquals("分享有礼", ActiveEntity.getActiveEntity(new JSONObject().fluentPut("id", 2)
                .fluentPut("goodsId", 1).fluentPut("activityName", "分享有礼")).getActivityName());
        assertEquals(3, shared.getIntExtra("shareActive", 0));
        // Counts the user's ACTIVITY orders on the server: exactly one after the first share.
        Orders orders = Orders.of(server);
        assertEquals(1, orders.list(user.getLongValue("userId"), Orders.ACTIVITY).size());

        shareThePromotion(); // shown again on the next start; a second claim adds nothing
        // The second share waits for another logged "true" claim, yet the order count stays at 1,
        // so the server accepts a repeat claim without adding goods.
        assertEquals(1, orders.list(user.getLongValue("userId"), Orders.ACTIVITY).size());
    }

    @Test
    public void aRefusedClaimIsTriedTwiceAtMostAndNoFixIsAskedForWhilePaused() throws Exception {
        // No promotion preferences are seeded here, so the dialog does appear.
        loggedIn(newMobile(), "abc123");
        // The controller is kept so that the screen can be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        waitFor("promotion", () -> ShadowDialog.getLatestDialog() instanceof ActiveDialog);
        // Counts refused claims, meaning saveOrder log lines ending in "false".
        java.util.function.LongSupplier refused = () -> server.log.stream()
                .filter(l -> l.startsWith("/pmker/activity/saveOrder.do") && l.endsWith("false")).count();
        long before = refused.getAsLong();
        server.seed.getJSONObject("activity").put("status", 0); // the promotion ends meanwhile
        // The `finally` block restores status 1 so that the shared seed does not leak the ended
        // promotion into other tests.
        try {
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.active_pengyouquan);
            // Two refusals are expected: the first attempt plus exactly one retry.
            waitFor("claim refused and tried again", () -> refused.getAsLong() == before + 2);
            // About twenty looper drains spaced 20 ms apart give any further retry time to appear;
            // the count must still be before + 2 afterwards.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(before + 2, refused.getAsLong());
        } finally {
            server.seed.getJSONObject("activity").put("status", 1);
        }

        main.pause(); // no fix yet: the location requests stop with the screen, and start again with it
        // The fix arrives only after the pause, and only its latitude (30.5) is checked.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Six simulated seconds pass while paused, and the latitude preference remains unfilled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("", UserSharepreferenceHelper.getLatitude());
        // On resume, a single looper drain is enough to request the fix again and store "30.5".
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30.5", UserSharepreferenceHelper.getLatitude());
    }

    @Test
    public void activeShareClientReportsTheShareResult() {
        // A bare `Activity` hosts the share client, so no app screen's own handling takes part.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new ActiveThridPardClient(screen).shareToQQ(ShareInfo.genPmInstance("http://img.vendor.example/a.png", null));
        Intent[] shared = { null };
        // Reporting the share result starts the order list and shows the success toast.
        waitFor("share result", () -> (shared[0] = nextStarted()) != null);
        assertEquals(OrderListActivity.class.getName(), shared[0].getComponent().getClassName());
        assertToast("分享成功");
    }

    /**
     * Switches to the Mine tab and returns the view of the fragment that is now showing.
     */
    private static View mine(MainActivity main) {
        click(main.getWindow().getDecorView(), R.id.main_tab_pinmei);
        return shown(main).getView();
    }

    @Test
    public void signInTwiceADayGivesCreditOnce() {
        JSONObject user = loggedIn(newMobile(), "abc123");
        // Balance 12345 is shown as "123.45" once the count-up finishes within the two idle
        // seconds.
        user.put("credit", 12345);
        UserSharepreferenceHelper.setActiveId(1);
        UserSharepreferenceHelper.setActiveCheckbackCount(3);
        MainActivity main = main();
        View mine = mine(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("123.45", text(mine, R.id.main_available_credit));

        View sign = mine.findViewById(R.id.sign);
        // The sign button is disabled while the request runs and is enabled again only when the
        // dialog is closed.
        sign.performClick();
        assertFalse(sign.isEnabled());
        waitFor("sign dialog", () -> ShadowDialog.getLatestDialog() instanceof SignDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A first sign-in grants 100 hundredths: the dialog shows "1.0", the credit goes from
        // 12345 to 12445, and the "already signed" marker stays hidden.
        assertEquals("1.0", text(dialog, R.id.credit_content_2));
        assertEquals(View.GONE, dialog.findViewById(R.id.has_signed).getVisibility());
        assertEquals(12445, user.getLongValue("credit"));
        click(dialog, R.id.close_dialog);
        assertTrue(sign.isEnabled());
        // The stored balance preference is refreshed separately, so it is polled until it reaches
        // 12445.
        waitFor("balance refreshed", () -> UserSharepreferenceHelper.getAvailableCredit() == 12445);

        // A second sign-in on the same day shows the "already signed" marker and leaves the credit
        // at 12445.
        sign.performClick();
        waitFor("second dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() instanceof SignDialog);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.has_signed).getVisibility());
        assertEquals(12445, user.getLongValue("credit"));
        assertTrue(UserSharepreferenceHelper.isSign());
    }

    @Test
    public void balanceCountsUpInGroupsOfThreeDigits() {
        JSONObject user = loggedIn(newMobile(), "abc123");
        user.put("credit", 10000000); // 100000.0: steps of 12131.12 pass 60655.6
        UserSharepreferenceHelper.setActiveId(1);
        UserSharepreferenceHelper.setActiveCheckbackCount(3);
        // The balance view belongs to the Mine fragment, which is reached after a fresh launch of
        // the main screen.
        TextView balance = mine(main()).findViewById(R.id.main_available_credit);
        List<String> shown = new ArrayList<>();
        // Records every intermediate text the count-up writes, so each step can be checked.
        balance.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { shown.add(s.toString()); }
            @Override public void afterTextChanged(android.text.Editable s) {}
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The final value is 10000000 hundredths, formatted with grouping commas as "100,000.0".
        assertEquals("100,000.0", balance.getText().toString());
        assertTrue(shown.toString(), shown.contains("60,655.6"));
        // Every step must have comma groups of three digits and a decimal part, for example
        // "60,655.6".
        for (String s : shown) assertTrue(s, s.matches("\\d{1,3}(,\\d{3})*\\.\\d+"));
    }

    @Test
    public void mineShowsTheLastThreeOrdersAndItsEntriesOpenWhatTheyName() throws Exception {
        JSONObject user = loggedIn(null, "abc123");
        Orders orders = Orders.of(server);
        // Creates four prize orders, cycling through the goods with `i % size`.
        for (int i = 0; i < 4; i++) orders.createPrize(user, orders.goods().get(i % orders.goods().size()));
        UserSharepreferenceHelper.setActiveId(1);
        UserSharepreferenceHelper.setActiveCheckbackCount(3);
        MainActivity main = main();
        View mine = mine(main);
        ListView list = mine.findViewById(R.id.guess_you_like_list);
        // Header and footer rows are subtracted, so exactly three order rows must be listed out of
        // the four orders.
        waitFor("orders", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        assertEquals(View.GONE, mine.findViewById(R.id.mine_fragment_no_order_rly).getVisibility());
        click(mine, R.id.mine_order_list_more);
        assertStarts(OrderListActivity.class);
        click(mine, R.id.paihangbang);
        assertStarts(PaihangActivity.class);

        click(mine, R.id.invite);
        // Invite opens the sharing popup. Its first share item ends in the success toast.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share instanceof SharePopubWindowInvate);
        click(share.getContentView(), R.id.webitem_setting_share_sina_bg);
        waitForToast("分享成功");

        click(mine, R.id.wave); // no phone bound: the popup offers binding first
        PopupWindow shake = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shake instanceof ActiveShakePopWindow);
        click(shake.getContentView(), R.id.active_shake_bind);
        Intent bind = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(2, bind.getIntExtra("type", 0));
        // Once a phone number is stored, wave opens the shake screen directly instead of the
        // binding popup.
        UserSharepreferenceHelper.setPmAcountPhone(newMobile());
        click(mine, R.id.wave);
        assertStarts(ShakeActivity.class);

        // a new background picture is shown and uploaded; it is read while the UI thread goes on
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×30 PNG is served as the content behind the picked URI.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.example.gallery/photo/mine-bg");
        // The stream supplier blocks until the latch is released, which happens only after
        // `receiveResult` returns. If the screen read the picture synchronously on the UI thread,
        // the wait would time out after 5 seconds and set `waited`.
        CountDownLatch shown = new CountDownLatch(1);
        boolean[] waited = { false };
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                // `|=` keeps the flag set if any read timed out.
                waited[0] |= !shown.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return new ByteArrayInputStream(png.toByteArray());
        });
        click(mine, R.id.main_background_img);
        // The first item of the chooser dialog launches the picker, for which a result is
        // expected.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Releasing the latch lets a background reader continue, after which the upload's success
        // toast can appear.
        shown.countDown();
        waitForToast("上传成功");
        assertFalse("the UI thread waited for the picture", waited[0]);
        // The server stores the uploaded name in `bgImage`, and the preference URL must end with
        // "/upload/" followed by that name.
        assertFalse(user.getString("bgImage").isEmpty());
        assertTrue(UserSharepreferenceHelper.getDynamicBackImg().endsWith("/upload/" + user.getString("bgImage")));
    }
}
