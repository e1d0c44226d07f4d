/*
 * Reads the theme and language from the default shared preferences, under keys taken from string
 * resources, and reads and writes each alarm's snooze count under a key built from its id. Nothing
 * is cached: each getter reads the preferences at the time of the call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import alarm.weather.model.Alarm;
import uma.multi.alarmclock.manager.android.simplealarm.R;

/**
 * The settings screen's theme and language, and each alarm's count of snoozes, from the default
 * shared preferences.
 */
public class ThemePrefs {
    public final Context context;
    public final SharedPreferences prefs;

    public ThemePrefs(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getTheme(String defaultValue) {
        return prefs.getString(context.getString(R.string.prefKeySettingsPreferencesTheme), defaultValue);
    }

    public String getLanguage(String defaultValue) {
        return prefs.getString(context.getString(R.string.prefKeySettingsPreferencesLanguage), defaultValue);
    }

    public int getSnoozeCount(Alarm alarm) {
        // Example: alarm id 7 uses the key "snoozeCount7"; a count that was never set reads as 0.
        return prefs.getInt("snoozeCount" + alarm.getAlarmId(), 0);
    }

    public void setSnoozeCount(Alarm alarm, int count) {
        // apply writes to disk in the background but updates memory at once, so a following
        // getSnoozeCount sees the new count.
        prefs.edit().putInt("snoozeCount" + alarm.getAlarmId(), count).apply();
    }
}
