/*
 * Saves the time picked in the dialog under notification_hour_opened and
 * notification_minute_opened, then has NotificationScheduler schedule the opened alarm from those
 * preferences and closes the dialog.
 */
package app.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TimePicker;

import app.sync.NotificationScheduler;

public class NotificationOpenedTimeListener implements DialogInterface.OnClickListener {
    public final SettingsFragment host;
    public final TimePicker picker;
    public final SharedPreferences prefs;

    public NotificationOpenedTimeListener(SettingsFragment host, TimePicker picker, SharedPreferences prefs) {
        this.host = host;
        this.picker = picker;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getCurrentHour is always 0 to 23, so 9:30 PM is stored as hour 21 and minute 30.
        int hour = picker.getCurrentHour();
        int minute = picker.getCurrentMinute();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("notification_hour_opened", hour);
        prefsEditor.putInt("notification_minute_opened", minute);
        // apply updates the in-memory preferences at once and writes to disk later.
        // scheduleOpenedAlarm reads prefs after this, so it already sees the new time.
        prefsEditor.apply();
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        NotificationScheduler scheduler = new NotificationScheduler(host.context);
        scheduler.scheduleOpenedAlarm(prefs);
        dialog.dismiss();
    }
}
