/*
 * On each broadcast, reads the saved language, wraps both the received context and the application
 * context in that language, and applies the saved theme to both through ParcelHelper.ThemeApplier.
 * The "systemDefault" language is replaced by _App.defaultLanguage.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import app.util.LanguageContext;
import app.util.ParcelHelper;
import app.util.ThemePrefs;

import uma.multi.alarmclock.manager.android.simplealarm.application._App;

public class ThemeReceiver extends BroadcastReceiver {

    /**
     * Each onReceive overwrites these four fields, so they always reflect the last broadcast
     * handled.
     */
    public Context appContext;
    public Context themedContext;
    public Resources resources;
    public ThemePrefs prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = new ThemePrefs(context);
        // "systemDefault" is also the fallback passed in, so an unset language takes the same path
        // as an explicit system default.
        String language = prefs.getLanguage("systemDefault");
        // "systemDefault" falls back to the application's default language
        themedContext = LanguageContext.wrap(context, language.equals("systemDefault") ? _App.defaultLanguage : language);
        appContext = LanguageContext.wrap(context.getApplicationContext(), language.equals("systemDefault") ? _App.defaultLanguage : language);
        resources = themedContext.getResources();

        ParcelHelper.ThemeApplier.apply(themedContext, prefs);
        ParcelHelper.ThemeApplier.apply(appContext, prefs);
        prefs.getTheme("light");
        prefs.getLanguage("systemDefault");
    }
}
