package uma.multi.alarmclock.manager.android.simplealarm.application;

import android.content.res.Configuration;

import java.util.Locale;

import app.alarm.clock.core.android.common.utils.ExactAlarmHelper;
import app.ads.AdsApplication;

/**
 * The application: records the phone's language before any stored choice changes the default
 * locale, and again whenever the phone's changes, and sets up the notification channels.
 */
public class _App extends AdsApplication {
    public static String defaultLanguage;
    public static String systemLanguage;

    @Override
    public void onCreate() {
        systemLanguage = Locale.getDefault().getLanguage();
        defaultLanguage = systemLanguage;
        super.onCreate();
        ExactAlarmHelper.refresh(this);
    }

    /**
     * The phone's configuration holds its language, which may have changed since onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        systemLanguage = newConfig.getLocales().get(0).getLanguage();
        defaultLanguage = systemLanguage;
    }
}
