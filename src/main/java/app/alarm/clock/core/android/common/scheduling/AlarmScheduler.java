package app.alarm.clock.core.android.common.scheduling;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import alarm.weather.model.WeatherCondition;
import app.alarm.clock.core.android.common.utils.ExactAlarmHelper;
import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;

/**
 * Schedules one alarm with AlarmManager: the ring at Alarm.getTriggerInfo's time and, for an alarm
 * with enabled weather conditions, the weather update ahead of it. The intents and times are
 * stored back through AlarmDao.
 */
public class AlarmScheduler {
    /**
     * How long before the first trigger the weather update runs.
     */
    public static final int WEATHER_UPDATE_MINUTES_AHEAD = 15;
    /**
     * Added to an alarm's id for the request code of its upcoming-alarm notification.
     */
    public static final int UPCOMING_REQUEST_OFFSET = 1000000;

    public final Context context;
    public final Alarm alarm;
    public final AlarmManager alarmManager;

    public AlarmScheduler(Context context, Alarm alarm) {
        this.context = context;
        this.alarm = alarm;
        this.alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * base is the time the next trigger must follow; null means now.
     */
    public boolean schedule(Calendar base) {
        HashMap<String, Object> info = alarm.getTriggerInfo(base);
        Calendar trigger = (Calendar) info.get("triggerCalendar");
        if (trigger.before(Calendar.getInstance())) {
            return false;
        }

        Intent alarmIntent = Alarm.createAlarmIntent(context, (String) info.get("triggerType"), alarm,
                (WeatherCondition) info.get("triggerWeatherCondition"));
        setExact(trigger, alarmIntent);

        if (alarm.countActiveConditions() > 0) {
            Calendar update = (Calendar) trigger.clone();
            update.add(Calendar.MINUTE, -WEATHER_UPDATE_MINUTES_AHEAD);
            if (update.before(Calendar.getInstance())) update = Calendar.getInstance();
            Intent weatherIntent = Alarm.createWeatherIntent(context, "update", alarm);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, update.getTimeInMillis(), weatherPendingIntent(weatherIntent));
            alarm.setWeatherIntent(weatherIntent);
            alarm.setWeatherUpdateTime(update);
        } else {
            alarm.setWeatherIntent(null);
            alarm.setWeatherUpdateTime(null);
        }

        scheduleUpcomingNotification(trigger);
        store();
        return true;
    }

    /**
     * The upcoming-alarm notification shows the set number of minutes before the ring: later
     * through AlarmReceiver, or now when the ring is already that close.
     */
    public void scheduleUpcomingNotification(Calendar trigger) {
        int minutes = upcomingMinutes(context);
        if (minutes <= 0) return;
        Calendar upcoming = (Calendar) trigger.clone();
        upcoming.add(Calendar.MINUTE, -minutes);
        if (upcoming.after(Calendar.getInstance())) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, upcoming.getTimeInMillis(),
                    upcomingPendingIntent(Alarm.createAlarmIntent(context, "upcoming", alarm, null)));
        } else {
            ArrayList<Alarm> alarms = new ArrayList<>();
            alarms.add(alarm);
            refreshNotifications(context, alarms);
        }
    }

    public static int upcomingMinutes(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.prefKeySettingsPreferencesUpcomingAlarmsNotificationMinutes),
                context.getString(R.string.prefUpcomingAlarmsNotificationMinutesDefaultValue)));
    }

    public final PendingIntent upcomingPendingIntent(Intent intent) {
        return PendingIntent.getBroadcast(context, UPCOMING_REQUEST_OFFSET + alarm.getAlarmId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Rings the alarm at the given time with the given intent, which is stored as the alarm's.
     */
    public void setExact(Calendar time, Intent alarmIntent) {
        PendingIntent pendingIntent = alarmPendingIntent(alarmIntent);
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.prefKeySettingsPreferencesShowSystemAlarmIcon), false)) {
            PendingIntent show = PendingIntent.getActivity(context, alarm.getAlarmId(), MainActivity.newIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time.getTimeInMillis(), show), pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        }
        alarm.setAlarmIntent(alarmIntent);
        alarm.setNextAlarmTime(time);
    }

    public void store() {
        AlarmDao dao = new AlarmDao(context);
        dao.setEnabled(false);
        dao.updateAlarm(alarm);
    }

    public final PendingIntent alarmPendingIntent(Intent intent) {
        return PendingIntent.getBroadcast(context, alarm.getAlarmId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public final PendingIntent weatherPendingIntent(Intent intent) {
        return PendingIntent.getBroadcast(context, -alarm.getAlarmId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * True while the alarm's ring lies ahead and its broadcast is pending.
     */
    public boolean isScheduled() {
        return alarm.getAlarmIntent() != null && alarm.getNextAlarmTime() != null
                && alarm.getNextAlarmTime().after(Calendar.getInstance())
                && PendingIntent.getBroadcast(context, alarm.getAlarmId(), alarm.getAlarmIntent(),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    public void cancel() {
        Intent alarmIntent = alarm.getAlarmIntent() != null ? alarm.getAlarmIntent() : Alarm.createAlarmIntent(context, "alarm", alarm, null);
        PendingIntent pendingIntent = alarmPendingIntent(alarmIntent);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        Intent weatherIntent = alarm.getWeatherIntent() != null ? alarm.getWeatherIntent() : Alarm.createWeatherIntent(context, "update", alarm);
        pendingIntent = weatherPendingIntent(weatherIntent);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        pendingIntent = upcomingPendingIntent(Alarm.createAlarmIntent(context, "upcoming", alarm, null));
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        context.getApplicationContext().getSystemService(NotificationManager.class).cancel(alarm.getAlarmId());
    }

    /**
     * After a ring or a cancel: a repeating alarm is scheduled for its next occurrence after this
     * one, a one-shot alarm is disabled.
     */
    public void scheduleNextOccurrence() {
        cancel();
        if (alarm.isRepeating()) {
            // The next occurrence follows the one that rang; an alarm rung early by a weather
            // condition has its own time of that occurrence still ahead.
            Calendar base = Calendar.getInstance();
            if (alarm.getNextAlarmTime() != null && alarm.getNextAlarmTime().after(base)) base = alarm.getNextAlarmTime();
            Calendar own = alarm.computeNextTrigger(null);
            if ("earlierWeatherCondition".equals(Alarm.getActionExtra(alarm.getAlarmIntent())) && own.after(base)) {
                base = own;
            }
            alarm.loadWeatherConditions(context);
            if (schedule(base)) return;
        }
        alarm.disable(true);
        store();
    }

    public static void rescheduleAll(Context context, ArrayList<Alarm> alarms) {
        for (Alarm alarm : alarms) {
            if (alarm.isEnabled() && !alarm.isExpired()) {
                AlarmScheduler scheduler = new AlarmScheduler(context, alarm);
                // A snooze or a later ring already scheduled stays as it is.
                String action = Alarm.getActionExtra(alarm.getAlarmIntent());
                if (scheduler.isScheduled() && (action.equals("snooze") || action.equals("laterWeatherCondition"))) continue;
                scheduler.cancel();
                scheduler.schedule(null);
            }
        }
    }

    /**
     * Posts the upcoming-alarm notification of each enabled alarm that rings within the set
     * number of minutes, and removes the others'.
     */
    public static void refreshNotifications(Context context, ArrayList<Alarm> alarms) {
        NotificationManager manager = context.getApplicationContext().getSystemService(NotificationManager.class);
        int minutes = upcomingMinutes(context);
        for (Alarm alarm : alarms) {
            Calendar next = alarm.getNextAlarmTime();
            long left = next == null ? -1 : next.getTimeInMillis() - System.currentTimeMillis();
            if (alarm.isEnabled() && left >= 0 && left <= minutes * 60000L) {
                manager.notify(alarm.getAlarmId(), ExactAlarmHelper.buildNotification(context,
                        ExactAlarmHelper.CHANNEL_UPCOMING, next.getTimeInMillis(), MainActivity.newIntent(context),
                        context.getString(R.string.notificationUpcomingAlarmTitle),
                        context.getString(R.string.formatNotificationUpcomingAlarmText, alarm.getFormattedTime(context),
                                alarm.getLabel() == null ? "" : alarm.getLabel())));
            } else {
                manager.cancel(alarm.getAlarmId());
            }
        }
    }
}
