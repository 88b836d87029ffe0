package com.lannoro.pmkoo.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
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
import com.lannoro.pmkoo.lockscreen.lockutils.DownImagesServier;
import com.lannoro.pmkoo.lockscreen.lockutils.ScreenRoteEntity;
import com.lannoro.pmkoo.model.TopicalEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.service.ReceiverServiece;
import com.lannoro.pmkoo.service.UpdateService;
import com.lannoro.pmkoo.widget.CViewPager;
import com.lannoro.pmkoo.widget.CheckUpdateDialog;
import com.lannoro.pmkoo.widget.UpdatePopubWindow;
import com.utils.AndroidUtils;
import com.utils.DBUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubserver.SystemApi;

/** Lock screen (J29), its content refresh (J30), updates (J31) and the crash log (J32). */
public class SystemJobsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private long login() {
        JSONObject user = server.accounts.create(null, "abc123");
        AndroidUtils.saveUserInfo(user);
        UserSharepreferenceHelper.setToken(server.accounts.login(user.getLongValue("userId")));
        return user.getLongValue("userId");
    }

    private Intent nextLockScreenStart() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (ActivityLock.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void screenOffShowsLockScreenOnlyWithTheSwitchOnAndUnlockClosesIt() {
        login();
        Robolectric.buildService(ReceiverServiece.class).create().startCommand(0, 1);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull("switch off: no lock screen", nextLockScreenStart());

        settings.findViewById(R.id.lock_checkbox).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent start = nextLockScreenStart();
        assertTrue(start.getBooleanExtra(ActivityLock.INTENT_FROM_RECEIVER, false));

        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class, start).setup().get();
        assertTrue(((TextView) lock.findViewById(R.id.txt_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        dragCentreStone(lock, 1); // right, onto the unlock stone
        assertTrue(lock.isFinishing());
    }

    /** Drags the centre stone sideways (+1 right, -1 left) and lets it go just beyond the radius. */
    private static void dragCentreStone(ActivityLock lock, int direction) {
        View stones = lock.findViewById(R.id.locket_screen);
        float x = stones.getWidth() / 2, y = stones.getHeight() / 100 * 88, radius = stones.getWidth() / 4;
        stones.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        stones.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + direction * (radius + 10), y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshStoresTheCurrentGroupsAndTheLockScreenPagesThem() {
        login();
        ServiceController<DownImagesServier> refresh = Robolectric.buildService(DownImagesServier.class).create()
                .startCommand(0, 1);
        waitFor("t_screen filled", () -> !DBUtils.getInstance().getAllScreenRoteEntity().isEmpty());
        refresh.destroy();
        // the current group's subjects only (the other group has ended), with image and page URLs made whole
        List<ScreenRoteEntity> rows = DBUtils.getInstance().getAllScreenRoteEntity();
        assertEquals(3, rows.size());
        assertEquals("101", rows.get(0).getSubId());
        assertEquals(NetConf.IMGHEAD + "subject101.jpg", rows.get(0).getImgUrl());
        assertEquals("http://static.app-host.example/appHtml/subject101.html", rows.get(0).getLinkedUrl());

        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class,
                new Intent(app, ActivityLock.class).putExtra(ActivityLock.INTENT_FROM_RECEIVER, true)).setup().get();
        assertEquals(1000, ((CViewPager) lock.findViewById(R.id.screen_pager)).getCurrentItem());
        assertEquals(View.GONE, lock.findViewById(R.id.default_imageview).getVisibility());
        // the left stone opens the shown page's topic (page 1000 of 6 = entry 4 = the second subject)
        dragCentreStone(lock, -1);
        Intent topic = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicCommentItemActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(102, ((TopicalEntity) topic.getSerializableExtra("topicalEntity")).getSubId());
    }

    @Test
    public void olderLocalVersionShowsThePopupAndTheSameVersionTheDialog() {
        login();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.rly_update).performClick();
        waitFor("update popup", () -> shadowOf(app).getLatestPopupWindow() instanceof UpdatePopubWindow);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals("最新版本:1.1", ((TextView) popup.getContentView()
                .findViewById(R.id.update_pop_version_code_txt)).getText().toString());

        JSONObject published = SystemApi.version;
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
        waitFor("update task done", () -> shadowOf(update.get()).isStoppedBySelf());
        assertTrue(server.log.stream().anyMatch(l -> l.matches("GET /android/\\d+\\.apk")));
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
        worker.join();

        int before = SystemApi.crashReports.size();
        ((PmApplication) app).onCreate();
        waitFor("report uploaded", () -> SystemApi.crashReports.size() > before);
        JSONObject report = SystemApi.crashReports.get(before);
        assertEquals(userId, report.getLongValue("userId"));
        assertTrue(report.getString("info").contains("IllegalStateException: worker broke"));
    }
}
