/*
 * Maps each enum constant to a lowercase key, an optional list of FixTip entries and a string
 * resource with fallback instructions. NotificationFixDialog looks for the key as a substring of
 * the maker string it is given. It shows the tips when one of them can be opened, and otherwise
 * formats the fix message with the app name.
 */
package ixnevel.rezepte.notifications;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rezepte.kochen.free.R;

/**
 * Constants built with the two-argument constructor have null tips, which showManufacturerTips
 * treats as "no tips" and answers with the fix message directly. Two constants share one fix
 * message resource.
 */
public enum Manufacturer {
    /**
     * The size of the tip list picks the dialog form: more than one tip gives a list of buttons,
     * and exactly one opens that tip directly.
     */
    SAMSUNG("samsung", Arrays.asList(FixTip.SAMSUNG_POWER_SAVING, FixTip.SAMSUNG_SMART_MANAGER), R.string.settings_notifications_fix_samsung1),
    XIAOMI("xiaomi", Arrays.asList(FixTip.XIAOMI_AUTO_START, FixTip.XIAOMI_BATTERY_USAGE_MONITORING), R.string.settings_notifications_fix_xiaomi),
    HUAWEI("huawei", Arrays.asList(FixTip.HUAWEI_PHONE_MANAGER, FixTip.HUAWEI_PROTECTED_APPS), R.string.settings_notifications_fix_huawei),
    ASUS("asus", Collections.singletonList(FixTip.ASUS_AUTO_START), R.string.settings_notifications_fix_asus),
    OPPO("oppo", Collections.singletonList(FixTip.OPPO_AUTO_START), R.string.settings_notification_fix_oppo_vivo),
    ONEPLUS("oneplus", Collections.singletonList(FixTip.ONE_PLUS_AUTO_START), R.string.settings_notifications_fix_one_plus),
    HTC("htc", Collections.singletonList(FixTip.HTC_AUTO_START), R.string.settings_notifications_fix_htc),
    VIVO("vivo", Collections.singletonList(FixTip.VIVO_AUTO_START), R.string.settings_notification_fix_oppo_vivo),
    MEIZU("meizu", Collections.singletonList(FixTip.MEIZU_POWER_SAVING), R.string.settings_notifications_fix_meizu),
    SONY("sony", R.string.settings_notifications_fix_sony),
    ZTE("zte", Arrays.asList(FixTip.ZTE_AUTO_START, FixTip.ZTE_POWER_SAVING), R.string.settings_notifications_fix_zte),
    LENOVO("lenovo", R.string.settings_notifications_fix_lenovo);

    Manufacturer(String key, List<FixTip> fixTips, int fixMessage) {
        this.key = key;
        this.tips = fixTips;
        this.fixMessageRes = fixMessage;
    }

    /**
     * Leaves tips null rather than empty, so callers of getTips must check for null.
     */
    Manufacturer(String key, int fixMessage) {
        this.key = key;
        this.tips = null;
        this.fixMessageRes = fixMessage;
    }

    private final List<FixTip> tips;
    private final int fixMessageRes;

    public List<FixTip> getTips() {
        return tips;
    }

    public int getFixMessageRes() {
        return fixMessageRes;
    }

    public String getKey() {
        return key;
    }

    private final String key;
}
