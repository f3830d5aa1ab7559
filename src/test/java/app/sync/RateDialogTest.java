/*
 * Tests the three button listeners of the rate dialog against one preferences store, opening a
 * fresh dialog in the static RateDialog.dialog before each press and checking that every listener
 * dismisses it. Remind-later resets the launch count and pushes the next opening more than four
 * days ahead. No-thanks and rate both set dontshowagain, and rate also starts a view intent aimed
 * at the store entry for this app's package.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rate dialog's buttons, as ProductListFragment2 wires them to its preferences editor. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Test
    public void buttonsDecideWhetherTheDialogComesBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The launch count of 20 is only staged in this editor. The listener must write 0 and
        // commit, or the assertion below would read -1 from the store.
        SharedPreferences.Editor editor = prefs.edit().putLong("launch_count", 20L).putLong("date_next_open", 0L);
        View button = new View(activity);

        (RateDialog.dialog = new AlertDialog.Builder(activity).create()).show();
        new RemindLaterListener(editor).onClick(button);
        assertFalse(RateDialog.dialog.isShowing());
        assertEquals(0L, prefs.getLong("launch_count", -1L));
        // 4 * 86400000 ms is four days, so the stored date must lie past now plus four days.
        assertTrue(prefs.getLong("date_next_open", 0L) > System.currentTimeMillis() + 4 * 86400000L);
        assertFalse(prefs.getBoolean("dontshowagain", false));

        (RateDialog.dialog = new AlertDialog.Builder(activity).create()).show();
        new NoThanksListener(editor).onClick(button);
        assertFalse(RateDialog.dialog.isShowing());
        assertTrue(prefs.getBoolean("dontshowagain", false));

        // Clearing first removes the dontshowagain already set by no-thanks, so the rate button
        // has to set it again for the check to pass.
        prefs.edit().clear().commit();
        (RateDialog.dialog = new AlertDialog.Builder(activity).create()).show();
        new RateButtonListener(prefs.edit(), activity).onClick(button);
        assertFalse(RateDialog.dialog.isShowing());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        // Robolectric records the intent the listener started; null here would fail on the next
        // line.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));
    }
}
