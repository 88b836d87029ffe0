/*
 * Helpers shared by the account tests, building on AppTestBase's server and waiting. Accounts are
 * created on the stub server and copied into preferences through AndroidUtils.saveUserInfo. The
 * view helpers act on decor views and idle the main looper after clicks. exitStatusOf installs a
 * temporary SecurityManager so that a System.exit call can be caught.
 */
package com.lannoro.pmkoo.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.utils.AndroidUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Random;

/** Helpers of the account and main-screen tests: accounts on the replacement server, typing, toasts, exits. */
public abstract class AccountTestBase extends AppTestBase {

    private static final Random RANDOM = new Random();

    /** A mobile number no other test uses. */
    protected static String newMobile() {
        // 139 plus eight zero-padded random digits, such as 13900004567; a clash is unlikely but
        // not impossible.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** A server account, logged in and stored the way LoginFragment stores it. */
    protected static JSONObject loggedIn(String mobile, String pwd) {
        // create gives the server's user JSON, which saveUserInfo then stores; the token comes
        // from a separate login call.
        JSONObject user = server.accounts.create(mobile, pwd);
        UserSharepreferenceHelper.setToken(server.accounts.login(user.getLongValue("userId")));
        // Stored so that refreshUserInfo can log in again.
        UserSharepreferenceHelper.setAccountPassword(pwd);
        AndroidUtils.saveUserInfo(user);
        return user;
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        // Idling runs what the click posted, but network replies may come later; waitForToast or
        // waitFor wait for those.
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(String toast) {
        // Only the latest toast is compared, so a matching toast followed by another one is
        // missed.
        waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void assertToast(String toast) {
        // Checked at once, for toasts raised by local validation before any request.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The next activity the app started (any screen), or null. */
    protected static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes one started intent off the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void assertStarts(Class<? extends Activity> screen) {
        Intent i = nextStarted();
        // With no intent started, null is compared with the class name, and the failure shows that
        // nothing was started.
        assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
    }

    /** Thrown instead of ending the test JVM when the app calls System.exit. */
    protected static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Runs the action with System.exit turned into ExitCalled; returns the exit status, or null if none. */
    @SuppressWarnings("removal")
    protected static Integer exitStatusOf(Runnable action) {
        // An array, so that the anonymous manager can write the status.
        final Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the exit before the JVM ends; ExitCalled reaches the catch below
                // unless code in between catches it.
                throw new ExitCalled(code);
            }
        });
        try {
            action.run();
        } catch (ExitCalled e) {
            // the app tried to end the process
        } finally {
            // Always removed, so later tests run without the manager.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
