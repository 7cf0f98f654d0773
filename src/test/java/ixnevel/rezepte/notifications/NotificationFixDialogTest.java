/*
 * Drives NotificationFixDialog against Robolectric's package manager. install registers an
 * activity so that a chosen Intent resolves, show opens the dialog for a maker name, and tap
 * presses the positive button and returns the Intent that was started. The four tests cover the
 * dialog's branches: several tips for one maker, a single tip, tips that resolve nowhere, and a
 * maker with no FixTip constant.
 */
package ixnevel.rezepte.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ixnevel.rezepte.MainActivity;
import rezepte.kochen.free.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationFixDialogTest {

    private MainActivity activity;
    private String appName;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        appName = activity.getString(R.string.app_name);
    }

    /**
     * Stands in for the phone's settings app that handles the Intent.
     */
    private void install(Intent intent) {
        // FixTip Intents are explicit and register their own component. Action-only Intents, such
        // as the battery-optimization settings, get a component in the com.android.settings
        // package instead.
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : new ComponentName("com.android.settings", "com.android.settings.Screen");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        // An implicit Intent resolves only through a filter with its action, and startActivity
        // adds CATEGORY_DEFAULT to it, so the filter must list that category too.
        if (intent.getAction() != null) {
            IntentFilter filter = new IntentFilter(intent.getAction());
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    private AlertDialog show(String manufacturer) {
        new NotificationFixDialog(activity).showFixForManufacturer(manufacturer);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Taps the dialog's positive button and returns the Intent that it started.
     */
    private Intent tap(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void severalTipsShowButtonsForTheResolvableOnesOnly() {
        Intent batteryScreen = FixTip.XIAOMI_BATTERY_USAGE_MONITORING.getIntents().get(0);
        // Only the battery screen resolves, so of Xiaomi's two tips only one button may show.
        install(batteryScreen);
        AlertDialog dialog = show("xiaomi");

        assertEquals(activity.getString(R.string.settings_notifications_not_working), text(dialog, androidx.appcompat.R.id.alertTitle));
        // Slots 1 and 3 are hidden and slot 2 carries the battery tip, so unresolvable tips get no
        // visible button.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_hint_button1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_hint_button3).getVisibility());
        TextView button = dialog.findViewById(R.id.dialog_hint_button2);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(activity.getString(R.string.fix_tip_battery_saving_button), button.getText().toString());

        button.performClick();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tip dialog's message is the tip's title string formatted with the app name, and its
        // picture is the tip's drawable.
        assertEquals(activity.getString(R.string.fix_tip_xiaomi_battery_usage_monitoring_title, appName), text(tip, android.R.id.message));
        ImageView image = tip.findViewById(R.id.dialog_imageview);
        assertEquals(R.drawable.fix_tip_xiaomi_battery_usage_monitoring, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(batteryScreen, tap(tip));
    }

    @Test
    public void oneTipOpensItsDialogAtOnceWithTheFirstResolvableIntent() {
        // Only VIVO's second component is installed, so the dialog has to pass over the first.
        Intent second = FixTip.VIVO_AUTO_START.getIntents().get(1);
        install(second);
        AlertDialog tip = show("vivo");
        assertEquals(activity.getString(R.string.fix_tip_vivo_auto_start_title, appName), text(tip, android.R.id.message));
        // With a single tip, the dialog opens directly: its title is the tip's button text and its
        // message is the tip's title text.
        assertEquals(activity.getString(R.string.fix_tip_auto_start_button), text(tip, androidx.appcompat.R.id.alertTitle));
        assertEquals(second, tap(tip));
    }

    @Test
    public void tipsThatDontResolveEndInEmailSupportWithTheMakersMessage() {
        // Nothing is installed, so no Huawei tip resolves and the dialog falls back to text plus
        // mail.
        AlertDialog huawei = show("huawei");
        // The maker's text with the app name twice, then a newline, then the general text with the
        // app name once.
        assertEquals(activity.getString(R.string.settings_notifications_fix_huawei, appName, appName)
                + "\n" + activity.getString(R.string.settings_notifications_fix_general, appName), text(huawei, android.R.id.message));
        Intent mail = tap(huawei);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The same mailto URI that AppHelper.openEmailSupport builds from support_email.
        assertEquals("mailto:" + activity.getString(R.string.support_email), mail.getDataString());
    }

    @Test
    public void otherMakersGetBatteryOptimizationOrElseTheGeneralText() {
        AlertDialog email = show("google");
        // Google has no maker text, so the message begins with the bare newline.
        assertEquals("\n" + activity.getString(R.string.settings_notifications_fix_general, appName), text(email, android.R.id.message));

        install(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        AlertDialog battery = show("google");
        // Once the battery-optimization settings resolve, the same maker gets a dialog titled for
        // that screen instead of the mail one.
        assertEquals(activity.getString(R.string.settings_notifications_not_working_default_battery_optimization),
                text(battery, androidx.appcompat.R.id.alertTitle));
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, tap(battery).getAction());
        // Only one activity was started; the queue is empty after it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
