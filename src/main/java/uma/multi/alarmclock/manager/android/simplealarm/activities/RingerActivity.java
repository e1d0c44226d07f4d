/*
 * Full-screen ringing screen for one alarm, started with an intent from createIntent that carries
 * the alarm id and an optional weather condition id. onCreate loads the alarm from the database
 * and may switch to portrait when the landscape layout does not fit. Otherwise it shows the window
 * over the lock screen, fills the views and binds to the ringer service. Once bound, a one-second
 * poll closes the screen after the service stops ringing. Snooze, turn-off and the pause hand-off
 * each finish the activity and send a matching intent to the service; the leaving, focused,
 * compactLayout and timedOut flags decide whether onPause hands off.
 */
package uma.multi.alarmclock.manager.android.simplealarm.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import uma.multi.alarmclock.manager.android.simplealarm.base.BaseActivity;
import app.alarm.clock.simple.core.lib.binding.ServiceBinder;
import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import alarm.weather.model.WeatherCondition;
import app.alarm.clock.core.android.common.utils.ExactAlarmHelper;
import app.util.ParcelHelper;
import app.alarm.clock.simple.core.lib.util.ScreenInfo;

import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.services._RingerService;
import uma.multi.alarmclock.manager.android.simplealarm.views.FlatButton;
import uma.multi.alarmclock.manager.android.simplealarm.views.SlidingButton;

public class RingerActivity extends BaseActivity
{

    /**
     * Set by loadAlarm from the "alarmId" extra; the view and service methods below read it, so
     * they only run after loadAlarm returned true.
     */
    public Alarm alarm;
    public Resources resources;
    public AlarmDao alarmDao;
    public ScreenInfo screenInfo;
    public ServiceBinder serviceBinder;
    public WeatherCondition weather;
    /**
     * Resolved from the alarm's ringtone URI only to show its title; the activity never plays it.
     */
    public Ringtone ringtone;
    /**
     * Null until the binder callback fires, so checkRunnable is only posted from that callback.
     */
    public _RingerService service;

    /**
     * Runs timeoutRunnable 2 * 60 * 1000 = 120000 ms (two minutes) after populateViews; onDestroy
     * removes it so it cannot fire on a finished activity.
     */
    public final android.os.Handler timeoutHandler = new android.os.Handler();
    public boolean timedOut = false;
    /**
     * Sets timedOut before finish() so the onPause that follows does not hand the ringing off to
     * the service again.
     */
    public final Runnable timeoutRunnable = new Runnable()
    {
        public void run()
        {
            timedOut = true;
            finish();
        }
    };

    /**
     * Set before every deliberate finish() so onPause knows the screen is closing on purpose and
     * skips the hand-off.
     */
    public boolean leaving = false;

    /**
     * Becomes true on the first window focus and never resets; before that, onPause and the poll
     * treat the screen as not yet really shown.
     */
    public boolean focused = false;

    /**
     * True only while a portrait switch is pending because the landscape layout was too tall;
     * onPause then skips the hand-off.
     */
    public boolean compactLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // load shared resources
        resources = getResources();
        screenInfo = new ScreenInfo(this);

        // When the alarm cannot be loaded, no layout is set and the activity finishes at once;
        // loadAlarm has already posted a notification about it.
        if (loadAlarm())
        {
            // Reset on every create, so after the portrait switch recreates the activity the new
            // instance starts uncompacted and measures again.
            compactLayout = false;
            setContentView(R.layout.activity_ringer);

            // When the layout is too tall, this instance stops here with no views filled, no
            // timeout and no service binding.
            if (!applyCompactLayout())
            {
                showOverLockScreen();
                hideSystemUi();
                populateViews();

                // The binder is connected last, after the views are filled, so the callback only
                // starts the poll on a fully set-up screen.
                serviceBinder = new ServiceBinder(this);
                serviceBinder.setCallback(new ServiceBinder.Callback()
                {
                    public void onServiceConnected(_RingerService service)
                    {
                        RingerActivity.this.service = service;
                        // The first check runs one second after binding; checkRunnable then
                        // reschedules itself.
                        checkHandler.postDelayed(checkRunnable, 1000);
                    }
                });

                serviceBinder.connect();
            }
        }
        else
        {
            // leaving is set first so the onPause caused by finish() does not try to hand off a
            // null alarm.
            leaving = true;
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // disconnect from service
        if (serviceBinder != null) serviceBinder.disconnect();

        // remove callbacks
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // checkRunnable may be pending from its own rescheduling, so it is removed here too.
        checkHandler.removeCallbacks(checkRunnable);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only updates what getIntent() returns; the alarm shown is loaded once, in onCreate, and
        // is not reloaded for the new intent.
        setIntent(intent);
    }

    /**
     * Back is ignored, so the screen can only be closed through snooze, turn-off, the timeout or
     * the service poll.
     */
    @Override
    public void onBackPressed() {}

    /**
     * When the user leaves a fully shown screen by other means (home key, another app), the
     * ringing is passed to the service and the activity finishes; deliberate exits set leaving or
     * timedOut and so skip this.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // finish activity and make service take over
        if (focused && !compactLayout && !leaving && !timedOut)
            handOffToService();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Only a gain of focus is recorded; losing focus does not clear the flag.
        if (hasFocus) focused = true;
    }

    public final boolean applyCompactLayout()
    {
        LinearLayout root = findViewById(R.id.ringerActivityLayout);

        // check if layout is too large for the screen and lock compact layout if so
        if (screenInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            // measure(0, 0) passes UNSPECIFIED specs, so the root reports the height it wants
            // rather than the height the screen allows.
            root.measure(0, 0);
            int logicalHeight = ParcelHelper.DensityUtils.pxToDp(root.getMeasuredHeight());

            // Both sides are in dp. Example: a layout measuring 520 dp against 360 dp of available
            // height selects the compact path and requests portrait.
            if (logicalHeight > screenInfo.getAvailableHeight())
            {
                compactLayout = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
        }

        return false;
    }

    public final boolean loadAlarm()
    {
        // fetch alarm
        Intent intent = getIntent();
        alarmDao = new AlarmDao(this);
        // The id defaults to 0 when the extra is absent; a null result from the DAO leads to the
        // failure branch.
        alarm = alarmDao.getAlarmById(intent.getIntExtra("alarmId", 0));

        // check alarm
        if (alarm != null)
        {
            alarm.loadWeatherConditions(this);
            // Weather conditions must be loaded before the lookup; the id defaults to 0, and a
            // null result makes populateViews show the no-adjustment text.
            weather = alarm.findWeatherCondition(intent.getIntExtra("weatherConditionId", 0));

            return true;
        }
        else
        {
            // Uses notification id 0 and tapping it opens the main screen, telling the user the
            // alarm could not be shown.
            ExactAlarmHelper.showNotification(this, 0, System.currentTimeMillis(), MainActivity.newIntent(this),
                    resources.getString(R.string.notificationRingerAlarmCouldNotBeLoadedTitle),
                    resources.getString(R.string.notificationRingerAlarmCouldNotBeLoadedText));

            return false;
        }
    }

    @SuppressLint("WrongConstant")
    public final void populateViews()
    {
        // lock orientation
        lockOrientation();

        // find views
        TextView alarmNameText = findViewById(R.id.ringerAlarmName);
        TextView alarmSoundText = findViewById(R.id.ringerAlarmSound);
        TextView adjustmentTitleText = findViewById(R.id.ringerAdjustmentTitle);
        TextView adjustmentDescriptionText = findViewById(R.id.ringerAdjustmentDescription);
        TextView noAdjustmentText = findViewById(R.id.ringerNoAdjustment);

        FlatButton snoozeButton = findViewById(R.id.ringerSnoozeButton);
        SlidingButton turnOffButton = findViewById(R.id.ringerTurnOffButton);

        // set labels
        alarmNameText.setText(alarm.getLabel());
        // An empty or null label hides the name row instead of leaving a blank line.
        alarmNameText.setVisibility(!TextUtils.isEmpty(alarm.getLabel()) ? View.VISIBLE : View.GONE);

        // set name of the ringtone
        ringtone = RingtoneManager.getRingtone(this, Uri.parse(alarm.getRingtone()));

        // When no ringtone resolves, the sound row keeps whatever visibility the layout gives it.
        if (ringtone != null)
        {
            alarmSoundText.setVisibility(View.VISIBLE);
            alarmSoundText.setText(ringtone.getTitle(this));
        }

        // set weather condition text
        if (weather != null)
        {
            noAdjustmentText.setVisibility(View.GONE);
            adjustmentTitleText.setVisibility(View.VISIBLE);
            adjustmentDescriptionText.setVisibility(View.VISIBLE);

            adjustmentDescriptionText.setText(weather.getDescription(this));
        }
        else
        {
            noAdjustmentText.setVisibility(View.VISIBLE);
            adjustmentTitleText.setVisibility(View.GONE);
            adjustmentDescriptionText.setVisibility(View.GONE);
        }

        // set button events
        if (alarm.isSnoozeEnabled() && (alarm.isContinuous() || preferences.getSnoozeCount(alarm) < alarm.getRepeatCount()))
        {
            // Shown only when snooze is enabled and either the alarm is continuous or it has
            // snoozes left. Example: repeat count 3 and snooze count already 3 hides the button.
            snoozeButton.setVisibility(View.VISIBLE);
            snoozeButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view) { snooze(); }
            });
        }
        else
        {
            snoozeButton.setVisibility(View.GONE);
            snoozeButton.setOnClickListener(null);
        }

        // Turn-off is always wired, so there is always a way to stop the alarm from this screen.
        turnOffButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { turnOff(); }
        });

        // setup activity timeout
        timeoutHandler.postDelayed(timeoutRunnable, 2 * 60 * 1000);
    }

    // keep the orientation the screen currently has
    @SuppressLint("WrongConstant")
    public final void lockOrientation()
    {
        // Locks to the orientation the screen has now, so a rotation while ringing does not
        // recreate the activity and rebind.
        setRequestedOrientation(screenInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // hide the status bar
    public final void hideSystemUi()
    {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public final void showOverLockScreen()
    {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // From API 27 the activity-level calls are used as well as the window flags above, which
        // cover older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
        {
            RingerActivity.this.setTurnScreenOn(true);
            RingerActivity.this.setShowWhenLocked(true);
        }
    }

    public final void handOffToService()
    {
        // The flag must be set before finish() so onPause skips the hand-off; the service intent
        // is started after finishing.
        leaving = true;
        finish();

        // Asks the service to keep ringing for the alarm now that the screen is gone.
        Intent intent = _RingerService.createRingIntent(this, alarm, false);
        startService(intent);
    }

    public final void snooze()
    {
        leaving = true;
        finish();

        Intent intent = _RingerService.createSnoozeIntent(this, alarm, true);
        startService(intent);
    }

    public final void turnOff()
    {
        leaving = true;
        finish();

        Intent intent = _RingerService.createTurnOffIntent(this, alarm, true);
        startService(intent);
    }

    public final android.os.Handler checkHandler = new android.os.Handler();
    /**
     * Polls once a second while the binder is connected; if it is found disconnected, the poll
     * stops and is not rescheduled.
     */
    public final Runnable checkRunnable = new Runnable()
    {
        public void run()
        {
            if (serviceBinder.isConnected())
            {
                // Closes the screen once it has been shown and the service reports it is no longer
                // ringing, such as after the alarm was stopped elsewhere.
                if (focused && !service.isRinging())
                {
                    leaving = true;
                    finish();
                }
                else
                {
                    checkHandler.postDelayed(checkRunnable, 1000);
                }
            }
        }
    };

    @SuppressLint("WrongConstant")
    public static Intent createIntent(Context context, Alarm alarm, WeatherCondition weather)
    {
        Intent intent = new Intent(context, RingerActivity.class);

        intent.putExtra("alarmId", alarm.getAlarmId());
        // Without a weather condition, the extra is stored as a null Integer; loadAlarm reads it
        // with a default of 0.
        intent.putExtra("weatherConditionId", weather != null ? Integer.valueOf(weather.getId()) : null);
        // NEW_TASK allows starting from a non-activity context such as a service; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the ringer out of the back stack and the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        return intent;
    }
}
