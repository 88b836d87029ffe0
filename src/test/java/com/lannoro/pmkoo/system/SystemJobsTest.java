/*
 * Tests the lock screen, the service that refreshes its content, the update check and download,
 * and the crash report under Robolectric against the stub server. The lock-screen tests start
 * ReceiverServiece and toggle the setting, then follow screen-off broadcasts to the ActivityLock
 * they start. A shared drag helper simulates a release of the centre stone at a chosen side and
 * height. The content tests fill or seed the t_screen table through DBUtils before opening the
 * lock screen, and some tests swap SystemApi state temporarily and restore it in finally.
 */
package com.lannoro.pmkoo.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.SettingActivity;
import com.lannoro.pmkoo.activity.TopicCommentItemActivity;
import com.lannoro.pmkoo.lockscreen.ActivityLock;
import com.lannoro.pmkoo.lockscreen.StarLockView;
import com.lannoro.pmkoo.lockscreen.lockutils.DownImagesServier;
import com.lannoro.pmkoo.lockscreen.lockutils.HttpClientUtils;
import com.lannoro.pmkoo.lockscreen.lockutils.ScreenRoteEntity;
import com.lannoro.pmkoo.model.TopicalEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.service.ReceiverServiece;
import com.lannoro.pmkoo.service.ScreenReceiver;
import com.lannoro.pmkoo.service.UpdateService;
import com.lannoro.pmkoo.widget.CViewPager;
import com.lannoro.pmkoo.widget.CheckUpdateDialog;
import com.lannoro.pmkoo.widget.UpdatePopubWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.utils.AndroidUtils;
import com.utils.DBUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubserver.SystemApi;

/** Lock screen (J29), its content refresh (J30), updates (J31) and the crash log (J32). */
public class SystemJobsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates an account without a mobile number and stores its info and token as a logged-in
     * user; returns its id.
     */
    private long login() {
        JSONObject user = server.accounts.create(null, "abc123");
        AndroidUtils.saveUserInfo(user);
        UserSharepreferenceHelper.setToken(server.accounts.login(user.getLongValue("userId")));
        return user.getLongValue("userId");
    }

    private Intent nextLockScreenStart() {
        // Idles first so broadcasts are handled, then consumes started intents one by one,
        // dropping any that are not ActivityLock, and returns the first lock-screen start or null.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (ActivityLock.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void screenOffShowsLockScreenOnlyWithTheSwitchOnAndUnlockClosesIt() {
        // started without the receiver's flag it only starts the service and closes
        assertTrue(Robolectric.buildActivity(ActivityLock.class).create().get().isFinishing());
        assertEquals(ReceiverServiece.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        login();
        // Starts ReceiverServiece as the app would before any screen-off broadcast is sent.
        Robolectric.buildService(ReceiverServiece.class).create().startCommand(0, 1);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull("switch off: no lock screen", nextLockScreenStart());

        // Clicking the checkbox turns the lock-screen switch on; the next screen-off must then
        // start ActivityLock.
        settings.findViewById(R.id.lock_checkbox).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent start = nextLockScreenStart();
        assertTrue(start.getBooleanExtra(ActivityLock.INTENT_FROM_RECEIVER, false));

        int shown = ReflectionHelpers.getStaticField(ScreenReceiver.class, "activityCount");
        // Two lock screens are built from the same start and one is destroyed, so activityCount
        // must end one above its earlier value: two up, one down.
        ActivityController<ActivityLock> older = Robolectric.buildActivity(ActivityLock.class, start).setup();
        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class, start).setup().get();
        older.destroy(); // one of two lock screens gone: the count falls by one
        assertEquals(shown + 1, (int) ReflectionHelpers.getStaticField(ScreenReceiver.class, "activityCount"));
        assertTrue(((TextView) lock.findViewById(R.id.txt_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        dragCentreStone(lock, 1, 0); // right, onto the unlock stone
        assertTrue(lock.isFinishing());
    }

    /** Drags the centre stone sideways (+1 right, -1 left) and lets it go just beyond the radius, rise px higher. */
    private static void dragCentreStone(ActivityLock lock, int direction, int rise) {
        View stones = lock.findViewById(R.id.locket_screen);
        // getHeight() / 100 is integer division before the * 88: for a 470-pixel view that gives 4
        // * 88 = 352, not 413.6; radius is also a truncated quarter of the width.
        float x = stones.getWidth() / 2, y = stones.getHeight() / 100 * 88, radius = stones.getWidth() / 4;
        stones.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Sends only a press and a release with no moves, releasing radius + 10 pixels to the side
        // and rise pixels higher.
        stones.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + direction * (radius + 10), y - rise, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stoneViewMadeInCodeVibratesAndReportsItsReturnToTheCentre() {
        StarLockView stones = new StarLockView(app);
        // Laying out by hand fixes the size at 320 by 470, so the centre is x 160 and the
        // quarter-width radius is 80.
        stones.layout(0, 0, 320, 470);
        List<Integer> got = new ArrayList<>();
        stones.setMainhandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got.add(m.what);
            }
        });
        stones.CanVibrator();
        // 470 / 100 * 88 is integer arithmetic: 4 * 88 = 352, the same height dragCentreStone
        // uses.
        float x = 160, y = 470 / 100 * 88;
        stones.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        stones.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + 40, y, 0)); // inside the radius
        // Advances the main looper by a second so the messages posted after the release are
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The handler must receive what codes 5, 8 and 6 in exactly this order.
        assertEquals(Arrays.asList(5, 8, 6), got);
    }

    @Test
    public void refreshStoresTheCurrentGroupsAndTheLockScreenPagesThem() {
        login();
        // Counts earlier listbygroup requests so that only the requests made by this test are
        // compared.
        long asked = server.log.stream().filter(l -> l.startsWith("/pmker/subject/listbygroup.do")).count();
        ServiceController<DownImagesServier> refresh = Robolectric.buildService(DownImagesServier.class).create()
                .startCommand(0, 1).startCommand(0, 2); // started again, as at each app start
        waitFor("t_screen filled", () -> !DBUtils.getInstance().getAllScreenRoteEntity().isEmpty());
        // not on Wi-Fi, the three pictures are fetched ahead all the same
        waitFor("pictures fetched ahead", () -> DBUtils.getInstance().getAllScreenRoteEntity().stream().allMatch(r ->
                !MemoryCacheUtils.findCachedBitmapsForImageUri(r.getImgUrl(), ImageLoader.getInstance().getMemoryCache()).isEmpty()));
        refresh.destroy();
        // Starting the service twice must still cause only one listbygroup request.
        assertEquals("one schedule runs", asked + 1, server.log.stream().filter(l -> l.startsWith("/pmker/subject/listbygroup.do")).count());
        // the current group's subjects only (the other group has ended), with image and page URLs made whole
        List<ScreenRoteEntity> rows = DBUtils.getInstance().getAllScreenRoteEntity();
        // Three subjects of the current group are stored, and the image URL is prefixed with
        // NetConf.IMGHEAD.
        assertEquals(3, rows.size());
        assertEquals("101", rows.get(0).getSubId());
        assertEquals(NetConf.IMGHEAD + "subject101.jpg", rows.get(0).getImgUrl());
        assertEquals("http://static.app-host.example/appHtml/subject101.html", rows.get(0).getLinkedUrl());

        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class,
                new Intent(app, ActivityLock.class).putExtra(ActivityLock.INTENT_FROM_RECEIVER, true)).setup().get();
        assertEquals(1000, ((CViewPager) lock.findViewById(R.id.screen_pager)).getCurrentItem());
        // With rows in the table the default image is hidden.
        assertEquals(View.GONE, lock.findViewById(R.id.default_imageview).getVisibility());
        // the left stone opens the shown page's topic (page 1000 of 6 = entry 4 = the second subject)
        dragCentreStone(lock, -1, 0);
        Intent topic = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicCommentItemActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(102, ((TopicalEntity) topic.getSerializableExtra("topicalEntity")).getSubId());
        // let go a little above the centre line (about -175 degrees), the left stone still takes it
        dragCentreStone(Robolectric.buildActivity(ActivityLock.class, lock.getIntent()).setup().get(), -1, 8);
        assertEquals(TopicCommentItemActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static ScreenRoteEntity screen(String subId, long groupId, String begin, String end, String beginDate) {
        ScreenRoteEntity e = new ScreenRoteEntity();
        e.setSubId(subId);
        e.setGroupId(groupId);
        e.setBeginTime(begin);
        e.setEndTime(end);
        e.setBeginDate(beginDate);
        // A far end date leaves the begin date and the hour window to decide which entries apply.
        e.setEndDate("2099-12-31");
        return e;
    }

    @Test
    public void lockScreenTakesTheGroupWhoseHoursHoldTheCurrentHour() {
        // The hour is taken in GMT+8.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
        // as numbers the window holds the hour, as text not ("00" > "0", "02" < "1", "24" < "9", "9" > "16")
        String begin = hour == 0 ? "00" : hour >= 10 ? "9" : "0", end = hour >= 1 && hour <= 8 ? "0" + (hour + 1) : "24";
        // Group 1 starts in 2098, so only group 2 matches today by date and hour.
        DBUtils.getInstance().saveScreenImgEntity(Arrays.asList(screen("1", 1, "0", "24", "2098-01-01"),
                screen("2", 2, begin, end, "2015-01-01"), screen("3", 2, begin, end, "2015-01-01")));
        DBUtils.getInstance().setReadState("2"); // group 2 was shown last, so the fallback would take group 1
        // Subject 3 is expected: it is in group 2, the group the hour matches, and it is not
        // subject 2, which was marked read.
        assertEquals("3", DBUtils.getInstance().getEntityForScreen().get(0).getSubId());
        // The table is cleared so later tests start from an empty t_screen.
        DBUtils.getInstance().clearScreenEntity();
    }

    @Test
    public void httpHelperGivesNullWhenTheBodyBreaksOff() throws Exception {
        // Port 0 takes any free port; the backlog of 1 is enough for the single request.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName(server.ip))) {
            new Thread(() -> {
                try (Socket c = listener.accept()) {
                    c.getInputStream().read(new byte[4096]);
                    // The headers promise 100 bytes, but only the 10 bytes of {"version" follow
                    // before the socket closes, so the body breaks off.
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"version\"".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            assertNull(HttpClientUtils.doGet("http://" + server.ip + ":" + listener.getLocalPort() + "/android/vvv.json"));
        }
    }

    @Test
    public void olderLocalVersionShowsThePopupAndTheSameVersionTheDialog() {
        login();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.rly_update).performClick();
        waitFor("update popup", () -> shadowOf(app).getLatestPopupWindow() instanceof UpdatePopubWindow);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The stub server publishes version 1.1, which is newer than the local version, so the
        // popup shows it.
        assertEquals("最新版本:1.1", ((TextView) popup.getContentView()
                .findViewById(R.id.update_pop_version_code_txt)).getText().toString());

        JSONObject published = SystemApi.version;
        // Publishing 1.0, which equals the local version, must bring up the dialog instead; the
        // finally block puts the published version back for later tests.
        SystemApi.version = JSON.parseObject("{\"version\":\"1.0\",\"details\":[]}");
        try {
            settings.findViewById(R.id.rly_update).performClick();
            waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        } finally {
            SystemApi.version = published;
        }
        assertEquals("确定", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.submitButton)).getText().toString());
    }

    @Test
    public void upgradeRefusesAnApkNotSignedLikeTheApp() {
        ServiceController<UpdateService> update = Robolectric.buildService(UpdateService.class).create()
                .startCommand(0, 1);
        // The service stops itself when its task ends; only then can the download and its outcome
        // be checked.
        waitFor("update task done", () -> shadowOf(update.get()).isStoppedBySelf());
        assertTrue(server.log.stream().anyMatch(l -> l.matches("GET /android/\\d+\\.apk")));
        // The APK was downloaded (see the server log) but is neither kept nor installed.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "lannoro/PmClient.apk").exists());
        assertNull("no installer", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void crashReportOfOneRunReachesTheServerAtTheNextStart() throws Exception {
        long userId = login();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker broke");
        });
        worker.start();
        // Joining makes sure the uncaught exception has been handled before the app restarts.
        worker.join();

        // Counts the reports already held so that only this run's report is read.
        int before = SystemApi.crashReports.size();
        ((PmApplication) app).onCreate();
        waitFor("report uploaded", () -> SystemApi.crashReports.size() > before);
        JSONObject report = SystemApi.crashReports.get(before);
        assertEquals(userId, report.getLongValue("userId"));
        assertTrue(report.getString("info").contains("IllegalStateException: worker broke"));
    }
}
