/*
 * Posts the daily recipe notification from a service that Ticker starts when an alarm fires.
 * startNotificationService takes one count of a shared static partial wake lock and starts the
 * service, in the foreground on Oreo and later. onCreate creates the channel and enters the
 * foreground. onHandleIntent posts the notification and calls stopSelf, and onDestroy releases
 * every held count. Static helpers read the notification, vibration and opened-from-notification
 * flags from the default shared preferences.
 */
package ixnevel.rezepte.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import rezepte.kochen.free.R;

import ixnevel.rezepte.MainActivity;
import ixnevel.rezepte.helper.AppHelper;

/**
 * Service that posts the recipe notification.
 */
public class NotificationService extends BaseIntentService {

    private static final String logTag = NotificationService.class.getName();

    /**
     * A single lock shared by all starts, created lazily. It is reference counted, so every
     * acquire needs its own release.
     */
    static PowerManager.WakeLock wakeLock;

    @SuppressLint("InvalidWakeLockTag")
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rezeptes-sammlung-notification");
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    /**
     * A null context, or a preference that was never stored, both read as enabled.
     */
    public static boolean isNotificationsEnabled(Context context) {
        if (context == null) {
            return true;
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.settings_notifications_key), true);
    }

    /**
     * Vibration defaults to off when the preference is missing, but a null context still returns
     * true.
     */
    public static boolean isVibrationEnabled(Context context) {
        if (context == null) {
            return true;
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.settings_notifications_vibration_key), /* default */ false);
    }

    /**
     * commit writes synchronously, and any exception is swallowed so callers never fail.
     * isNotOpenedFromNotification reads this flag back.
     */
    public static void markOpenedFromNotification(Context context) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences
                    .edit()
                    .putBoolean("already_opened_from_notification", true)
                    .commit();
        } catch (Exception ignored) {
        }
    }

    public static void startNotificationService(Context context) {
        // The lock is acquired before the start so the device stays awake until the service runs;
        // the matching release happens in onDestroy.
        NotificationService.getWakeLock(context).acquire();

        Intent intent = new Intent(context, NotificationService.class)
                .putExtra("com.example.notificationtest.EXTRA_NO_NOTIFICATION", false);
        // From Oreo on, this start requires the service to call startForeground soon afterwards,
        // which onCreate does.
        if (AppHelper.isOreoOrHigher()) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Method that is called when a new intent was sent.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        showRecipeNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This channel id must match the one built in createNotificationChannel, which runs first so
        // the channel exists.
        if (AppHelper.isOreoOrHigher()) {
            createNotificationChannel((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), this);
            // Notification id 100 only satisfies the foreground requirement; the recipe
            // notification itself uses id 1.
            startForeground(100, new NotificationCompat.Builder(this, "my_rs_channel_id_01").setSmallIcon(R.drawable.ic_notification).build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors while releasing are only logged, so teardown always finishes. Every start took one
        // count of the lock, and stopSelf ends them all, so each count is released.
        try {
            PowerManager.WakeLock wakeLock = getWakeLock(this);
            while ((wakeLock != null) && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

    /**
     * Creates the notification.
     */
    private void showRecipeNotification() {
        String title = getString(R.string.notification_title);
        Intent intent = new Intent(this, MainActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rs.activities.EXTRA_OPEN_NOTIFICATION", true);
        // A unique action for each post keeps this intent from matching an earlier PendingIntent.
        intent.setAction("" + System.currentTimeMillis());

        sendNotification(this, title, getString(R.string.notification_default_sub_title), intent);
        // Stopping leads to onDestroy, which releases the wake lock taken by
        // startNotificationService.
        stopSelf();
    }

    /**
     * Sends a notification to the system.
     *
     * @param context Context to use.
     * @param title   Title to display.
     * @param message Actual content.
     * @param intent  Intent where to redirect the user.
     */
    public void sendNotification(Context context, String title, String message, Intent intent) {
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating an existing channel again is allowed, but Android then keeps that channel's
        // vibration setting. The vibration preference therefore shapes the channel only when it is
        // first created.
        createNotificationChannel(notificationManager, context);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_rs_channel_id_01");

        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_notification);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentInfo("Info");
        // Before Oreo, vibration is decided here. The pattern {1000, 1000} waits one second and
        // then vibrates for one second. The off branch drops vibration from the defaults and sets
        // a zero pattern.
        if (isVibrationEnabled(context)) {
            builder.setVibrate(new long[]{1000, 1000});
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            builder.setVibrate(new long[]{0L});
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);


        // Adds MainActivity's declared parent activities, so pressing back from the opened screen
        // follows them.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        // Gets a PendingIntent containing the entire back stack.
        final android.app.PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, android.app.PendingIntent.FLAG_UPDATE_CURRENT);


        builder.setContentIntent(resultPendingIntent);
        // With a fixed id, each new post replaces the previous recipe notification rather than
        // stacking.
        final int id = 1; // some constant but must be the same if want to update notification
        notificationManager.notify(id, builder.build());
    }

    /**
     * Does nothing below Oreo. The channel id must stay equal to the id used in onCreate and
     * sendNotification.
     */
    public static void createNotificationChannel(NotificationManager notificationManager, Context context) {
        if (AppHelper.isOreoOrHigher()) {
            final String channelId = "my_rs_channel_id_01";
            final CharSequence channelName = context.getString(R.string.settings_notifications_title);
            final String channelDescription = context.getString(R.string.settings_notifications_title) + " - " + context.getString(R.string.settings_notifications_sum);
            final int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel rsNotificationChannel = new NotificationChannel(channelId, channelName, importance);
            rsNotificationChannel.setDescription(channelDescription);
            rsNotificationChannel.enableLights(true);
            rsNotificationChannel.setLightColor(Color.RED);
            rsNotificationChannel.setVibrationPattern(new long[]{1000, 1000});
            rsNotificationChannel.enableVibration(isVibrationEnabled(context));
            notificationManager.createNotificationChannel(rsNotificationChannel);
        }
    }

    /**
     * Returns the inverse of the stored flag; if the preferences can't be read, the result is
     * true.
     */
    public static boolean isNotOpenedFromNotification(Context context) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return !preferences.getBoolean("already_opened_from_notification", /* default */ false);

        } catch (Exception ignored) { /* we can't read the flag */ }

        return true;
    }
}
