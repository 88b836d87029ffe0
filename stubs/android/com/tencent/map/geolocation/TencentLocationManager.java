/*
 * Stand-in for Tencent location's TencentLocationManager (not served by any registry here). It reports the
 * location Android's LocationManager gives (the last known fix from GPS, else from the network provider), or
 * TencentLocation.ERROR_UNKNOWN when there is none. Like the real SDK it reports on the requesting thread's
 * looper, at once and then every interval, until removeUpdates. Called members only.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class TencentLocationManager {

    private static TencentLocationManager instance;
    private Context context;
    private Handler handler;
    private Runnable reporter;

    /** One manager per process; it reads the location through the latest caller's application. */
    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) instance = new TencentLocationManager();
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * onStatusUpdate is never called here, unlike the SDK, which reports GPS, Wi-Fi and cell
     * status changes through it.
     */
    public void requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        reporter = new Runnable() {
            public void run() {
                // The last fix a provider kept, however old, is passed on as current, where the
                // SDK takes a fresh fix each interval.
                final Location fix = lastKnown();
                if (fix == null) {
                    listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location available");
                } else {
                    listener.onLocationChanged(new TencentLocation() {
                        public double getLatitude() {
                            return fix.getLatitude();
                        }

                        public double getLongitude() {
                            return fix.getLongitude();
                        }
                    }, TencentLocation.ERROR_OK, "OK");
                }
                if (reporter == this) handler.postDelayed(this, request.interval);
            }
        };
        handler.post(reporter);
    }

    public void removeUpdates(TencentLocationListener listener) {
        if (handler != null) handler.removeCallbacks(reporter);
        reporter = null;
    }

    private Location lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) return l;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: try the next one
            }
        }
        return null;
    }
}
