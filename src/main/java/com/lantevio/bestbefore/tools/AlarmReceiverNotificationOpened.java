/*
 * Handles opened reminder broadcasts: after the device boots it asks the scheduler to set the
 * opened alarm again, and for any other broadcast it shows the opened notification if the
 * "notification_opened" preference is on.
 */
package com.lantevio.bestbefore.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.sync.NotificationScheduler;

public class AlarmReceiverNotificationOpened extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        NotificationScheduler notificationScheduler = new NotificationScheduler(context);

        try
        {
            // An intent with a null action makes this call throw, so it ends up in the catch block
            // below.
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
            {
                // Set the alarm here.
                notificationScheduler.scheduleOpenedAlarm(sharedPreferences);
            }
            else
            {
                if (sharedPreferences.getBoolean("notification_opened", true))
                {
                    // Show a notification
                    notificationScheduler.showOpenedNotification();
                }
            }
        }
        catch(Exception e)
        {
            // The fallback shows the notification under the same check, and the preference counts
            // as on when unset.
            if (sharedPreferences.getBoolean("notification_opened", true))
            {
                notificationScheduler.showOpenedNotification();
            }
        }
    }
}
