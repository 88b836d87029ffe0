/*
 * Reports whether an active network is connected, falling back to the application instance when no
 * context is given.
 */
package com.lannoro.pmkoo.nets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannoro.pmkoo.PmApplication;

public class HttpUtils {
	public static final String NETWORK_UNAVAILABLE = "network_unavailable";
	
	
	public static boolean isConnect(){
		return HttpUtils.isConnect(null);
	}
	public static boolean isConnect(Context ctx) {
		// A null context is replaced by the application object, so both overloads behave the same.
		if(ctx==null){
			ctx = PmApplication.getInstance();
		}
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}

		return false;
	}
	
	
}
