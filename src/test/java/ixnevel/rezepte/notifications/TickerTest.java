/*
 * Checks Ticker against Robolectric's alarm manager: 89 RTC_WAKEUP alarms one day apart from the
 * stored time, each a broadcast to Ticker with its own data URI. It also checks that no alarms
 * remain when notifications are off, that scheduling starts tomorrow after a recipe view today,
 * that a random evening time is picked only once, that a boot reschedules, and that a fired alarm
 * starts the service with the wake lock held.
 */
package ixnevel.rezepte.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.List;

import ixnevel.rezepte.dialogs.TimePreference;
import rezepte.kochen.free.R;

@RunWith(RobolectricTestRunner.class)
public class TickerTest {

    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Sets the device clock to real time, so that scheduling agrees with the
        // Calendar.getInstance() values the tests compare against.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        NotificationService.wakeLock = null;
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    private void storeTime(int hour, int minute) {
        // Setting this flag keeps Ticker from replacing the stored time with a random one.
        prefs.edit().putBoolean("alreadySetRandomNotificationTime", true).commit();
        TimePreference.setTime(app, app.getString(R.string.settings_notifications_time_key), hour, minute);
    }

    private Calendar firstAlarm() {
        Calendar first = Calendar.getInstance();
        // peek leaves the alarm in place; the next scheduled alarm is the earliest.
        first.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        return first;
    }

    @Test
    public void schedulesEightyNineDailyAlarmsFromTheStoredTime() {
        storeTime(6, 30);
        Ticker.scheduleNotifications(app);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(89, scheduled.size());
        Calendar expected = Calendar.getInstance();
        Calendar first = firstAlarm();
        // The first alarm falls today even when 06:30 has already passed; at 20:00 it is still
        // today's 06:30.
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
        assertEquals(6, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, first.get(Calendar.MINUTE));
        expected.setTimeInMillis(first.getTimeInMillis());
        for (int i = 1; i <= 89; i++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(Ticker.class.getName(), intent.getComponent().getClassName());
            assertEquals("test_app_alarm://" + i, intent.getDataString());
            // Adding one calendar day keeps 06:30 on the wall clock even across a daylight-saving
            // change, where adding 24 hours would not.
            expected.add(Calendar.DATE, 1);
        }
    }

    @Test
    public void turningNotificationsOffLeavesNoAlarm() {
        storeTime(6, 30);
        Ticker.scheduleNotifications(app);
        prefs.edit().putBoolean(app.getString(R.string.settings_notifications_key), false).commit();
        // Rescheduling with notifications off has to cancel the 89 alarms already set.
        Ticker.scheduleNotifications(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void startsTomorrowWhenARecipeWasViewedToday() {
        storeTime(6, 30);
        // A view timestamped now moves the first alarm to tomorrow at the stored time.
        prefs.edit().putLong(app.getString(R.string.recipe_was_viewed_key), System.currentTimeMillis()).commit();
        Ticker.scheduleNotifications(app);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), firstAlarm().get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void setsARandomEveningTimeOnlyOnce() {
        String key = app.getString(R.string.settings_notifications_time_key);
        Ticker.scheduleNotifications(app);
        int[] time = TimePreference.getTime(app, key);
        // With no time stored, the random pick lands between 17:00 and 18:59, and the first alarm
        // uses it.
        assertTrue(time[0] == 17 || time[0] == 18);
        assertEquals(time[0], firstAlarm().get(Calendar.HOUR_OF_DAY));
        assertEquals(time[1], firstAlarm().get(Calendar.MINUTE));

        TimePreference.setTime(app, key, 6, 30);
        Ticker.scheduleNotifications(app);
        // The earlier pick set the already-set flag, so the user's 06:30 survives rescheduling.
        assertEquals(6, TimePreference.getTime(app, key)[0]);
    }

    @Test
    public void bootCompletedSchedulesAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast alone leads to the full set of 89 alarms.
        assertEquals(89, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmStartsTheServiceWithTheWakeLockHeld() {
        Ticker.scheduleNotifications(app);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The wake lock is already held when the service is started, so the device stays awake
        // until the service's onDestroy releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
