/*
 * Returns the current call state from a TelephonyManager taken from the first context passed and
 * cached statically; -1 means no manager was obtained.
 */
package com.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取当前电话状态：空闲、响铃还是通话中
 */
public class TelephonyStatusManager {

	private static TelephonyManager tm = null;

	private static void setTelephonyManager(Context context) {
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static int getCallState(Context context) {
		if (null == tm) {
			setTelephonyManager(context);
		}
		int status = -1;
		if (null != tm) {
			status = tm.getCallState();
		}
		return status;
	}
}
