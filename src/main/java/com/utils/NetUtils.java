/*
 * Sorts the active network into none, Wi-Fi or mobile; any connected type that is not Wi-Fi counts
 * as MOBILE.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public class NetUtils {

	public enum ENetState {
		NONE, WIFI, MOBILE
	}

	public static ENetState getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is still connecting counts as NONE.
		if (info == null || !info.isConnected()) {
			return ENetState.NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? ENetState.WIFI : ENetState.MOBILE;
	}
}
