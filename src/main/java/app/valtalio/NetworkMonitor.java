/*
 * Reads the active network through ConnectivityManager, using AppInfo's context. refresh stores
 * that network and sets isOnline, and isNetworkAvailable answers from the stored snapshot, so a
 * caller must refresh first. getNetType, getNetName and isNetConnected query the system again on
 * every call. configureClient reads isOnline to put the WAP proxy on an HTTP client.
 */
package app.valtalio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The device's network as the sender needs it. isOnline is true on a mobile network whose APN goes
 * through a WAP gateway: requests then go to the gateway (the proxy) with the real host in
 * X-Online-Host. Without a context (AppInfo.context) the network counts as available and direct.
 */
@SuppressWarnings("deprecation")
public final class NetworkMonitor {
    public static boolean isOnline = false;

    /**
     * This is null before the first refresh, so until then isNetworkAvailable is false whenever a
     * context is set.
     */
    private static NetworkInfo active;

    /** Reads the active network again. */
    public static synchronized void refresh() {
        active = activeNetwork();
        String apn = active == null ? null : active.getExtraInfo();
        // The APN check ignores case, so an APN named "ABCWAP" counts. Wi-Fi or no active network
        // leaves isOnline false.
        isOnline = active != null && active.getType() == ConnectivityManager.TYPE_MOBILE
                && apn != null && apn.toLowerCase().contains("wap");
    }

    /** Whether the network read by the last refresh is connected. */
    public static synchronized boolean isNetworkAvailable() {
        return AppInfo.getContext() == null || (active != null && active.isConnected());
    }

    /** Routes the client through the WAP gateway when isOnline. */
    public static void configureClient(DefaultHttpClient client) {
        // Proxy.getDefaultHost gives null when the system has no proxy, and the client then keeps
        // a direct route even when isOnline is true.
        if (isOnline && Proxy.getDefaultHost() != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
        }
    }

    /** 1 Wi-Fi, 2 mobile, 0 none or other. */
    public static int getNetType() {
        NetworkInfo info = activeNetwork();
        if (info == null) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }

    /** The Wi-Fi SSID on Wi-Fi, else the APN. */
    public static String getNetName() {
        Context context = AppInfo.getContext();
        if (context == null) {
            return "";
        }
        if (getNetType() == 1) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi == null || wifi.getConnectionInfo() == null ? "" : wifi.getConnectionInfo().getSSID();
        }
        NetworkInfo info = activeNetwork();
        return info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo();
    }

    /** The SIM operator's MCC+MNC as a number (e.g. 46000), 0 when unknown. */
    public static int getOperatorType() {
        Context context = AppInfo.getContext();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives "" without a SIM, and parseInt then throws; a null context
            // throws too, and both cases give 0. Leading zeros are lost, so "00101" gives 101.
            return Integer.parseInt(tm.getSimOperator());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isNetConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * Returns null when there is no context, no ConnectivityManager or no active network; callers
     * treat null as no network.
     */
    private static NetworkInfo activeNetwork() {
        Context context = AppInfo.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
