/*
 * Exercises the expired-product and opened-product alarm receivers by sending them the broadcast
 * the scheduler uses and reading the notification each posts, and checks that a boot broadcast
 * schedules the daily alarms. setUp resets the database helper singleton and opens a writable
 * ProductDao. insert adds products with dates relative to the current time, so results do not
 * depend on the day the test runs. fire delivers the broadcast, idles the main looper so the
 * receiver runs, and fetches the posted notification by id: 1 for expired, 2 for opened.
 */
package com.lantevio.bestbefore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.data.ProductDao;
import app.sync.BestBeforeDbHelper;

import com.lantevio.bestbefore.tools.AlarmReceiverNotificationExpired;
import com.lantevio.bestbefore.tools.AlarmReceiverNotificationOpened;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The two alarm receivers: notifications for expired and opened products, rescheduling at boot. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    Application app;
    /**
     * Opened once in setUp on the fresh database and used by every insert.
     */
    ProductDao dao;

    @Before
    public void setUp() {
        BestBeforeDbHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
        dao = new ProductDao(app);
        dao.openWritableDatabase();
    }

    static String daysAgo(int days) {
        // Subtracts whole days in milliseconds from now and formats as yyyy-MM-dd; a negative
        // count gives a future date, so daysAgo(-30) is 30 days ahead.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    long insert(String name, String expiry) {
        // Production date is always 9 days back; only name and expiry vary between calls.
        return dao.insertProductWithDetails(name, 1, 1, 1, 1, 1, daysAgo(9), expiry, 0, "", 0, 1, 2, 1, 4, 0, 0, "", "#ff0000", 0);
    }

    Notification fire(Class<?> receiver, int id) {
        // the alarm's intent, as NotificationScheduler schedules it: the receiver class, no action
        app.sendBroadcast(new Intent(app, receiver));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric's notification manager keeps posted notifications by id; the result is null
        // when nothing was posted under that id.
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void expiredProductIsNotified() {
        // Expired yesterday, which the text reports as "-1 day".
        insert("Milk", daysAgo(1));
        insert("Jam", daysAgo(-30)); // far from expiry: not listed
        insert("Bread", ""); // expiry date that can't be read: skipped
        Notification notification = fire(AlarmReceiverNotificationExpired.class, 1);
        assertNotNull(notification);
        assertEquals("1 product expired", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Milk -1 day", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.contentIntent);
    }

    @Test
    public void expiryNotificationOffPostsNothing() {
        insert("Milk", daysAgo(1));
        // commit so the setting is stored before the receiver reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_expiry", false).commit();
        assertNull(fire(AlarmReceiverNotificationExpired.class, 1));
    }

    @Test
    public void productOpenedLongEnoughIsNotified() {
        // Marked opened 3 days ago, past the 2-day limit, so it is listed as "Juice 3 days".
        dao.markOpened(insert("Juice", daysAgo(-30)), 0.5, daysAgo(3));
        dao.markOpened(insert("Soup", daysAgo(-30)), 0.5, daysAgo(1)); // opened under 2 days ago: not listed
        Notification notification = fire(AlarmReceiverNotificationOpened.class, 2);
        assertNotNull(notification);
        assertEquals("1 product opened a while ago", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Juice 3 days", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void bootReschedulesTheDailyAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.Set<Integer> hours = new java.util.HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Every scheduled alarm must repeat daily.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            java.util.Calendar at = java.util.Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Only the trigger hour is kept, in a set, so the order and count of alarms do not
            // matter.
            hours.add(at.get(java.util.Calendar.HOUR_OF_DAY));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(17, 10)), hours); // the default times
    }
}
