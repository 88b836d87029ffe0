/*
 * Base for Robolectric tests that talk to a StubServer, started once for each test class. Async
 * requests run on PmkerClient's thread pool and their replies are handled on the main looper.
 * waitFor therefore polls by idling the looper and then sleeping, and finishRequests repeats this
 * after every test until the pool has stayed idle. refuseNext swaps one endpoint for a single
 * call, and pull feeds a synthetic drag to a view.
 */
package com.lannoro.pmkoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.lannoro.pmkoo.nets.PmkerClient;

import stubserver.StubServer;

/** Shared test frame: the replacement server up, and waiting on the main looper for async replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** Replies still under way are taken in this test, so that none reaches the next test's application. */
    @After
    public void finishRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) PmkerClient.getAsyncClient().getThreadPool();
        int[] quiet = {0};
        // The counter goes back to 0 whenever a task is active, so a request that starts between
        // two polls is still waited for; five quiet polls in a row, about 100 ms, end the wait.
        waitFor("requests under way", () -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 5);
        // One more idle handles any reply posted after the last poll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page at a URL the app loads; fails unless it answers 200. */
    protected static String page(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the assertion message, so a failure names the page.
        assertEquals(url, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The server refuses the next call of an API path such as "/goods/search.do"; later calls are answered. */
    @SuppressWarnings("unchecked")
    protected static void refuseNext(String path) throws Exception {
        // The current handler is read by reflection from the private endpoints map, whose keys are
        // API_PREFIX followed by the path.
        java.lang.reflect.Field f = StubServer.class.getDeclaredField("endpoints");
        f.setAccessible(true);
        StubServer.Endpoint real = ((java.util.Map<String, StubServer.Endpoint>) f.get(server)).get(StubServer.API_PREFIX + path);
        // The temporary handler first puts the real one back and then throws, so exactly one call
        // is refused.
        server.api(path, req -> {
            server.api(path, real);
            throw new stubserver.ApiException("refused");
        });
    }

    /** Drags a list down by the distance and lets go, as a pull to refresh does. */
    protected static void pull(View list, int distance) {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; only y changes.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves go in 10 px steps from y 10, so a distance of 200 sends 21 moves, from 10 up to
        // 210.
        for (int y = 10; y <= 10 + distance; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        // A 15 s wall-clock deadline; the looper is idled before each check, so posted callbacks
        // run first.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
