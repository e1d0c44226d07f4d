/*
 * Checks a cold start with no stored alarms: the launcher finishes itself and starts MainActivity.
 * That list shows the app title, the first-alarm button, and no alarm list. The activities are
 * built directly instead of through AppDriver, which makes it possible to check the launcher's
 * finishing state and the intent's target.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.splash.activity.LauncherActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTheEmptyAlarmList() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher is already finishing right after setup, so it never stays on screen.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Weather Alarm", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        // With no alarms stored, the setup button shows and the list stays hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonSetupFirstAlarm).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.alarmsContainer).getVisibility());
    }
}
