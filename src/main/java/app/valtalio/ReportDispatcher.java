/*
 * Writes each access report to the Android log at info level as its toString text; the instance
 * holds no state.
 */
package app.valtalio;

import android.util.Log;

/** Where access reports go: the device log, tag "AccessReport". */
public final class ReportDispatcher {
    private static final ReportDispatcher INSTANCE = new ReportDispatcher();

    public static ReportDispatcher getInstance() {
        return INSTANCE;
    }

    public static void report(ReportStruct report) {
        Log.i("AccessReport", report.toString());
    }
}
