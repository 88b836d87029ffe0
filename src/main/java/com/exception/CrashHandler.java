/*
 * Process-wide crash reporter that init installs as the default uncaught-exception handler. Each
 * uncaught throwable becomes a text report through buildReport and is stored with LogAccessor, and
 * then the earlier handler runs.
 */
package com.exception;

import android.os.Build;

import com.utils.AndroidUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default handler of uncaught exceptions: writes a report through LogAccessor (uploaded at the next start),
 * then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this handler as its own predecessor, and
		// uncaughtException would call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Throwable is caught so that a failure while building or writing the report never stops
		// the hand-off below.
		try {
			LogAccessor.writeExceptionLog(buildReport(thread, ex));
		} catch (Throwable ignored) {
			// the report is lost; the exception is still handed on
		}
		// With no earlier handler, nothing more happens here.
		if (null != mDefaultHandler) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		pw.println("version: " + AndroidUtils.getVersion());
		pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		pw.println("thread: " + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
