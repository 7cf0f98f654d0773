/*
 * Schedules the daily recipe reminder and reacts to its alarms. scheduleNotifications cancels
 * earlier alarms and stops if notifications are off. Otherwise it picks a random default time
 * once, then schedules from the stored time: 89 exact daily alarms on API 23 and later, or one
 * repeating daily alarm before that. Each alarm is a broadcast back to this receiver, which starts
 * NotificationService, while a boot broadcast reschedules everything.
 */
package ixnevel.rezepte.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Random;

import rezepte.kochen.free.R;

import ixnevel.rezepte.dialogs.TimePreference;

/**
 * BroadcastReceiver class that is used to create alarms for the Alarm Manager, to show a notification every day.
 */
public class Ticker extends BroadcastReceiver {

    /**
     * Reads [hour, minute] from TimePreference and picks a random second from 0 to 59. The date
     * stays today unless a recipe was viewed today, so today's first alarm may already be in the
     * past; AlarmManager delivers such an alarm right away. For example, a stored time of 17:30
     * with a view today gives tomorrow 17:30:ss.
     */
    private static Calendar getNotificationCalendar(Context context, Boolean viewedToday) {
        int[] time = TimePreference.getTime(context, context.getString(R.string.settings_notifications_time_key));

        int hour = time[0];
        int minute = time[1];

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        Random r = new Random();
        calendar.set(Calendar.SECOND, r.nextInt(60));
        calendar.set(Calendar.MILLISECOND, 0);

        if (viewedToday) {
            // a recipe was already viewed today, so start tomorrow
            calendar.add(Calendar.DATE, +1);
        }
        return calendar;
    }

    private static void scheduleAlarms(Context context, Boolean viewedToday) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }

        Calendar cal = getNotificationCalendar(context, viewedToday);
        // setExactAndAllowWhileIdle sets a one-shot alarm, so one alarm per day is set for i = 1
        // to 89. The daily times cover about three months until scheduleNotifications runs again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // one alarm per day for the next 89 days
            for (int i = 1; i < 90; i++) {
                // Each alarm has its own PendingIntent, told apart by its data URI, so later
                // alarms don't replace earlier ones.
                manager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(),
                        getAlarmPendingIntent(context, i));
                cal.add(Calendar.DATE, 1);
            }
        } else {
            // repeat daily on older versions
            manager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    getEverydayPendingIntent(context)
            );
        }
    }

    /**
     * The stored time is 0 when nothing was ever viewed, which DateUtils.isToday reports as false.
     */
    private static Boolean wasRecipeViewedToday(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastMillis = preferences.getLong(context.getString(R.string.recipe_was_viewed_key), 0);
        return DateUtils.isToday(lastMillis);
    }

    public static void scheduleNotifications(Context c) {
        // Cancelling first means a changed time or a disabled setting leaves no old alarms behind.
        Ticker.cancelAlarms(c);

        boolean notificationsOn = NotificationService.isNotificationsEnabled(c);
        if (!notificationsOn) {
            return;
        }

        // Runs before scheduling so that the very first schedule already uses the random time.
        setRandomNotificationTime(c);

        scheduleAlarms(c, wasRecipeViewedToday(c));
    }

    private static void setRandomNotificationTime(Context context) {
        //set random timer for show the recipe notification once
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag makes this happen only once. nextInt(2) + 17 gives hour 17 or 18 and
            // nextInt(60) gives minute 0 to 59, for example 18:07.
            if (!pref.getBoolean("alreadySetRandomNotificationTime", false)) {
                TimePreference.setTime(context,
                        context.getString(R.string.settings_notifications_time_key),
                        new Random().nextInt(2) + 17,
                        new Random().nextInt(60)
                );
                pref.edit().putBoolean("alreadySetRandomNotificationTime", true).commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms are cleared on reboot, so they are rebuilt here. Any other broadcast, such as the
        // alarms built below, starts the notification service.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            scheduleNotifications(context);
        } else {
            NotificationService.startNotificationService(context);
        }
    }

    private static void cancelAlarms(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }

        // Must mirror scheduleAlarms, with the same numbers 1 to 89 and the same URIs, because
        // cancel only removes alarms whose PendingIntent matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 1; i < 90; i++) {
                manager.cancel(getAlarmPendingIntent(context, i));
            }
        } else {
            manager.cancel(getEverydayPendingIntent(context));
        }
    }

    /**
     * All PendingIntents share request code 1. The data URI is part of PendingIntent matching, so
     * it alone separates this one from the numbered alarms.
     */
    private static PendingIntent getEverydayPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context,
                /* requestCode */  1,
                new Intent(context, Ticker.class)
                        .setData(Uri.parse("test_app_alarm://everyday")),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The alarm number in the URI gives each day its own PendingIntent. FLAG_UPDATE_CURRENT reuses
     * an existing match instead of creating a duplicate.
     */
    private static PendingIntent getAlarmPendingIntent(Context context, int alarmNumber) {
        return PendingIntent.getBroadcast(context,
                /* requestCode */  1,
                new Intent(context, Ticker.class)
                        .setData(Uri.parse("test_app_alarm://" + alarmNumber)),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
