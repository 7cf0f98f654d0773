/*
 * Guides the user to device settings that let notifications run in the background.
 * showFixForManufacturer picks a Manufacturer by substring match. showManufacturerTips then keeps
 * only tips allowed on the running SDK whose intents resolve, and shows either a button list or a
 * single tip dialog. If no tip is usable, it falls back to an email-support dialog carrying the
 * maker's fix text. Unmatched makers get the system battery-optimization screen on API 23 and
 * later when the app is not yet exempt, and the support dialog otherwise.
 */
package ixnevel.rezepte.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

import rezepte.kochen.free.R;

import ixnevel.rezepte.helper.AppHelper;

public class NotificationFixDialog {

    private final Activity activity;

    public NotificationFixDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends the general fix paragraph, formatted with the app name, after a newline. With an
     * empty message the dialog text therefore starts with that newline. The positive button opens
     * email support, and cancel only dismisses.
     */
    private void showEmailSupportDialog(String message) {
        String appName = activity.getString(R.string.app_name);
        message += "\n" + activity.getString(R.string.settings_notifications_fix_general, appName);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(activity.getString(R.string.settings_notifications_not_working));
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.settings_notifications_email_support), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppHelper.openEmailSupport(activity);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, /* onClickListener */ null);
        builder.show();
    }

    /**
     * Checks run in this order and the first substring hit wins, so a string containing two keys
     * maps to the earlier one. contains is case-sensitive, so the caller's casing must match the
     * lowercase keys, and the argument must not be null.
     */
    public void showFixForManufacturer(String manufacturer) {
        if (manufacturer.contains(Manufacturer.SAMSUNG.getKey())) {
            showManufacturerTips(Manufacturer.SAMSUNG);
        } else if (manufacturer.contains(Manufacturer.XIAOMI.getKey())) {
            showManufacturerTips(Manufacturer.XIAOMI);
        } else if (manufacturer.contains(Manufacturer.HUAWEI.getKey()) || manufacturer.contains("huawe\u0131")) {
            showManufacturerTips(Manufacturer.HUAWEI);
        } else if (manufacturer.contains(Manufacturer.ASUS.getKey())) {
            showManufacturerTips(Manufacturer.ASUS);
        } else if (manufacturer.contains(Manufacturer.OPPO.getKey())) {
            showManufacturerTips(Manufacturer.OPPO);
        } else if (manufacturer.contains(Manufacturer.ONEPLUS.getKey())) {
            showManufacturerTips(Manufacturer.ONEPLUS);
        } else if (manufacturer.contains(Manufacturer.HTC.getKey())) {
            showManufacturerTips(Manufacturer.HTC);
        } else if (manufacturer.contains(Manufacturer.VIVO.getKey())) {
            showManufacturerTips(Manufacturer.VIVO);
        } else if (manufacturer.contains(Manufacturer.MEIZU.getKey())) {
            showManufacturerTips(Manufacturer.MEIZU);
        } else if (manufacturer.contains(Manufacturer.SONY.getKey())) {
            showManufacturerTips(Manufacturer.SONY);
        } else if (manufacturer.contains(Manufacturer.ZTE.getKey())) {
            showManufacturerTips(Manufacturer.ZTE);
        } else if (manufacturer.contains(Manufacturer.LENOVO.getKey())) {
            showManufacturerTips(Manufacturer.LENOVO);
        } else {
            showBatteryOptimizationTip();
        }
    }

    private void showManufacturerTips(Manufacturer manufacturer) {
        // displays tips depending on the manufacturer
        List<FixTip> fixTips = manufacturer.getTips();
        if (fixTips != null) {
            if (fixTips.size() > 1) {
                // show a list of tips
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip_buttons, null);

                boolean resolvableIntent = false;
                int buttonCounter = 0;

                for (FixTip fixTip : fixTips) {
                    // A tip whose max SDK is below the running version is skipped but still uses
                    // up a button slot, so each tip keeps the button at its own position. For
                    // example, with tips [A (max 22), B] on API 28, A is skipped and B goes to the
                    // second button.
                    if ((fixTip.getMaxSdk() != null) && (Build.VERSION.SDK_INT > fixTip.getMaxSdk())) {
                        buttonCounter += 1;
                        // not for this api
                        continue;
                    }

                    // A button is only made visible below when its tip has a resolvable intent.
                    int buttonId = buttonIds[buttonCounter++];

                    Intent intent = findResolvableIntent(fixTip.getIntents());
                    if (intent != null) {
                        resolvableIntent = true;
                        Button button = dialogView.findViewById(buttonId);
                        button.setVisibility(View.VISIBLE);
                        // The click opens the detailed dialog for this tip, with the already
                        // resolved intent captured.
                        button.setOnClickListener(v -> showTip(fixTip, intent));
                        button.setText(fixTip.getButtonRes());
                    }
                }

                // If no tip could be opened, control falls through to the fix-message dialog
                // instead of showing an empty button list.
                if (resolvableIntent) {
                    showTipsView(dialogView);
                    return;
                }

            } else if (fixTips.size() == 1) {
                FixTip fixTip = fixTips.get(0);
                // Same SDK gate as the list branch; a null max SDK means there is no upper limit.
                if ((fixTip.getMaxSdk() == null) || (Build.VERSION.SDK_INT <= fixTip.getMaxSdk())) {
                    Intent intent = findResolvableIntent(fixTip.getIntents());
                    if (intent != null) {
                        showTip(fixTip, intent);
                        return;
                    }
                }
            }
        }

        // Reached for null tips, an empty list, or tips with nothing usable. The fix message is
        // formatted with the app name passed twice, so a message string may use it in two
        // placeholders.
        showEmailSupportDialog(
                activity.getString(
                        manufacturer.getFixMessageRes(),
                        activity.getString(R.string.app_name),
                        activity.getString(R.string.app_name)));
    }

    /**
     * Returns the first intent, in list order, that some activity can handle, or null if none can.
     * The order of a tip's intents is therefore its priority.
     */
    private Intent findResolvableIntent(List<Intent> intents) {
        for (Intent intent : intents) {
            if (canResolve(intent)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Button slots indexed by tip position, so at most three tips can be placed.
     */
    private final int[] buttonIds = new int[]{R.id.dialog_hint_button1, R.id.dialog_hint_button2, R.id.dialog_hint_button3};

    private void showTipsView(View dialogView) {
        String title = activity.getString(R.string.settings_notifications_not_working);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(activity.getString(R.string.settings_notifications_not_working_follow_the_instructions));
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, /* onClickListener */ null);
        builder.setPositiveButton(activity.getString(R.string.settings_notifications_email_support), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppHelper.openEmailSupport(activity);
            }
        });
        builder.show();
    }

    /**
     * The call order of showTipDialog puts the formatted tip title in the dialog message, and the
     * button text in both the dialog title and the positive button label.
     */
    private void showTip(final FixTip fixTip, final Intent intent) {
        String appName = activity.getString(R.string.app_name);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip, null);
        ImageView imageView = dialogView.findViewById(R.id.dialog_imageview); //ImageView inside the Layout
        imageView.setImageResource(fixTip.getImageRes());

        String title = activity.getString(fixTip.getTitleRes(), appName);
        String buttonText = activity.getString(fixTip.getButtonRes());
        showTipDialog(intent, dialogView, title, buttonText);
    }

    private void showBatteryOptimizationTip() {
        // shows the default android battery optimization option
        // only supported for API 23+.
        Intent intent = new Intent();
        String packageName = null;
        PowerManager pm = null;

        // The settings action and isIgnoringBatteryOptimizations exist only from API 23, so below
        // that pm stays null and the support dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            packageName = activity.getPackageName();

            pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        }

        // The screen is offered only when the app is not yet exempt and some activity handles the
        // intent. An app that is already exempt gets the plain support dialog.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (pm != null)
                && !pm.isIgnoringBatteryOptimizations(packageName)
                && canResolve(intent)) {

            String appName = activity.getString(R.string.app_name);

            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_notifications_tip_default, null);

            String title = activity.getString(R.string.settings_notifications_not_working_default_battery_optimization);

            String message = activity.getString(R.string.settings_notifications_not_working_default_battery_optimization_description,
                    appName);
            message += "\n" + activity.getString(R.string.settings_notifications_fix_general, appName);

            // This argument order puts the combined description in the dialog message and the
            // short title in both the dialog title and the positive button.
            showTipDialog(intent, dialogView, message, title);

        } else {
            showEmailSupportDialog("");
        }
    }

    /**
     * The positive button, labelled with the title, launches the intent from the activity; cancel
     * dismisses without any action.
     */
    private void showTipDialog(final Intent intent, View dialogView, String message, String title) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        //set icon
        builder.setIcon(R.drawable.ic_launcher);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(dialogView);
        builder.setPositiveButton(title, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(intent);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, /* onClickListener */ null);

        //show dialog
        builder.show();
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities accepting CATEGORY_DEFAULT, the same set
     * an implicit startActivity can reach. A null intent counts as unresolvable.
     */
    private boolean canResolve(Intent intent) {
        if (intent == null) {
            return false;
        }

        return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
