/*
 * Robolectric tests of the alarm rules in the model and of AlarmDao storage, built on small alarms
 * from alarmAt and weather conditions from earlier. They check next-trigger computation for
 * repeating and one-shot alarms, the choice of trigger when earlier weather conditions exist,
 * expiry, a full column round trip through AlarmDao, and the list's clean-up on start. Times are
 * compared at whole-minute precision through minute(), so that seconds elapsed during a test do
 * not matter.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import alarm.weather.model.WeatherCondition;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    /**
     * Calendar months are zero-based, hence the +1 for the alarm's month. DAY_OF_WEEK runs from 1
     * for Sunday to 7 for Saturday. Without repeatOnThatDay no day is set, so the alarm fires only
     * once, on that date.
     */
    public static Alarm alarmAt(Calendar at, boolean repeatOnThatDay) {
        Alarm alarm = new Alarm();
        alarm.setHour(at.get(Calendar.HOUR_OF_DAY));
        alarm.setMinute(at.get(Calendar.MINUTE));
        alarm.setYear(at.get(Calendar.YEAR));
        alarm.setMonth(at.get(Calendar.MONTH) + 1);
        alarm.setDay(at.get(Calendar.DAY_OF_MONTH));
        alarm.setRepeatMode("3_times");
        alarm.setSnoozeDuration("5_minutes");
        if (repeatOnThatDay) {
            int day = at.get(Calendar.DAY_OF_WEEK);
            alarm.setSunday(day == 1); alarm.setMonday(day == 2); alarm.setTuesday(day == 3);
            alarm.setWednesday(day == 4); alarm.setThursday(day == 5); alarm.setFriday(day == 6); alarm.setSaturday(day == 7);
        }
        return alarm;
    }

    /**
     * Whole minutes since the epoch; for example, 125000 ms gives 2, so two instants within the
     * same minute compare equal.
     */
    public static long minute(Calendar c) {
        return c.getTimeInMillis() / 60000;
    }

    /**
     * The id equals the amount, which keeps conditions distinct. The tests below show the amount
     * counts in minutes unless the length is changed to "hour".
     */
    public static WeatherCondition earlier(int minutes) {
        WeatherCondition wc = new WeatherCondition();
        wc.setId(minutes);
        wc.setTimeAdjustmentAmount(minutes);
        return wc;
    }

    @Test
    public void nextTriggerOfRepeatingAndOneShotAlarms() {
        Calendar later = AppDriver.inMinutes(90);
        // A repeating alarm 90 minutes ahead triggers at exactly that minute.
        assertEquals(minute(later), minute(alarmAt(later, true).computeNextTrigger(null)));

        Calendar passed = AppDriver.inMinutes(-90);
        Calendar nextWeek = (Calendar) passed.clone();
        nextWeek.add(Calendar.DATE, 7);
        // A repeating alarm whose time passed 90 minutes ago moves to the same weekday next week.
        assertEquals(minute(nextWeek), minute(alarmAt(passed, true).computeNextTrigger(null)));

        Calendar afterNextWeek = AppDriver.inMinutes(60 * 24 * 8);
        // With a non-null argument 8 days out, the result lands on that argument's minute instead
        // of the alarm's next weekly time.
        assertEquals(minute(afterNextWeek), minute(alarmAt(later, true).computeNextTrigger(afterNextWeek)));
        // A one-shot alarm keeps its passed time and is not moved forward.
        assertEquals(minute(passed), minute(alarmAt(passed, false).computeNextTrigger(null)));
    }

    @Test
    public void triggerInfoRingsAtTheEarliestEnabledEarlierConditionStillAhead() {
        Alarm alarm = alarmAt(AppDriver.inMinutes(120), true);
        // With no weather conditions, the trigger is the plain alarm.
        HashMap<String, Object> info = alarm.getTriggerInfo(null);
        assertEquals("alarm", info.get("triggerType"));

        // Of the candidates, the disabled one and the cancelling one are skipped, and 150 minutes
        // before an alarm that is 120 minutes ahead would already be past. That leaves thirty,
        // which rings at 120 - 30 = 90 minutes from now.
        WeatherCondition disabled = earlier(90);
        disabled.setEnabled(false);
        WeatherCondition cancel = earlier(100);
        cancel.setCancel(true);
        WeatherCondition tooEarly = earlier(150);
        WeatherCondition thirty = earlier(30);
        alarm.getWeatherConditions().addAll(Arrays.asList(thirty, disabled, cancel, tooEarly));
        info = alarm.getTriggerInfo(null);
        assertEquals("earlierWeatherCondition", info.get("triggerType"));
        assertEquals(thirty, info.get("triggerWeatherCondition"));
        assertEquals(minute(AppDriver.inMinutes(90)), minute((Calendar) info.get("triggerCalendar")));

        // One hour earlier than 120 minutes ahead gives 60 minutes from now.
        thirty.setTimeAdjustmentAmount(1);
        thirty.setTimeAdjustmentLength("hour");
        assertEquals(minute(AppDriver.inMinutes(60)), minute((Calendar) alarm.getTriggerInfo(null).get("triggerCalendar")));
    }

    @Test
    public void onlyPassedOneShotAlarmsExpire() {
        // Only a passed one-shot alarm expires; a repeating alarm past its time does not.
        assertTrue(alarmAt(AppDriver.inMinutes(-1), false).isExpired());
        assertFalse(alarmAt(AppDriver.inMinutes(1), false).isExpired());
        assertFalse(alarmAt(AppDriver.inMinutes(-60), true).isExpired());
    }

    @Test
    public void alarmDaoKeepsEveryColumn() {
        // Seconds and milliseconds are zeroed so that the times set below can equal the loaded
        // ones under equals.
        Calendar whole = Calendar.getInstance();
        whole.set(Calendar.SECOND, 0);
        whole.set(Calendar.MILLISECOND, 0);
        Alarm alarm = alarmAt(AppDriver.inMinutes(30), true);
        alarm.setLabel("Work");
        alarm.setRingtone("content://settings/system/alarm_alert");
        alarm.setVibration("short");
        alarm.setSnoozeEnabled(true);
        alarm.setVolumeLow(10);
        alarm.setVolumeHigh(90);
        alarm.setRepeatMode("continuously");
        alarm.setSnoozeDuration("10_minutes");
        alarm.enable();
        AlarmDao dao = new AlarmDao(AppDriver.app());
        dao.insertAlarm(alarm);
        // The alarm intent embeds the weather condition id 20, which is read back from the loaded
        // alarm.
        alarm.setAlarmIntent(Alarm.createAlarmIntent(AppDriver.app(), "alarm", alarm, earlier(20)));
        alarm.setWeatherIntent(Alarm.createWeatherIntent(AppDriver.app(), "update", alarm));
        alarm.setNextAlarmTime((Calendar) whole.clone());
        alarm.setWeatherUpdateTime((Calendar) whole.clone());
        alarm.setCreatedDate((Calendar) whole.clone());
        alarm.setModifiedDate((Calendar) whole.clone());
        dao.setEnabled(false);
        dao.updateAlarm(alarm);

        Alarm loaded = dao.getAlarmById(alarm.getAlarmId());
        // equals covers every field, so any column that is not stored or read back fails here.
        assertEquals(alarm, loaded);
        assertEquals(20, Alarm.getWeatherConditionIdExtra(loaded.getAlarmIntent()));

        // disable(false) drops the alarm intent, which stays null after the round trip.
        loaded.disable(false);
        dao.updateAlarm(loaded);
        loaded = dao.getAlarmById(alarm.getAlarmId());
        assertFalse(loaded.isEnabled());
        assertNull(loaded.getAlarmIntent());
        // An id that was never inserted yields null rather than an exception.
        assertNull(dao.getAlarmById(alarm.getAlarmId() + 1));
    }

    @Test
    public void listSortsRefreshesClearsExpiredAndReschedulesOnResume() {
        AlarmDao dao = new AlarmDao(AppDriver.app());
        // An enabled one-shot alarm a day in the past must be disabled when the list starts; the
        // repeating one 30 minutes ahead must get scheduled.
        Alarm expired = alarmAt(AppDriver.inMinutes(-24 * 60), false);
        expired.enable();
        dao.insertAlarm(expired);
        Alarm unscheduled = alarmAt(AppDriver.inMinutes(30), true);
        unscheduled.enable();
        dao.insertAlarm(unscheduled);

        MainActivity main = AppDriver.startMain();
        assertFalse(dao.getAlarmById(expired.getAlarmId()).isEnabled());
        Alarm scheduled = dao.getAlarmById(unscheduled.getAlarmId());
        assertEquals(minute(scheduled.computeNextTrigger(null)), minute(scheduled.getNextAlarmTime()));
        assertEquals(1, AppDriver.alarms().getScheduledAlarms().size());
        // After pause and resume, the first listed alarm is the one still active.
        AppDriver.main.pause().resume();
        assertEquals(unscheduled.getAlarmId(), main.alarms.get(0).getAlarmId());

        scheduled.setLabel("Renamed");
        dao.updateAlarm(scheduled);
        // Advancing the main looper 62 seconds lets the list's timed refresh reread the database,
        // so the renamed label appears without a restart.
        ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
        assertEquals("Renamed", AlarmListTest.text(AppDriver.list(main, R.id.alarmsContainer).getChildAt(0), R.id.alarmLabel));
    }
}
