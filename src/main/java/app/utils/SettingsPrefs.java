/*
 * Reads and writes user settings in the private "settings" preferences file.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User settings kept in SharedPreferences.
 */
public class SettingsPrefs {
    SharedPreferences prefs;

    public SettingsPrefs(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean areNotificationsEnabled() {
        // Notifications are on until the user turns them off.
        return prefs.getBoolean("notifications", true);
    }

    public void setNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean("notifications", enabled).apply();
    }
}
