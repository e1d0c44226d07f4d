package uma.multi.alarmclock.manager.android.simplealarm.base;

import android.content.Context;
import android.os.Bundle;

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

    @Override
    public void attachBaseContext(Context newBase) {
        preferences = new ThemePrefs(newBase);
        String language = preferences.getLanguage("systemDefault");
        super.attachBaseContext(LanguageContext.wrap(newBase, language.equals("systemDefault") ? _App.defaultLanguage : language));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ParcelHelper.ThemeApplier.apply(this, preferences);
        stateManager = new FeatureManager();
        super.onCreate(savedInstanceState);
    }
}
