package uma.multi.alarmclock.manager.android.simplealarm.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import alarm.weather.model.TimeProvider;
import alarm.weather.model.WeatherCondition;
import alarm.weather.model.WeatherProvider;
import app.alarm.clock.core.android.common.scheduling.AlarmScheduler;
import uma.multi.alarmclock.manager.android.simplealarm.services._RingerService;

/**
 * Receives Alarm.createAlarmIntent's broadcasts. An earlier condition rings the alarm only when
 * it is fulfilled, else the alarm is scheduled on. At the alarm's time a fulfilled cancel
 * condition skips the ring, and a fulfilled later condition moves it later. The weather checks
 * run off the main thread.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            public void run() {
                try {
                    handle(context, intent);
                } finally {
                    result.finish();
                }
            }
        }).start();
    }

    public void handle(Context context, Intent intent) {
        Alarm alarm = new AlarmDao(context).getAlarmById(Alarm.getAlarmIdExtra(intent));
        if (alarm == null || !alarm.isEnabled()) return;
        alarm.loadWeatherConditions(context);
        AlarmScheduler scheduler = new AlarmScheduler(context, alarm);
        String action = Alarm.getActionExtra(intent);

        if (action.equals("upcoming")) {
            ArrayList<Alarm> alarms = new ArrayList<>();
            alarms.add(alarm);
            AlarmScheduler.refreshNotifications(context, alarms);
            return;
        }

        if (action.equals("earlierWeatherCondition")) {
            WeatherCondition wc = alarm.findWeatherCondition(Alarm.getWeatherConditionIdExtra(intent));
            if (wc == null || !wc.isFulfilled(Calendar.getInstance(), new WeatherProvider(context),
                    new TimeProvider(context))) {
                // This condition has been judged: the next trigger is looked for past it. The
                // change stays in memory; the stored condition keeps its state.
                if (wc != null) wc.setEnabled(false);
                scheduler.schedule(null);
                return;
            }
        } else if (action.equals("alarm")) {
            if (alarm.hasCancelCondition() && alarm.findFulfilledCondition(context) != null) {
                scheduler.scheduleNextOccurrence();
                return;
            }
            if (alarm.hasPendingLaterCondition()) {
                HashMap<String, Object> later = alarm.getLatestFulfilledLaterInfo(context);
                Calendar time = (Calendar) later.get("latestFulfilledLaterWeatherConditionCalendar");
                if (time != null) {
                    scheduler.setExact(time, Alarm.createAlarmIntent(context, "laterWeatherCondition", alarm,
                            (WeatherCondition) later.get("latestFulfilledLaterWeatherCondition")));
                    scheduler.store();
                    return;
                }
            }
        }

        // The ring: the intent that fired is the alarm's, so the service shows its condition.
        alarm.setAlarmIntent(intent);
        scheduler.store();
        ContextCompat.startForegroundService(context, _RingerService.createRingIntent(context, alarm, true));
    }
}
