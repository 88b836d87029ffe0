/*
 * Starts an UpdateAppTask on every start command, so two starts run two tasks.
 */
package com.lannoro.pmkoo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lannoro.pmkoo.nets.UpdateAppTask;

/**
 * Runs UpdateAppTask, which downloads, checks and installs the new version and then stops this
 * service.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new UpdateAppTask(this).execute();
        // The system does not recreate the service if it is killed while the task runs.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
