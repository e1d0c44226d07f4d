/*
 * Robolectric tests that follow an alarm from the main screen through the ringer service and its
 * full-screen activity to snooze, turn-off and the screen closing. Each test starts the main
 * activity through AppDriver, adds an alarm, makes the service ring, then acts on the ringer
 * screen. Commands the screen sends back are taken from the app's recorded started-service intents
 * by command() and handed to the service by deliver(), because the shadowed context only records
 * startService calls. Results are read back through the alarm DAO, the snooze counts in
 * ThemePrefs, the shadow alarm manager and the views' own fields.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import app.util.ThemePrefs;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.RingerActivity;
import uma.multi.alarmclock.manager.android.simplealarm.services._RingerService;
import uma.multi.alarmclock.manager.android.simplealarm.views.FlatButton;
import uma.multi.alarmclock.manager.android.simplealarm.views.SlidingButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    /**
     * The ringing sound is played from this URI, so the shadow media player needs media info
     * registered for exactly this data source before any test rings.
     */
    public static final String SOUND = "content://settings/system/alarm_alert";

    @Before
    public void sound() {
        // MediaInfo(3000, 0) gives the sound a 3000 ms duration and no preparation delay, so the
        // player is ready as soon as it is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppDriver.app(), Uri.parse(SOUND)), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Calls onStartCommand directly with flags 0 and start id 2, standing in for the delivery the
     * system would make; any intent can be passed, including one the test builds itself.
     */
    public static void deliver(_RingerService ringer, Intent intent) {
        ringer.onStartCommand(intent, 0, 2);
    }

    /**
     * The next service command the app sent; binding to the service is passed over.
     */
    public static Intent command() {
        Intent intent;
        // Each call consumes entries from the recorded queue, so intents skipped here are gone for
        // later calls; null comes back once the queue is empty.
        do {
            intent = shadowOf(AppDriver.app()).getNextStartedService();
        } while (intent != null && !intent.hasExtra("action"));
        return intent;
    }

    @Test
    public void alarmRingsWithSoundVibrationAndScreenThenSnoozes() {
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(60), Calendar.MONDAY);
        Alarm alarm = new AlarmDao(main).getAllAlarms().get(0);

        _RingerService ringer = AppDriver.ring();
        assertTrue(ringer.isRinging());
        assertNotNull(shadowOf(ringer).getLastForegroundNotification());
        // The player starts quiet and fades up: 0.2 at the start, then 0.3 more for each 30 s,
        // giving 0.5 after 30 s and 0.8 after 60 s.
        assertTrue(ringer.player.playing);
        assertEquals(0.2f, ringer.player.currentVolume, 0.001f);
        // Pushing startedAt back 30000 ms and running one fade step by hand stands in for 30 s of
        // real time, so the step must take its volume from the elapsed time rather than from how
        // often it ran.
        ringer.player.startedAt -= 30000;
        ringer.player.fadeStep.run();
        assertEquals(0.5f, ringer.player.currentVolume, 0.01f);
        ringer.player.startedAt -= 30000;
        ringer.player.fadeStep.run();
        assertEquals(0.8f, ringer.player.currentVolume, 0.001f);

        RingerActivity activity = AppDriver.screen(ringer).get();
        activity.onWindowFocusChanged(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ringerNoAdjustment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ringerAdjustmentDescription).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ringerSnoozeButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ringerTurnOffButton).getVisibility());
        assertTrue(activity.serviceBinder.isConnected());

        // Gestures that the parent takes over, as a scroll does, leave the buttons as they were.
        FlatButton snooze = activity.findViewById(R.id.ringerSnoozeButton);
        snooze.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        snooze.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        SlidingButton turnOff = activity.findViewById(R.id.ringerTurnOffButton);
        // The touch starts at half the width, where the thumb rests, and drags 100 px right before
        // the parent cancels it.
        turnOff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, turnOff.width / 2, 10, 0));
        turnOff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, turnOff.width / 2 + 100, 10, 0));
        turnOff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, turnOff.width / 2 + 100, 10, 0));
        // Idling one second lets any animation that returns the buttons to rest finish before the
        // checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, snooze.fillAlpha);
        // A cancelled drag must put the thumb back at width / 2 and must not count as a turn-off,
        // so the screen is still open.
        assertEquals(turnOff.width / 2, turnOff.thumbX, 0.001f);
        assertFalse(activity.isFinishing());

        snooze.performClick();
        assertTrue(activity.isFinishing());
        // Snooze finishes the screen and sends a command; the service acts on it only once it is
        // delivered here.
        deliver(ringer, command());
        assertFalse(ringer.isRinging());
        assertEquals(1, new ThemePrefs(main).getSnoozeCount(alarm));
        Alarm snoozed = new AlarmDao(main).getAlarmById(alarm.getAlarmId());
        assertEquals("snooze", Alarm.getActionExtra(snoozed.getAlarmIntent()));
        // Snooze moves the alarm 5 minutes ahead; the 5000 ms tolerance absorbs the time the test
        // itself takes.
        long expected = System.currentTimeMillis() + 5 * 60000;
        assertEquals(expected, AppDriver.alarms().peekNextScheduledAlarm().getTriggerAtMs(), 5000);
    }

    @Test
    public void turnOffSchedulesTheNextOccurrenceOrDisables() {
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(60), Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY);
        Alarm alarm = new AlarmDao(main).getAllAlarms().get(0);
        long first = alarm.getNextAlarmTime().getTimeInMillis();
        // A snooze count of 2 is stored first so the test can see turning off reset it to 0.
        new ThemePrefs(main).setSnoozeCount(alarm, 2);

        _RingerService ringer = AppDriver.ring();
        RingerActivity activity = AppDriver.screen(ringer).get();
        activity.findViewById(R.id.ringerTurnOffButton).performClick();
        deliver(ringer, command());
        assertFalse(ringer.isRinging());
        assertEquals(0, new ThemePrefs(main).getSnoozeCount(alarm));
        // The next occurrence is the one after the occurrence that rang.
        Alarm next = new AlarmDao(main).getAlarmById(alarm.getAlarmId());
        assertTrue(next.isEnabled());
        // With all seven days selected, the occurrence after the one that rang is one day later:
        // first + 86,400,000 ms, within a minute.
        assertEquals(first + 24 * 3600000L, next.getNextAlarmTime().getTimeInMillis(), 60000);

        AppDriver.addAlarm(main, AppDriver.inMinutes(30));
        // The alarm added second is expected at index 1 of getAllAlarms().
        Alarm oneShot = new AlarmDao(main).getAllAlarms().get(1);
        ringer = AppDriver.ring();
        // A turn-off intent built directly for an alarm with no days makes the service disable
        // that alarm.
        deliver(ringer, _RingerService.createTurnOffIntent(main, oneShot, true));
        assertFalse(new AlarmDao(main).getAlarmById(oneShot.getAlarmId()).isEnabled());
    }

    @Test
    public void screenClosesWhenTheServiceStopsOrAfterTwoMinutes() {
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(60));
        _RingerService ringer = AppDriver.ring();
        RingerActivity activity = AppDriver.screen(ringer).get();
        activity.onWindowFocusChanged(true);
        // Stopping the service's ringing must close the open screen once the main looper has run.
        ringer.stopRinging();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());

        // A second screen is built with no service behind it, so only its two-minute timeout can
        // close it.
        activity = Robolectric.buildActivity(RingerActivity.class, RingerActivity.createIntent(main, ringer.alarm, null)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(activity.isFinishing());
        assertTrue(activity.timedOut);
    }

    @Test
    public void leavingTheScreenHandsTheRingingBackToTheService() {
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(60));
        _RingerService ringer = AppDriver.ring();
        ActivityController<RingerActivity> controller = AppDriver.screen(ringer);
        controller.get().onWindowFocusChanged(true);
        // Pausing the screen finishes it and sends a "ring" command, so delivering that command
        // keeps the service ringing.
        controller.pause();
        assertTrue(controller.get().isFinishing());
        Intent handOff = command();
        assertEquals("ring", handOff.getStringExtra("action"));
        deliver(ringer, handOff);
        assertTrue(ringer.isRinging());
    }

    @Test
    public void missingAlarmShowsANotificationAndCloses() {
        AppDriver.startMain();
        Alarm gone = new Alarm();
        // Id 99 is never stored, so the screen cannot load the alarm; it closes at once and posts
        // a notification whose title says the alarm could not be loaded.
        gone.setAlarmId(99);
        RingerActivity activity = Robolectric.buildActivity(RingerActivity.class, RingerActivity.createIntent(AppDriver.app(), gone, null)).setup().get();
        assertTrue(activity.isFinishing());
        Notification shown = shadowOf(AppDriver.app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(AppDriver.app().getString(R.string.notificationRingerAlarmCouldNotBeLoadedTitle), shadowOf(shown).getContentTitle().toString());
    }

    @Test
    public void snoozeIsOfferedWhileSnoozesRemain() {
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(60));
        Alarm alarm = new AlarmDao(main).getAllAlarms().get(0);
        // A new alarm allows 3 snoozes; storing a count of 3 leaves none, so the snooze button is
        // hidden.
        assertEquals(3, alarm.getRepeatCount());
        new ThemePrefs(main).setSnoozeCount(alarm, 3);
        _RingerService ringer = AppDriver.ring();
        assertEquals(View.GONE, AppDriver.screen(ringer).get().findViewById(R.id.ringerSnoozeButton).getVisibility());
    }
}
