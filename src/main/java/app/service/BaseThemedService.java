/*
 * An abstract service base that applies the saved language when the base context is attached, then
 * applies the saved theme to the service and its Application in onCreate. prefs is created in
 * attachBaseContext, which the framework calls before onCreate, so onCreate can use it.
 */
package app.service;

import android.app.Service;
import android.content.Context;

import app.helper.ThemeHelper;
import app.util.LanguageContext;
import app.util.ParcelHelper;
import app.util.ThemePrefs;

import uma.multi.alarmclock.manager.android.simplealarm.application._App;

public abstract class BaseThemedService extends Service {

    public ThemeHelper themeHelper;
    public ThemePrefs prefs;

    @Override
    public void attachBaseContext(Context newBase) {
        prefs = new ThemePrefs(newBase);
        String language = prefs.getLanguage("systemDefault");
        // As in ThemeReceiver, "systemDefault" is replaced by _App.defaultLanguage before the
        // context is wrapped.
        super.attachBaseContext(LanguageContext.wrap(newBase, language.equals("systemDefault") ? _App.defaultLanguage : language));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ParcelHelper.ThemeApplier.apply(this, prefs);
        ParcelHelper.ThemeApplier.apply(getApplication(), prefs);
        prefs.getTheme("light");
        prefs.getLanguage("systemDefault");
    }
}
