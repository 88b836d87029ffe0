/*
 * The app's start (README): brings the replacement server up, then starts the launcher activity under
 * Robolectric (the host here) and prints the activity in front and its visible text, logged out and logged in.
 * Run with: mvn -q test -Dtest=StartApp
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.SplashActivity;
import com.utils.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("== logged out ==");
        show(launch());

        JSONObject user = server.accounts.create("13800000001", "abc123");
        String token = server.accounts.login(user.getLongValue("userId"));
        UserSharepreferenceHelper.setToken(token);
        AndroidUtils.saveUserInfo(user);
        System.out.println("== logged in as " + user.getLongValue("userId") + " ==");
        show(launch());
    }

    private static Activity launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return a;
    }

    private static void show(Activity a) {
        System.out.println("activity in front: " + a.getClass().getName());
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        System.out.println("visible text:" + sb);
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) sb.append("\n  ").append(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
