package ixnevel.rezepte;

import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import rezepte.kochen.free.R;

import ixnevel.rezepte.notifications.NotificationFixDialog;
import ixnevel.rezepte.notifications.NotificationService;
import ixnevel.rezepte.notifications.Ticker;

/**
 * The app's start: sets up the daily notification and offers help when notifications don't come.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.notifications_not_working).setOnClickListener(v ->
                new NotificationFixDialog(this).showFixForManufacturer(Build.MANUFACTURER.toLowerCase(Locale.ROOT)));

        // Makes the channel at start, so its settings show before the first notification.
        NotificationService.createNotificationChannel((NotificationManager) getSystemService(NOTIFICATION_SERVICE), this);
        Ticker.scheduleNotifications(this);

        if (getIntent().getBooleanExtra("rs.activities.EXTRA_OPEN_NOTIFICATION", false)) {
            NotificationService.markOpenedFromNotification(this);
        }
    }
}
