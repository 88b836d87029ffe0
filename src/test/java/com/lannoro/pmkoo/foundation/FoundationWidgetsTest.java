/*
 * Drives three foundation pieces under Robolectric: an XListView with a counting listener, a
 * CustomDialog with its bottom buttons hidden, and CrashHandler chained in front of a recording
 * default handler. The crash test replaces the process-wide default uncaught-exception handler and
 * restores it in finally, so later tests keep the handler they started with. It also reads
 * LogAccessor's private static report path by reflection.
 */
package com.lannoro.pmkoo.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;

import com.exception.CrashHandler;
import com.exception.LogAccessor;
import com.lannoro.pmkoo.AppTestBase;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.widget.CustomDialog;
import com.lannoro.pmkoo.xlistview.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/** XListView's pull-to-refresh and load-more; CrashHandler's report. */
public class FoundationWidgetsTest extends AppTestBase {

    @Test
    public void xListViewRefreshesOnPullAndLoadsMoreOnTap() {
        XListView list = new XListView(RuntimeEnvironment.getApplication());
        // Slot 0 counts onRefresh calls and slot 1 counts onLoadMore calls; an array lets the
        // anonymous listener change them.
        final int[] calls = new int[2];
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override public void onRefresh() { calls[0]++; }
            @Override public void onLoadMore() { calls[1]++; }
        });
        list.setPullRefreshEnable(true);
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        list.setPullLoadEnable(true);
        // Gives the list an exact 480 by 800 size and a layout before the header and footer are
        // looked up, pulled and clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View header = list.findViewById(R.id.xlistview_header_content);
        assertEquals(0, header.getLayoutParams().height);
        pull(list, 20);                      // a short pull springs back
        assertEquals(0, calls[0]);
        assertEquals(0, header.getLayoutParams().height);
        pull(list, 400);
        assertEquals(1, calls[0]);
        assertTrue(header.getLayoutParams().height > 0);  // shown until stopRefresh
        list.stopRefresh();
        assertEquals(0, header.getLayoutParams().height);

        View footer = list.findViewById(R.id.xlistview_footer_content);
        // The first tap starts a load and calls onLoadMore. The second tap is ignored until
        // stopLoadMore ends that load, so the third tap brings the count to 2.
        footer.performClick();
        footer.performClick();               // still loading: no second call
        assertEquals(1, calls[1]);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, calls[1]);
        list.setPullLoadEnable(false);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void customDialogHidesItsButtons() {
        CustomDialog d = new CustomDialog(RuntimeEnvironment.getApplication());
        // hideBottomButtons hides the container that holds the submit button, so the check reads
        // the button's parent and not the button.
        d.hideBottomButtons();
        assertEquals(View.GONE, ((View) d.findViewById(R.id.submitButton).getParent()).getVisibility());
    }

    @Test
    public void crashHandlerWritesTheReportThenHandsOn() throws Exception {
        // Kept so the finally block can put the process-wide handler back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // Installed before init; the assertion below shows that init's handler passes the same
        // throwable on to this recorder.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            CrashHandler.getInstance().init();
            RuntimeException boom = new RuntimeException("boom in test");
            // Calls whatever default handler init left installed, on the test thread, as if boom
            // had gone uncaught.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertSame(boom, handedOn[0]);
            // the path LogAccessor fixed when first loaded (the external storage of an earlier test, maybe)
            Field path = LogAccessor.class.getDeclaredField("mLocalLogPath");
            path.setAccessible(true);
            String report = LogAccessor.readStringFromFile(new File((String) path.get(null)));
            // The report must hold the message and a stack frame naming this test class; on
            // failure the whole report becomes the assertion message.
            assertTrue(report, report.contains("boom in test") && report.contains("FoundationWidgetsTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
