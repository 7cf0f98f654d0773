package ixnevel.rezepte.dialogs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A time of day kept in the default preferences as minutes after midnight.
 */
public class TimePreference {

    /**
     * Returns {hour, minute}; an unset key gives midnight.
     */
    public static int[] getTime(Context context, String key) {
        int minutes = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
        return new int[]{minutes / 60, minutes % 60};
    }

    public static void setTime(Context context, String key, int hour, int minute) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, hour * 60 + minute).commit();
    }
}
