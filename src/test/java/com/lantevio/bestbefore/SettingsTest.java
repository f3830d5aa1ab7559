/*
 * Drives the settings screen inside a bare AppCompatActivity and checks that what it writes lands
 * in the default SharedPreferences under the keys and types the rest of the app reads.
 * ContainerFragment is added into a frame whose id is R.id.frame, and the fragment found at that
 * id afterwards is used as the SettingsFragment. The one test runs in order: stored defaults
 * first, then the home screen choice, the expiry switch, and last the time dialog, whose
 * confirmation must both store the hour and reschedule the alarm.
 */
package com.lantevio.bestbefore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import app.main.ContainerFragment;
import app.main.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The settings screen, held by ContainerFragment, writes what the readers read. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Depth-first search of the view tree that returns the first TimePicker it meets, or null when
     * the tree holds none; the dialog's picker is found this way rather than by id.
     */
    static TimePicker findPicker(View view) {
        if (view instanceof TimePicker) return (TimePicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker picker = findPicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) return picker;
            }
        }
        return null;
    }

    @Test
    public void settingsScreenStoresWhatTheReadersRead() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FrameLayout frame = new FrameLayout(activity);
        // The id must be R.id.frame because the fragment is added into, and later looked up by,
        // that id.
        frame.setId(R.id.frame);
        activity.setContentView(frame);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame, new ContainerFragment()).commitNow();
        // commitNow runs the transaction at once; idling the main looper then runs work it posted,
        // so the fragment at R.id.frame is settled before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // defaults are stored with the readers' types and values
        assertEquals("4", prefs.getString("notification_expiry_nb_days", null));
        // Both values are stored as strings, so reading them with getInt would fail; readers must
        // parse them.
        assertEquals("180", prefs.getString("auto_sync_period", null));
        assertFalse(prefs.getBoolean("display_username_products", true));
        // The currency key gets no default, so it is absent until the user picks one.
        assertFalse(prefs.contains("currency"));

        // home screen: the list's choice as the int MainActivity reads
        ListPreference home = settings.findPreference("home_screen");
        // Mirrors a user's pick: the value is set only if the change listener accepts it, and that
        // listener is what writes home_screen_value as an int, so "2" is read back as 2.
        if (home.callChangeListener("2")) home.setValue("2");
        assertEquals(2, prefs.getInt("home_screen_value", 1));

        // The fallback of true makes the check fail if the click stored nothing.
        settings.findPreference("notification_expiry").performClick();
        assertFalse(prefs.getBoolean("notification_expiry", true));

        // expiry time: the picker's time is stored and the alarm rescheduled at it
        prefs.edit().putBoolean("notification_expiry", true).commit();
        settings.findPreference("notification_time").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = findPicker(dialog.getWindow().getDecorView());
        // 17 is the hour the picker opens with here, the same fallback the hour read below uses.
        assertEquals(17, (int) picker.getCurrentHour());
        picker.setCurrentHour(8);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so both the preference and the alarm are
        // written before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, prefs.getInt("notification_hour", 17));
        Calendar at = Calendar.getInstance();
        // The shadow AlarmManager's next alarm gives its trigger time in milliseconds; only its
        // local hour is compared, so the day it falls on does not matter.
        at.setTimeInMillis(shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }
}
