package uma.multi.alarmclock.manager.android.simplealarm.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LanguageContext;
import app.util.ParcelHelper;
import app.util.ThemePrefs;
import uma.multi.alarmclock.manager.android.simplealarm.application._App;
import uma.multi.alarmclock.manager.android.simplealarm.helpers.FeatureManager;

/**
 * Applies the stored theme and language, as app/service/BaseThemedService does for services, and
 * holds the preferences and the paid-feature state the screens read.
 */
public class BaseActivity extends AppCompatActivity {
    public ThemePrefs preferences;
    public FeatureManager stateManager;
    public String appliedLanguage;
    public String appliedTheme;

    @Override
    public void attachBaseContext(Context newBase) {
        preferences = new ThemePrefs(newBase);
        appliedLanguage = language();
        super.attachBaseContext(LanguageContext.wrap(newBase, appliedLanguage));
    }

    /**
     * The stored language; "systemDefault" is the phone's.
     */
    public String language() {
        String language = preferences.getLanguage("systemDefault");
        return language.equals("systemDefault") ? _App.defaultLanguage : language;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appliedTheme = preferences.getTheme("light");
        ParcelHelper.ThemeApplier.apply(this, preferences);
        stateManager = new FeatureManager();
        super.onCreate(savedInstanceState);
    }

    /**
     * A screen that comes back to the front after the theme or language changed shows the change.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!appliedTheme.equals(preferences.getTheme("light")) || !TextUtils.equals(appliedLanguage, language())) {
            recreate();
        }
    }
}
