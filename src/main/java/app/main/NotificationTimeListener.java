/*
 * Stores the picked time under notification_hour and notification_minute, reschedules the expiry
 * alarm through NotificationScheduler from those preferences, and closes the dialog.
 */
package app.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TimePicker;

import app.sync.NotificationScheduler;

public class NotificationTimeListener implements DialogInterface.OnClickListener {
    public final SettingsFragment host;
    public final TimePicker picker;
    public final SharedPreferences prefs;

    public NotificationTimeListener(SettingsFragment host, TimePicker picker, SharedPreferences prefs) {
        this.host = host;
        this.picker = picker;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The hour comes back in 24-hour form, so 7:05 PM is saved as 19 and 5.
        int hour = picker.getCurrentHour();
        int minute = picker.getCurrentMinute();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("notification_hour", hour);
        prefsEditor.putInt("notification_minute", minute);
        // apply changes the in-memory values immediately, so scheduleExpiryAlarm below reads the
        // new time.
        prefsEditor.apply();
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        NotificationScheduler scheduler = new NotificationScheduler(host.context);
        scheduler.scheduleExpiryAlarm(prefs);
        dialog.dismiss();
    }
}
