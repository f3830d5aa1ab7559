/*
 * Builds and posts two product reminders and keeps their daily alarms in step with the user's
 * settings. showExpiryNotification and showOpenedNotification each query the product table through
 * ProductDao and turn matching rows into "name N day(s)" lines. Each then picks a title from the
 * counts and posts a notification with a share action and a tap that opens MainActivity. The apply
 * methods enable or disable a broadcast receiver component and, when enabled, call the matching
 * schedule method. That method replaces any earlier alarm for that receiver with a daily inexact
 * repeating one at the preferred time.
 */
package app.sync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.data.ProductDao;
import common.helpers.ContentValuesFactory;
import com.lantevio.bestbefore.MainActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.Product;
import com.lantevio.bestbefore.tools.AlarmReceiverNotificationExpired;
import com.lantevio.bestbefore.tools.AlarmReceiverNotificationOpened;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class NotificationScheduler {
    /**
     * Used by every method for database access, string resources, system services and the package
     * manager.
     */
    public Context context;
    public NotificationScheduler(Context context){
        this.context = context;
    }
    /**
     * Posts notification id 1 listing products past their expiry date or inside each product's own
     * warning window. It posts nothing when both groups are empty. The text is rebuilt from the
     * database on each call, so a new post replaces the previous one.
     */
    public void showExpiryNotification(){
        ProductDao productDao = new ProductDao(context);
        productDao.openWritableDatabase();

        // Only rows with status 0, 1 or 5, no_date_expiry 0, is_deleted not 1 and notif_expiry 1
        // are read; every later step works on this set.
        String whereClause = "status IN (0,1,5) AND no_date_expiry=0 AND is_deleted!=1 AND notif_expiry=1";

        String orderBy = "name ASC";

        ArrayList<Product> products = new ArrayList<>();

        Cursor cursor = productDao.db.query("product", productDao.allColumns, whereClause, null, null, null, orderBy);

        // On an empty result isAfterLast is already true, so the loop body never runs and both
        // groups stay empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product product = productDao.cursorToProduct(cursor);

            products.add(product);

            cursor.moveToNext();
        }

        cursor.close();

        // filter the products, to get only those which are expired / almost expired
        ArrayList<Product> productsExpired2 = new ArrayList<>(products);

        ArrayList<String> arrExpiredProductsToShow = new ArrayList<>();
        ArrayList<String> arrAlmostExpiredProductsToShow = new ArrayList<>();

        String dateExpiredFormat = "yyyy-MM-dd";
        // Expiry dates are stored as yyyy-MM-dd text; parsing a value without a time gives local
        // midnight of that day, which matches the midnight built for today below.
        SimpleDateFormat simpleDateFormatExpired = new SimpleDateFormat(dateExpiredFormat);

        for (Product product : productsExpired2) {
            Date date = null;

            try {
                date = simpleDateFormatExpired.parse(product.getDateExpiry());
            } catch (ParseException e) {
                e.printStackTrace();
                // A date that does not parse is logged and the product left out of both groups, so
                // one bad row does not stop the others.
                continue;
            }

            // Today at 00:00:00.000 local time, so the difference below counts calendar days
            // regardless of the current hour.
            Calendar itemDate = Calendar.getInstance();
            itemDate.set(Calendar.HOUR_OF_DAY, 0);
            itemDate.set(Calendar.MINUTE,0);
            itemDate.set(Calendar.SECOND,0);
            itemDate.set(Calendar.MILLISECOND,0);

            long timeExpired = date.getTime();
            // Positive when expiry lies ahead, negative once it has passed. A span crossing a
            // daylight-saving change is 23 or 25 hours per day; the rounding still yields whole
            // days, e.g. 23 hours becomes 1.
            long diff = timeExpired - itemDate.getTimeInMillis();
            // Day count rounded to the nearest whole day. Expiry one day before today gives -86,400,000 ms,
            // so -1. Expiry today gives 0, which falls into the almost-expired group.
            int nbDaysDifference = (int) Math.round(diff / (24.0 * 60 * 60 * 1000));

            // Expired group: the negative count stays in the text, so a product that expired three
            // days ago reads "Milk -3 days" and one that expired yesterday reads "Milk -1 day".
            if (nbDaysDifference < 0) {
                String productName = "";
                String days = "";

                if (Math.abs(nbDaysDifference) > 1) {
                    days = context.getString(R.string.days);
                } else {
                    days = context.getString(R.string.day);
                }

                productName = product.getName() + " " + nbDaysDifference + " " + days;

                arrExpiredProductsToShow.add(productName);
            } else {

                // Almost-expired group covers 0 up to the product's own threshold, inclusive. With
                // a threshold of 3, expiry in 3 days is listed as "Milk 3 days" and expiry in 4
                // days is left out; expiry today gives "Milk 0 day".
                if (nbDaysDifference <= product.getNotificationExpiryNbDays()) {
                    String productName = "";
                    String days = "";

                    if (Math.abs(nbDaysDifference) > 1) {
                        days = context.getString(R.string.days);
                    } else {
                        days = context.getString(R.string.day);
                    }

                    productName = product.getName() + " " + nbDaysDifference + " " + days;

                    arrAlmostExpiredProductsToShow.add(productName);
                }
            }
        }

        // The counts equal the list sizes; the guards only leave them at 0 when a list is empty.
        int nbProductsExpired = 0;
        int nbProductsAlmostExpired = 0;
        if (arrExpiredProductsToShow.size() > 0) {
            nbProductsExpired = arrExpiredProductsToShow.size();
        }

        if (arrAlmostExpiredProductsToShow.size() > 0) {
            nbProductsAlmostExpired = arrAlmostExpiredProductsToShow.size();
        }

        // step 2: populate notification title (and customize it based on values)
        String title = "";
        String textPrefix = "";
        String textLinesFullNotif = "";

        // Picks one of eight string resources by whether each count is 0, 1 or more than 1; with
        // both counts at 0 the title stays empty, but then nothing is posted.
        if (nbProductsExpired > 0) {
            if (nbProductsExpired > 1) {
                // multiple products expired

                if (nbProductsAlmostExpired > 0) {

                    if (nbProductsAlmostExpired > 1) {
                        // In every combined title the almost-expired count is the first format
                        // argument and the expired count the second.
                        title = context.getString(R.string.notif_nb_expired_multi_nb_almost_expired_multi, nbProductsAlmostExpired, nbProductsExpired);
                    } else {
                        title = context.getString(R.string.notif_nb_expired_multi_nb_almost_expired_one, nbProductsAlmostExpired, nbProductsExpired);
                    }
                } else {
                    title = context.getString(R.string.notif_nb_expired_multi, nbProductsExpired);
                }
            } else {
                // 1 product expired

                if (nbProductsAlmostExpired > 0) {

                    if (nbProductsAlmostExpired > 1) {
                        title = context.getString(R.string.notif_nb_expired_one_nb_almost_expired_multi, nbProductsAlmostExpired, nbProductsExpired);
                    } else {
                        title = context.getString(R.string.notif_nb_expired_one_nb_almost_expired_one, nbProductsAlmostExpired, nbProductsExpired);
                    }
                } else {
                    title = context.getString(R.string.notif_nb_expired_one, nbProductsExpired);
                }
            }
        } else if (nbProductsAlmostExpired > 0) {

            if (nbProductsAlmostExpired > 1) {
                title = context.getString(R.string.notif_nb_almost_expired_multi, nbProductsAlmostExpired);
            } else {
                title = context.getString(R.string.notif_nb_almost_expired_one, nbProductsAlmostExpired);
            }
        }

        // add the title + text, to the notification
        Collections.sort(arrAlmostExpiredProductsToShow);
        // Sorting the built strings orders each group by product name, since every entry starts
        // with the name; String comparison is case-sensitive, so names starting in uppercase come
        // first.
        Collections.sort(arrExpiredProductsToShow);

        // arrPos is shared by both loops, so the expanded text holds at most seven entries in
        // total, almost-expired first. For example, 5 almost-expired and 4 expired give all 5,
        // then 2 expired, then the "..." marker.
        int arrPos = 1;
        for (String productName : arrAlmostExpiredProductsToShow) {

            if (arrPos > 7) {
                textLinesFullNotif = ContentValuesFactory.appendEllipsis(textLinesFullNotif, "...");
                break;
            }

            textLinesFullNotif = ContentValuesFactory.appendLine(textLinesFullNotif, productName, "\n");

            // A separator follows each almost-expired name unless it is the last one and no
            // expired names follow. Two almost-expired and none expired give "A, B"; with one
            // expired as well the result is "A, B, C".
            if (nbProductsExpired > 0 || nbProductsAlmostExpired != arrPos) {
                textPrefix = "" + textPrefix + productName + ", ";
            } else {
                textPrefix = "" + textPrefix + productName;
            }
            arrPos++;
        }

        // arrPosFull counts only expired names, so the last expired name is the one written
        // without a trailing separator.
        int arrPosFull = 1;
        for (String productName : arrExpiredProductsToShow) {

            if (arrPos > 7) {
                textLinesFullNotif = ContentValuesFactory.appendEllipsis(textLinesFullNotif, "...");
                break;
            }

            textLinesFullNotif = ContentValuesFactory.appendLine(textLinesFullNotif, productName, "\n");
            if (nbProductsExpired != arrPosFull) {
                textPrefix = "" + textPrefix + productName + ", ";
            } else {
                textPrefix = "" + textPrefix + productName;
            }
            arrPos++;
            arrPosFull++;
        }

        // nootification: set the small icon, title, text
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.ic_notification_expired)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(textPrefix)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(textLinesFullNotif));

        // share intent
        Intent intentShare = new Intent();
        // The share action sends the same multi-line text shown in the expanded notification as
        // plain text, offered through a system chooser.
        intentShare.setAction(Intent.ACTION_SEND);
        intentShare.putExtra(Intent.EXTRA_TEXT, textLinesFullNotif);
        intentShare.setType("text/plain");

        Intent intentShareChooser = Intent.createChooser(intentShare, context.getResources().getText(R.string.share));
        // The millisecond clock cast to int gives each post its own request code. With flag 0, a
        // matching existing PendingIntent would be returned unchanged, keeping an older share text
        // in its extras.
        int uniqueInt = (int) System.currentTimeMillis();
        PendingIntent pendingIntentShare = PendingIntent.getActivity(context, uniqueInt , intentShareChooser, 0);

        // add action buttons
        mBuilder.addAction(R.drawable.ic_share, context.getString(R.string.share), pendingIntentShare);

        // create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // add the parent stack of the activity
        stackBuilder.addNextIntentWithParentStack(new Intent(context, MainActivity.class));
        // get the PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping opens MainActivity with the back stack built from its declared parents. Request
        // code 0 with FLAG_UPDATE_CURRENT updates one shared PendingIntent on each post.
        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Nothing is posted when both groups are empty, so an earlier expiry notification stays in
        // place. Posts use id 1, so each one replaces the previous expiry notification.
        if (nbProductsExpired > 0 || nbProductsAlmostExpired > 0) {

            // Channels exist only from Android 8.0. Both show methods register the same id
            // "default", so whichever runs last sets the channel name and description. Once the
            // channel exists, Android keeps its original light and vibration settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "default";
                String CHANNEL_NAME = context.getString(R.string.notification_expiry);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(context.getString(R.string.notification_expiry_summary));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds, starting with a 100
                // ms pause.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                mBuilder.setChannelId(CHANNEL_ID);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // mId allows you to update the notification later on.
            mNotificationManager.notify(1, mBuilder.build());
        }
    }

    /**
     * Posts notification id 2 listing opened products whose days since opening reach each
     * product's own limit, and posts nothing when none do. The steps mirror
     * showExpiryNotification, with a single group.
     */
    public void showOpenedNotification(){
        ProductDao productDao = new ProductDao(context);
        productDao.openWritableDatabase();

        // Only rows with status 1, notif_open 1, is_deleted not 1 and open_individually 0 are
        // read.
        String whereClause = "status=1 AND notif_open=1 AND is_deleted!=1 AND open_individually=0";

        String orderBy = "name ASC";

        ArrayList<Product> products = new ArrayList<>();

        Cursor cursor = productDao.db.query("product", productDao.allColumns, whereClause, null, null, null, orderBy);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product product = productDao.cursorToProduct(cursor);

            products.add(product);

            cursor.moveToNext();
        }

        cursor.close();

        // filter the products, to get only those which are opened for x > nbDays
        ArrayList<Product> productsExpired2 = new ArrayList<>(products);

        ArrayList<String> arrOpenedProductsToShow = new ArrayList<>();

        String dateOpenedFormat = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormatOpened = new SimpleDateFormat(dateOpenedFormat);

        // date is reassigned for each product before use, so keeping it outside the loop carries
        // nothing over between products.
        Date date = null;

        for (Product product : productsExpired2) {
            try {
                date = simpleDateFormatOpened.parse(product.getDateOpen());

                Calendar itemDate = Calendar.getInstance();
                itemDate.set(Calendar.HOUR_OF_DAY, 0);
                itemDate.set(Calendar.MINUTE,0);
                itemDate.set(Calendar.SECOND,0);
                itemDate.set(Calendar.MILLISECOND,0);

                long timeExpired = date.getTime();
                // The subtraction is reversed compared with the expiry method: today minus the
                // opening date, so the count is positive for a product opened in the past.
                long diff = itemDate.getTimeInMillis() - timeExpired;
                int nbDaysDifference = (int) Math.round(diff / (24.0 * 60 * 60 * 1000));

                // Example: opened 5 days ago with a limit of 3 gives 5 >= 3 and the line "Jam 5
                // days", while a product opened 2 days ago is left out. Counts of 0 or 1 take the
                // singular word.
                if (nbDaysDifference >= product.getNotificationOpenNbDays()) {
                    String productName = "";
                    String days = "";

                    if (nbDaysDifference > 1) {
                        days = context.getString(R.string.days);
                    } else {
                        days = context.getString(R.string.day);
                    }

                    productName = product.getName() + " " + nbDaysDifference + " " + days;

                    arrOpenedProductsToShow.add(productName);
                }
            } catch (ParseException e) {
                // The try covers the whole body, so a date that does not parse is logged and
                // nothing is added for that product.
                e.printStackTrace();
            }
        }

        // step 2: populate notification title (and customize it based on values)
        // add the title + text, to the notification
        Collections.sort(arrOpenedProductsToShow);

        String title = "";
        String textLinesFullNotif = "";
        String textPrefix = "";
        int nbProductsOpen = 0;

        if (arrOpenedProductsToShow.size() > 0) {
            nbProductsOpen = arrOpenedProductsToShow.size();
        }

        // The title takes the singular or plural string by count; with no product it stays empty
        // and nothing is posted below.
        if (nbProductsOpen > 0) {
            // adapt the title based on products no (open)
            if (nbProductsOpen > 1) {
                title = context.getString(R.string.notif_nb_opened_multi, nbProductsOpen);
            } else {
                title = context.getString(R.string.notif_nb_opened_one, nbProductsOpen);
            }
        }

        // Same seven-entry cap as the expiry text; the short text puts a separator after every
        // name except the last of the whole list.
        int arrPos = 1;
        for (String productName : arrOpenedProductsToShow) {

            if (arrPos > 7) {
                textLinesFullNotif = ContentValuesFactory.appendEllipsis(textLinesFullNotif, "...");
                break;
            }

            textLinesFullNotif = ContentValuesFactory.appendLine(textLinesFullNotif, productName, "\n");

            if (arrOpenedProductsToShow.size() != arrPos) {
                textPrefix = "" + textPrefix + productName + ", ";
            } else {
                textPrefix = "" + textPrefix + productName;
            }
            arrPos++;
        }

        // PRIORITY_DEFAULT applies before Android 8.0; from then on the channel importance decides
        // instead.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.ic_open)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(textPrefix)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(textLinesFullNotif));

        Intent intentShare = new Intent();

        intentShare.setAction(Intent.ACTION_SEND);
        intentShare.putExtra(Intent.EXTRA_TEXT, textLinesFullNotif);
        intentShare.setType("text/plain");

        Intent intentShareChooser = Intent.createChooser(intentShare, context.getResources().getText(R.string.share));
        int uniqueInt = (int) System.currentTimeMillis();
        // Per-post request code, as in showExpiryNotification, so the share text is never taken
        // from an older PendingIntent.
        PendingIntent pendingIntentShare = PendingIntent.getActivity(context, uniqueInt , intentShareChooser, 0);

        // add action buttons
        mBuilder.addAction(R.drawable.ic_share, context.getString(R.string.share), pendingIntentShare);

        // create the TaskStackBuilder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // add the parent stack of the activity
        stackBuilder.addNextIntentWithParentStack(new Intent(context, MainActivity.class));
        // get the PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // set the pending intent for the notification
        mBuilder.setContentIntent(resultPendingIntent);

        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posted under id 2, apart from the expiry notification's id 1, so both can be shown at
        // once and each replaces only its own earlier post.
        if (nbProductsOpen > 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "default";
                // Same channel id as the expiry notification, so this call renames the shared
                // channel with the opening strings.
                String CHANNEL_NAME = context.getString(R.string.notification_opening);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(context.getString(R.string.notification_opening_summary));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                mBuilder.setChannelId(CHANNEL_ID);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // mId allows you to update the notification later on.
            mNotificationManager.notify(2, mBuilder.build());
        }
    }
    /**
     * Reads the "notification_expiry" switch, true when unset. When on, it enables the
     * AlarmReceiverNotificationExpired component and reschedules its alarm. When off, it only
     * disables the component, so an alarm still set has no enabled receiver to deliver to.
     */
    public void applyExpiryNotificationSetting(SharedPreferences prefs){

        if(prefs.getBoolean("notification_expiry", true)){
            // the alarm must be scheduled, and the broadcastreceiver enabled
            // enable receiver
            ComponentName component = new ComponentName(context, AlarmReceiverNotificationExpired.class);

            // DONT_KILL_APP keeps the running process alive while the component state changes; the
            // package manager stores the state across restarts.
            context.getPackageManager().setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            scheduleExpiryAlarm(prefs);

        }else{
            // disable receiver
            ComponentName component = new ComponentName(context, AlarmReceiverNotificationExpired.class);

            context.getPackageManager().setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
    /**
     * Same switch handling for AlarmReceiverNotificationOpened, driven by "notification_opened",
     * true when unset.
     */
    public void applyOpenedNotificationSetting(SharedPreferences prefs){
        if(prefs.getBoolean("notification_opened", true)){
            ComponentName component = new ComponentName(context, AlarmReceiverNotificationOpened.class);

            context.getPackageManager().setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            scheduleOpenedAlarm(prefs);
        }else{
            ComponentName component = new ComponentName(context, AlarmReceiverNotificationOpened.class);

            context.getPackageManager().setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
    /**
     * Checks the switch again, so a direct call also cancels the alarm when the switch is off.
     * When on, it sets a daily RTC_WAKEUP alarm that wakes the device; inexact repeating lets the
     * system shift delivery.
     */
    public void scheduleExpiryAlarm(SharedPreferences prefs){

        if(prefs.getBoolean("notification_expiry", true)){
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, AlarmReceiverNotificationExpired.class);
            // Request code 0 plus an intent naming this receiver class identifies the alarm. Both
            // branches build the same pair, so cancel removes an alarm set by an earlier call. The
            // opened alarm also uses code 0 but names another class, so the two never match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (manager != null) {
                manager.cancel(pendingIntent);
            }

            // Preferred time is 17:00 when unset.
            int notificationHour = prefs.getInt("notification_hour", 17);
            int notificationMinute = prefs.getInt("notification_minute", 0);

            // current day, hour and minute
            Calendar currentCalendar = Calendar.getInstance();
            int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
            int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = currentCalendar.get(Calendar.MINUTE);

            // Only hour and minute are replaced; seconds and milliseconds keep their current
            // values.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, notificationHour);
            calendar.set(Calendar.MINUTE, notificationMinute);

            // Tomorrow when the target time has passed, today otherwise. Now 18:30 with target
            // 17:00 passes the first test, so tomorrow. Now 18:10 with target 17:20 fails it, but
            // 17 < 18 gives tomorrow. Now 16:50 with target 17:10 gives today. Equal hour and
            // minute stays today, with a trigger at or just before now.
            if (notificationHour <= currentHour && notificationMinute < currentMinute) {
                // programmed already in the day, so next day
                calendar.set(Calendar.DAY_OF_MONTH, currentDate + 1);
            } else {
                // currentDate + 1 can pass the month's end, e.g. 32; Calendar is lenient by
                // default and rolls that into the next month.
                if (notificationHour < currentHour) {
                    // programmed already in the day, so next day
                    calendar.set(Calendar.DAY_OF_MONTH, currentDate + 1);
                } else {
                    // we do not increment the day
                    calendar.set(Calendar.DAY_OF_MONTH, currentDate);
                }
            }

            // schedule the notification
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }else{
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, AlarmReceiverNotificationExpired.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Any exception from cancel, including one from a null AlarmManager, is swallowed, so
            // turning the setting off never throws from here.
            try {
                manager.cancel(pendingIntent);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same scheduling as scheduleExpiryAlarm, for AlarmReceiverNotificationOpened, using
     * notification_hour_opened and notification_minute_opened, 10:00 when unset.
     */
    public void scheduleOpenedAlarm(SharedPreferences prefs){
        if(prefs.getBoolean("notification_opened", true)){
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent(context, AlarmReceiverNotificationOpened.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            manager.cancel(pendingIntent);

            int notificationHour = prefs.getInt("notification_hour_opened", 10);
            int notificationMinute = prefs.getInt("notification_minute_opened", 0);

            // current day, hour and minute
            Calendar currentCalendar = Calendar.getInstance();
            int currentDate = currentCalendar.get(Calendar.DAY_OF_MONTH);
            int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = currentCalendar.get(Calendar.MINUTE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, notificationHour);
            calendar.set(Calendar.MINUTE, notificationMinute);

            // Same day rule as the expiry alarm: now 10:15 with target 10:00 schedules tomorrow at
            // 10:00, and now 9:40 schedules today.
            if (notificationHour <= currentHour && notificationMinute < currentMinute) {
                // programmed already in the day, so next day
                calendar.set(Calendar.DAY_OF_MONTH, currentDate + 1);
            } else {
                if (notificationHour < currentHour) {
                    // programmed already in the day, so next day
                    calendar.set(Calendar.DAY_OF_MONTH, currentDate + 1);
                } else {
                    // we do not increment the day
                    calendar.set(Calendar.DAY_OF_MONTH, currentDate);
                }
            }

            // schedule the notification
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }else{
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, AlarmReceiverNotificationOpened.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // As in the expiry branch, a failing cancel is ignored so disabling never throws.
            try {
                manager.cancel(pendingIntent);
            } catch (Exception ex) {

            }
        }
    }
}
