/*
 * Lists the maker settings screens that the notification help dialog can open, each with title,
 * button and picture resources and an optional API ceiling. The constructor turns each
 * "package/class" string into an explicit Intent and keeps them in the order given, so a caller
 * can try them in turn and start the first one that resolves on the phone. One maker can have
 * several constants, such as the two Xiaomi or the two ZTE ones, which the dialog then offers side
 * by side.
 */
package ixnevel.rezepte.notifications;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import rezepte.kochen.free.R;

/**
 * A manufacturer's settings screen that can stop notifications, with the text and picture that
 * tell what to change there. The screens are activities of the maker's own settings apps, given
 * as package/class and tried in order.
 */
public enum FixTip {
    /**
     * The same activity class under two package names; whichever package is installed resolves,
     * and the first one is tried first.
     */
    SAMSUNG_POWER_SAVING(R.string.fix_tip_samsung_power_saving_title, R.string.fix_tip_samsung_power_saving_button,
            R.drawable.fix_tip_samsung_power_saving, null,
            "com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity",
            "com.samsung.android.sm/com.samsung.android.sm.ui.battery.BatteryActivity"),
    /**
     * Ceiling M, which is API 23: by the constructor's rule this screen exists up to that API and
     * not after.
     */
    SAMSUNG_SMART_MANAGER(R.string.fix_tip_samsung_smart_manager_title, R.string.fix_tip_samsung_smart_manager_button,
            R.drawable.fix_tip_samsung_smart_manager, Build.VERSION_CODES.M,
            "com.samsung.android.sm/com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"),
    /**
     * Shares fix_tip_auto_start_button with the other auto-start tips, so only the title and
     * picture tell them apart.
     */
    XIAOMI_AUTO_START(R.string.fix_tip_xiaomi_auto_start_title, R.string.fix_tip_auto_start_button,
            R.drawable.fix_tip_xiaomi_auto_start, null,
            "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"),
    /**
     * A second Xiaomi tip. With only this screen installed, the test shows the dialog's second
     * button slot showing fix_tip_battery_saving_button.
     */
    XIAOMI_BATTERY_USAGE_MONITORING(R.string.fix_tip_xiaomi_battery_usage_monitoring_title, R.string.fix_tip_battery_saving_button,
            R.drawable.fix_tip_xiaomi_battery_usage_monitoring, null,
            "com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"),
    HUAWEI_PHONE_MANAGER(R.string.fix_tip_huawei_phone_manager_title, R.string.fix_tip_huawei_phone_manager_button,
            R.drawable.fix_tip_huawei_phone_manager, null,
            "com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
            "com.huawei.systemmanager/com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
    /**
     * Ceiling N, which is API 24.
     */
    HUAWEI_PROTECTED_APPS(R.string.fix_tip_huawei_protected_apps_title, R.string.fix_tip_huawei_protected_apps_button,
            R.drawable.fix_tip_huawei_protected_apps, Build.VERSION_CODES.N,
            "com.huawei.systemmanager/com.huawei.systemmanager.optimize.process.ProtectActivity"),
    ASUS_AUTO_START(R.string.fix_tip_asus_auto_start_title, R.string.fix_tip_auto_start_button,
            R.drawable.fix_tip_asus_auto_start, null,
            "com.asus.mobilemanager/com.asus.mobilemanager.autostart.AutoStartActivity",
            "com.asus.mobilemanager/com.asus.mobilemanager.entry.FunctionActivity"),
    /**
     * Three candidates, two in com.coloros.safecenter and one in com.oppo.safe, tried in this
     * order.
     */
    OPPO_AUTO_START(R.string.fix_tip_oppo_auto_start_title, R.string.fix_tip_auto_start_button,
            R.drawable.fix_tip_oppo_auto_start, null,
            "com.coloros.safecenter/com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.coloros.safecenter/com.coloros.safecenter.startupapp.StartupAppListActivity",
            "com.oppo.safe/com.oppo.safe.permission.startup.StartupAppListActivity"),
    ONE_PLUS_AUTO_START(R.string.fix_tip_one_plus_auto_start_title, R.string.fix_tip_auto_start_button,
            R.drawable.fix_tip_one_plus_auto_start, null,
            "com.oneplus.security/com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"),
    /**
     * Takes the battery-saving button text, not the auto-start one.
     */
    HTC_AUTO_START(R.string.fix_tip_htc_auto_start_title, R.string.fix_tip_battery_saving_button,
            R.drawable.fix_tip_htc_auto_start, null,
            "com.htc.pitroad/com.htc.pitroad.landingpage.activity.LandingPageActivity"),
    /**
     * The test installs only the second component here, and the dialog then starts that one, so a
     * missing first screen is skipped.
     */
    VIVO_AUTO_START(R.string.fix_tip_vivo_auto_start_title, R.string.fix_tip_auto_start_button,
            R.drawable.fix_tip_vivo_auto_start, null,
            "com.vivo.permissionmanager/com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
            "com.iqoo.secure/com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
    MEIZU_POWER_SAVING(R.string.fix_tip_meizu_power_saving_title, R.string.fix_tip_battery_saving_button,
            R.drawable.fix_tip_meizu_power_saving, null,
            "com.meizu.safe/com.meizu.safe.powerui.PowerAppPermissionActivity"),
    ZTE_AUTO_START(R.string.fix_tip_zte_auto_start_title, R.string.fix_tip_auto_start_button,
            R.drawable.fix_tip_zte_auto_start, null,
            "com.zte.heartyservice/com.zte.heartyservice.autorun.AppAutoRunManager"),
    /**
     * Same package as ZTE_AUTO_START but another activity, so it is a separate tip rather than a
     * second candidate.
     */
    ZTE_POWER_SAVING(R.string.fix_tip_zte_power_saving_title, R.string.fix_tip_battery_saving_button,
            R.drawable.fix_tip_zte_power_saving, null,
            "com.zte.heartyservice/com.zte.heartyservice.setting.ClearAppSettingsActivity");

    private final int titleRes;
    private final int buttonRes;
    private final int imageRes;
    /**
     * Boxed so that null can mean there is no ceiling; unboxing it while it is null throws
     * NullPointerException.
     */
    private final Integer maxSdk;
    /**
     * Filled once in the constructor. Enum constants live for the whole process, so every call
     * hands out the same list and the same Intent objects.
     */
    private final List<Intent> intents = new ArrayList<>();

    /**
     * maxSdk is null when the screen exists on every API, else the last API that has it.
     */
    FixTip(int titleRes, int buttonRes, int imageRes, Integer maxSdk, String... components) {
        this.titleRes = titleRes;
        this.buttonRes = buttonRes;
        this.imageRes = imageRes;
        this.maxSdk = maxSdk;
        // Keeps the varargs order, which is the order in which the screens are tried.
        // unflattenFromString splits each string at its '/', into package and class.
        for (String component : components) {
            intents.add(new Intent().setComponent(ComponentName.unflattenFromString(component)));
        }
    }

    public List<Intent> getIntents() {
        return intents;
    }

    /**
     * Check for null before comparing this with Build.VERSION.SDK_INT.
     */
    public Integer getMaxSdk() {
        return maxSdk;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getButtonRes() {
        return buttonRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
