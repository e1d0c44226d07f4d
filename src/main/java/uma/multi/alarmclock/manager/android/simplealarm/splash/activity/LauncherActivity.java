package uma.multi.alarmclock.manager.android.simplealarm.splash.activity;

import android.app.Activity;
import android.os.Bundle;

import app.ads.config.AdConfig;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;

/**
 * The launcher: sets the ad settings the other screens read, then opens the alarm list.
 */
public class LauncherActivity extends Activity {
    public static AdConfig adConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adConfig = new AdConfig();
        startActivity(MainActivity.newIntent(this));
        finish();
    }
}
