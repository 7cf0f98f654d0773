/*
 * Runs MainActivity under Robolectric and checks what onCreate leaves behind: the notification
 * channel and 89 alarms, the mark set by the open-from-notification extra, and the help button
 * opening the dialog for the phone's maker.
 */
package ixnevel.rezepte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import ixnevel.rezepte.notifications.NotificationService;
import rezepte.kochen.free.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startMakesTheChannelAndSchedulesTheAlarms() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("my_rs_channel_id_01"));
        assertEquals(89, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // A plain launch carries no extra, so the mark stays unset.
        assertTrue(NotificationService.isNotOpenedFromNotification(app));
    }

    @Test
    public void openedFromTheNotificationIsMarked() {
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("rs.activities.EXTRA_OPEN_NOTIFICATION", true)).setup();
        assertFalse(NotificationService.isNotOpenedFromNotification(app));
    }

    @Test
    public void theButtonOpensTheFixForThisPhonesMaker() {
        // MainActivity lowercases this with Locale.ROOT, so the dialog receives "sony".
        ShadowBuild.setManufacturer("Sony");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.notifications_not_working).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String appName = app.getString(R.string.app_name);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The Sony text takes the app name twice. startsWith allows for the general text that the
        // dialog can append after a newline, as in the Huawei case in NotificationFixDialogTest.
        assertTrue(message.startsWith(app.getString(R.string.settings_notifications_fix_sony, appName, appName)));
    }
}
