/*
 * Registers ScreenReceiver for screen on, screen off and user present when the service is created,
 * and unregisters it when the service is destroyed. The receiver therefore lives exactly as long
 * as the service. A static counter tracks created minus destroyed instances.
 */
package com.lannoro.pmkoo.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps ScreenReceiver registered for screen off/on and user present, which can only be received
 * by a receiver registered at runtime, and stays running.
 */
public class ReceiverServiece extends Service {

    private static int serviceCount = 0;
    private ScreenReceiver screenReceiver;

    /** The number of live instances. */
    public static int getServiceCount() {
        return serviceCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceCount++;
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering before the service ends releases the receiver registered in onCreate.
        unregisterReceiver(screenReceiver);
        serviceCount--;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
