package ixnevel.rezepte;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import ixnevel.rezepte.notifications.NotificationService;
import rezepte.kochen.free.R;

/**
 * The start example, not a test: launches the app as the launcher does, then plays the phone when
 * the first daily alarm goes off. Run it with mvn -B test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // The phone's clock reads the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Button button = activity.findViewById(R.id.notifications_not_working);
        System.out.println("Screen: " + activity.getTitle() + " | button: " + button.getText());

        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        System.out.println("Alarms: " + alarms.getScheduledAlarms().size() + ", the first at " + new Date(first.getTriggerAtMs()));

        // The phone at that time: the alarm's broadcast reaches Ticker, which starts the service.
        alarms.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " | " + notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
