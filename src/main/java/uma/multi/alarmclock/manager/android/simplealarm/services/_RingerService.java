/*
 * Foreground service that rings one alarm at a time, driven by intents from createIntent carrying
 * an action, an alarm id and a flag. "ring" loads the alarm, starts the sound, the vibration and
 * the foreground notification, and may open RingerActivity. "snooze" and "turnOff" stop the
 * ringing, update the snooze count, schedule the next trigger and stop the service. The alarm,
 * ringing, player and vibrator fields are shared by startRinging and stopRinging, and onDestroy
 * runs stopRinging so nothing keeps sounding. A bound client reaches the service itself through
 * LocalBinder.
 */
package uma.multi.alarmclock.manager.android.simplealarm.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;

import java.util.Calendar;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import alarm.weather.model.WeatherCondition;
import app.alarm.clock.core.android.common.scheduling.AlarmScheduler;
import app.alarm.clock.core.android.common.utils.ExactAlarmHelper;
import app.service.BaseThemedService;
import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.RingerActivity;
import uma.multi.alarmclock.manager.android.simplealarm.helpers.SoundPreviewPlayer;
import uma.multi.alarmclock.manager.android.simplealarm.preferences.VibrationPreference;

/**
 * Rings an alarm in the foreground: its sound looping with the volume rising from its low to its
 * high value, its vibration pattern, and RingerActivity. Snooze and turn off end the ringing.
 */
public class _RingerService extends BaseThemedService {
    /**
     * The id given to startForeground; stopForeground(true) removes this notification again.
     */
    public static final int NOTIFICATION_ID = Integer.MAX_VALUE;

    public class LocalBinder extends Binder {
        public _RingerService getService() {
            return _RingerService.this;
        }
    }

    public final IBinder binder = new LocalBinder();
    public Alarm alarm;
    public SoundPreviewPlayer player;
    public Vibrator vibrator;
    public boolean ringing = false;

    public static Intent createRingIntent(Context context, Alarm alarm, boolean openScreen) {
        return createIntent(context, "ring", alarm, openScreen);
    }

    public static Intent createSnoozeIntent(Context context, Alarm alarm, boolean fromScreen) {
        return createIntent(context, "snooze", alarm, fromScreen);
    }

    public static Intent createTurnOffIntent(Context context, Alarm alarm, boolean fromScreen) {
        return createIntent(context, "turnOff", alarm, fromScreen);
    }

    /**
     * For "ring" the flag means open the ringing screen; onStartCommand reads it only for that
     * action.
     */
    public static Intent createIntent(Context context, String action, Alarm alarm, boolean flag) {
        Intent intent = new Intent(context, _RingerService.class);
        intent.putExtra("action", action);
        intent.putExtra("alarmId", alarm.getAlarmId());
        intent.putExtra("flag", flag);
        return intent;
    }

    public boolean isRinging() {
        return ringing;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY on every path means the system does not recreate the service after
        // killing it unless new starts are pending.
        if (intent == null) return Service.START_NOT_STICKY;
        Alarm loaded = new AlarmDao(this).getAlarmById(intent.getIntExtra("alarmId", 0));
        if (loaded == null) {
            ExactAlarmHelper.showNotification(this, 0, System.currentTimeMillis(), MainActivity.newIntent(this),
                    getString(R.string.notificationRingerAlarmCouldNotBeLoadedTitle),
                    getString(R.string.notificationRingerAlarmCouldNotBeLoadedText));
            // An alarm that cannot be loaded leaves any current ringing alone, and the service
            // stops only if it is idle.
            if (!ringing) stopSelf();
            return Service.START_NOT_STICKY;
        }
        loaded.loadWeatherConditions(this);

        String action = intent.getStringExtra("action");
        if ("ring".equals(action)) {
            // A screen handing the ringing back finds this alarm still ringing.
            if (!ringing || alarm.getAlarmId() != loaded.getAlarmId()) {
                // A different alarm replaces the ringing one: its sound and vibration stop before
                // the new alarm is taken.
                stopRinging();
                alarm = loaded;
                startRinging();
            }
            // The screen opens whenever the flag is set, even if this alarm was already ringing.
            if (intent.getBooleanExtra("flag", false)) {
                startActivity(RingerActivity.createIntent(this, alarm, triggerCondition()));
            }
        } else if ("snooze".equals(action)) {
            stopRinging();
            // The count rises by one with each snooze and goes back to 0 on turn off.
            prefs.setSnoozeCount(loaded, prefs.getSnoozeCount(loaded) + 1);
            Calendar time = Calendar.getInstance();
            // Snoozing for 10 minutes at 07:00 sets the alarm's "snooze" broadcast for 07:10.
            time.add(Calendar.MINUTE, loaded.getSnoozeMinutes());
            AlarmScheduler scheduler = new AlarmScheduler(this, loaded);
            scheduler.setExact(time, Alarm.createAlarmIntent(this, "snooze", loaded, null));
            scheduler.store();
            // Snooze and turn off act on the alarm named by the intent, not on the alarm field.
            stopSelf();
        } else if ("turnOff".equals(action)) {
            stopRinging();
            prefs.setSnoozeCount(loaded, 0);
            new AlarmScheduler(this, loaded).scheduleNextOccurrence();
            stopSelf();
        }
        return Service.START_NOT_STICKY;
    }

    public final WeatherCondition triggerCondition() {
        // The condition id comes from the stored alarm intent, which AlarmReceiver sets to the
        // intent that fired.
        return alarm.findWeatherCondition(Alarm.getWeatherConditionIdExtra(alarm.getAlarmIntent()));
    }

    public final void startRinging() {
        ringing = true;
        // The notification title is the label, or a default text when the label is null or empty;
        // tapping it opens RingerActivity.
        startForeground(NOTIFICATION_ID, ExactAlarmHelper.buildNotification(this, ExactAlarmHelper.CHANNEL_RINGER,
                System.currentTimeMillis(), RingerActivity.createIntent(this, alarm, triggerCondition()),
                alarm.getLabel() == null || alarm.getLabel().isEmpty() ? getString(R.string.notificationRingerTitle) : alarm.getLabel(),
                alarm.getFormattedTime(this)));

        // A null ringtone or the "none" value plays no sound, but vibration can still run.
        if (alarm.getRingtone() != null && !alarm.getRingtone().equals(getString(R.string.ringtonePrefNoneValue))) {
            player = new SoundPreviewPlayer(this);
            player.setSound(alarm.getRingtone());
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setLegacyStreamType(AudioManager.STREAM_ALARM)
                    .build());
            player.setLooping(true);
            // Volumes are stored as 0 to 100, so a low of 20 and a high of 80 start at 0.2 and
            // rise to 0.8 over the fade.
            player.setFadeInStart(alarm.getVolumeLow() / 100f);
            player.setVolume(alarm.getVolumeHigh() / 100f);
            player.setFadeIn(true);
            player.prepare();
            player.play();
        }

        long[] pattern = VibrationPreference.patternOf(alarm.getVibration());
        if (pattern != null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Repeat index 0 loops the whole pattern until cancel is called in stopRinging.
            vibrator.vibrate(pattern, 0);
        }
    }

    public final void stopRinging() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        // The check keeps stopRinging on an idle service to clearing the player and vibrator only.
        if (ringing) {
            ringing = false;
            stopForeground(true);
        }
    }

    @Override
    public void onDestroy() {
        stopRinging();
        super.onDestroy();
    }
}
