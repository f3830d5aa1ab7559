/*
 * Shows the settings screen and attaches listeners to three preferences. The home screen choice is
 * copied into an int, and each of the two notification times opens a time picker dialog. That
 * dialog's OK button goes to a listener built from the fragment, the picker and the shared
 * preferences. The context field is set in onCreatePreferences, so timePicker and showTimeDialog
 * need that method to have run first.
 */
package app.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.lantevio.bestbefore.R;

/**
 * The settings screen over the preferences the app reads (res/xml/preferences.xml). The home
 * screen choice is also kept as the int home_screen_value that MainActivity reads, and the two
 * notification times are picked in a time picker whose listeners store and reschedule them.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Set from getContext() when the preferences are created; before that it is null, and the
     * picker and dialog helpers would receive a null context.
     */
    public Context context;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        context = getContext();
        setPreferencesFromResource(R.xml.preferences, rootKey);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // findPreference returns null for a key missing from the XML, so all three keys must exist
        // there. The list value arrives as a String and is parsed into an int, so a non-numeric
        // value throws NumberFormatException.
        findPreference("home_screen").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                prefs.edit().putInt("home_screen_value", Integer.parseInt((String) newValue)).apply();
                // Returning true lets the preference also save its own string value.
                return true;
            }
        });
        findPreference("notification_time").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The picker opens at the stored time, or 17:00 when nothing is stored yet.
                TimePicker picker = timePicker(prefs.getInt("notification_hour", 17), prefs.getInt("notification_minute", 0));
                showTimeDialog(picker, new NotificationTimeListener(SettingsFragment.this, picker, prefs));
                return true;
            }
        });
        findPreference("notification_time_opened").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The opened-product time defaults to 10:00 instead.
                TimePicker picker = timePicker(prefs.getInt("notification_hour_opened", 10), prefs.getInt("notification_minute_opened", 0));
                showTimeDialog(picker, new NotificationOpenedTimeListener(SettingsFragment.this, picker, prefs));
                return true;
            }
        });
    }

    public TimePicker timePicker(int hour, int minute) {
        TimePicker picker = new TimePicker(context);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        return picker;
    }

    public void showTimeDialog(TimePicker picker, DialogInterface.OnClickListener okListener) {
        // The cancel button has no listener, so it only closes the dialog and nothing is stored.
        new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
