/*
 * Reacts to screen, boot and unlock broadcasts to show the app's lock screen and keep
 * ReceiverServiece running. When the screen turns off, the lock-screen preference is on, an
 * account id is set and no call is active, turnOnActivity opens ActivityLock. On unlock, the
 * service is started if its count is zero, and any intent parked in PmApplication.savedIntent is
 * sent once.
 */
package com.lannoro.pmkoo.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.lockscreen.ActivityLock;
import com.utils.TelephonyStatusManager;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances and changed only under the class lock of the synchronized
     * static methods; here it is only logged.
     */
    private static int activityCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_SCREEN_OFF)
                && UserSharepreferenceHelper.isLockScreen()
                && UserSharepreferenceHelper.getAccountId() > 0) {
            Log.e("CF", "ACTION_SCREEN_OFF currentTime="
                    + System.currentTimeMillis());
            // The lock screen opens only when the call state is idle, so a ringing or active call
            // skips it.
            if (TelephonyStatusManager.getCallState(context) == TelephonyManager.CALL_STATE_IDLE)
                turnOnActivity(context);

        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            Log.e("CF", "ACTION_SCREEN_ON currentTime="
                    + System.currentTimeMillis());
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent intentService = new Intent(context, ReceiverServiece.class);
            context.startService(intentService);
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            if (ReceiverServiece.getServiceCount() == 0)
                context.startService(new Intent(context,
                        ReceiverServiece.class));
            Intent savedIntent = PmApplication.getInstance().savedIntent;
            if (savedIntent != null) {
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0, savedIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                // Clearing after sending means a later unlock does not repeat the same intent.
                PmApplication.getInstance().savedIntent = null;
            }
        }

    }

    public synchronized static void turnOnActivity(Context context) {
        // An intent saved before the screen went off is dropped here, so the next unlock does not
        // replay it.
        PmApplication.getInstance().savedIntent = null;
        try {
            Log.i("ScreenReceiver", "turnOnActivity currentTime="
                    + System.currentTimeMillis());
            Log.i("ScreenReceiver.activityCount", activityCount + "");


            Intent i = new Intent(context, ActivityLock.class);
            i.putExtra("fromReceiver", true);
            // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TOP
            // removes activities above an existing ActivityLock in its task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ScreenReceiver", "turn on lock screen exception!");
        }
    }

    public synchronized static void increaseActivityCount() {
        activityCount++;
        Log.e("CFLock", "activity Increasing" + activityCount);
    }

    public synchronized static void decreaseActivityCount() {
        activityCount--;
        Log.e("CFLock", "activity Decreasing" + activityCount);
    }
}
