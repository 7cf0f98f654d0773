/*
 * Tests NotificationService by starting it the way the alarm path does. runService calls
 * startNotificationService, builds the service from the queued Intent and idles every looper, so
 * onHandleIntent has finished before notification id 1 is read. The checks cover the
 * notification's content and channel, vibration by API level, wake lock release, and the
 * preference defaults.
 */
package ixnevel.rezepte.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import ixnevel.rezepte.MainActivity;
import rezepte.kochen.free.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notificationManager;
    private ServiceController<NotificationService> controller;

    @Before
    public void setUp() {
        // wakeLock is static and outlives a single test, so it is cleared to keep one test's lock
        // out of the next one's checks.
        NotificationService.wakeLock = null;
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        notificationManager = app.getSystemService(NotificationManager.class);
    }

    /**
     * Starts the service as an alarm does and lets it handle its Intent; returns the posted
     * notification.
     */
    private Notification runService() {
        NotificationService.startNotificationService(app);
        controller = Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService());
        controller.create().startCommand(0, 1);
        // IntentService handles its Intent on its own worker looper, so idling only the main
        // looper would leave the work undone.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        return shadowOf(notificationManager).getNotification(1);
    }

    @Test
    public void postsTheRecipeNotificationAndReleasesTheWakeLock() {
        // With vibration on before the first run, the channel the service makes is expected to
        // vibrate.
        prefs.edit().putBoolean(app.getString(R.string.settings_notifications_vibration_key), true).commit();
        Notification notification = runService();

        NotificationService service = controller.get();
        // The service ran in the foreground while it worked.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_default_sub_title), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Info", notification.extras.getString(Notification.EXTRA_INFO_TEXT));
        assertEquals("my_rs_channel_id_01", notification.getChannelId());
        assertTrue(notificationManager.getNotificationChannel("my_rs_channel_id_01").shouldVibrate());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the notification opens MainActivity with the extra that makes it call
        // markOpenedFromNotification.
        assertTrue(open.getBooleanExtra("rs.activities.EXTRA_OPEN_NOTIFICATION", false));

        // The service has stopped itself while the lock is still held; only onDestroy releases it,
        // as the next two lines show.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theForegroundNotificationHasItsChannelAndIcon() {
        // create alone, with no start command, already makes the channel and the foreground
        // notification with its small icon.
        controller = Robolectric.buildService(NotificationService.class).create();
        assertNotNull(notificationManager.getNotificationChannel("my_rs_channel_id_01"));
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification().getSmallIcon());
    }

    @Test
    public void twoStartsLeaveNoWakeLockHeldAfterDestroy() {
        // A second start queued before runService; after destroy, no lock may stay held whatever
        // the number of starts.
        NotificationService.startNotificationService(app);
        runService();
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * From Oreo on, androidx leaves vibration to the channel; before it, the notification carries
     * the pattern.
     */
    @Test
    public void theVibrationSettingPicksThePattern() {
        // SDK_INT becomes N_MR1, API 25, the pre-Oreo path where the pattern sits on the
        // notification itself.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        // Vibration off gives {0}; turned on, it gives {1000, 1000}.
        assertArrayEquals(new long[]{0}, runService().vibrate);
        prefs.edit().putBoolean(app.getString(R.string.settings_notifications_vibration_key), true).commit();
        assertArrayEquals(new long[]{1000, 1000}, runService().vibrate);
    }

    @Test
    public void settingsReadTheirDefaultsAndStoredValues() {
        // A null context yields true for both settings.
        assertTrue(NotificationService.isNotificationsEnabled(null));
        assertTrue(NotificationService.isVibrationEnabled(null));
        assertTrue(NotificationService.isNotificationsEnabled(app));
        // With a real context and nothing stored, notifications default to on and vibration to
        // off.
        assertFalse(NotificationService.isVibrationEnabled(app));

        prefs.edit()
                .putBoolean(app.getString(R.string.settings_notifications_key), false)
                .putBoolean(app.getString(R.string.settings_notifications_vibration_key), true)
                .commit();
        assertFalse(NotificationService.isNotificationsEnabled(app));
        assertTrue(NotificationService.isVibrationEnabled(app));
    }
}
