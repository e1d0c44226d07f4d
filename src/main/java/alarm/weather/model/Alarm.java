/*
 * Holds one alarm's schedule, sound and snooze settings, pending Intents and the weather
 * conditions that can cancel the alarm or move it earlier or later. computeNextTrigger turns
 * either the weekday flags or the one-off date into the next firing Calendar. getTriggerInfo and
 * getLatestFulfilledLaterInfo sort a copy of the conditions with WeatherConditionComparator and
 * offset that time to decide what to schedule. Conditions are loaded from and synced to
 * AlarmSource by alarmId, so alarmId must be set before loadWeatherConditions or
 * syncWeatherConditions. The object round-trips through a Parcel, where writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package alarm.weather.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import app.util.ParcelHelper;
import app.alarm.clock.weather.core.base.util.TimeRange;
import uma.multi.alarmclock.manager.android.simplealarm.receivers.AlarmReceiver;
import uma.multi.alarmclock.manager.android.simplealarm.receivers._WeatherUpdateReceiver;

public class Alarm implements Parcelable, Serializable {
    /**
     * Key for this alarm's condition rows in AlarmSource, also written as the "alarmId" extra of
     * both Intents; 0 is also what getAlarmIdExtra returns when the extra or Intent is missing.
     */
    public int alarmId;
    public boolean enabled;
    public int year;
    /**
     * One-based month: isExpired and computeNextTrigger subtract 1 before handing it to Calendar,
     * so 3 here becomes Calendar month 2, which is March.
     */
    public int month;
    public int hour;
    public int minute;
    public int day;
    /**
     * Weekday flags; if any is true the alarm is repeating and year, month and day are ignored by
     * computeNextTrigger and isExpired.
     */
    public boolean sunday;
    public boolean monday;
    public boolean tuesday;
    public boolean wednesday;
    public boolean thursday;
    public boolean friday;
    public boolean saturday;
    public String label;
    public String ringtone;
    public String vibration;
    /**
     * String key such as "5_minutes", turned into a number by getSnoozeMinutes; unknown keys give
     * 0.
     */
    public String snoozeDuration;
    /**
     * String key turned into a count by getRepeatCount and tested by isContinuous.
     */
    public String repeatMode;
    public boolean snoozeEnabled;
    /**
     * When volumeLow equals volumeHigh, hasVolumeRange reports a fixed volume.
     */
    public int volumeLow;
    public int volumeHigh;
    /**
     * Intent aimed at _WeatherUpdateReceiver; it and weatherUpdateTime are cleared together by
     * disable(true).
     */
    public Intent weatherIntent;
    /**
     * Intent aimed at AlarmReceiver; its "weatherConditionId" extra lets getTimeRange find the
     * condition it was scheduled for.
     */
    public Intent alarmIntent;
    public Calendar createdDate;
    public Calendar weatherUpdateTime;
    public Calendar nextAlarmTime;
    public Calendar modifiedDate;
    /**
     * Never null after either constructor; loadWeatherConditions replaces the whole list with the
     * stored rows.
     */
    public ArrayList<WeatherCondition> weatherConditions;

    public Alarm() {
        // Starts empty so the condition scans, counts and sorting work before anything is loaded.
        this.weatherConditions = new ArrayList();
    }

    /**
     * A null Intent reads as "", otherwise the "action" extra is returned as stored.
     */
    public static String getActionExtra(Intent i) {
        return i == null? "" : i.getStringExtra("action");
    }

    /**
     * A null Intent and a missing extra both read as 0, so callers cannot tell them apart.
     */
    public static int getAlarmIdExtra(Intent i) {
        return i == null? 0 : i.getIntExtra("alarmId", 0);
    }

    public static int getWeatherConditionIdExtra(Intent i) {
        return i == null ? 0 : i.getIntExtra("weatherConditionId", 0);
    }

    /**
     * Carries only action and alarmId, the same two extras matchesWeatherIntent compares.
     */
    public static Intent createWeatherIntent(Context context, String action, Alarm alarm) {
        Intent i = new Intent(context, _WeatherUpdateReceiver.class);
        i.putExtra("action", action);
        i.putExtra("alarmId", alarm.getAlarmId());
        return i;
    }

    /**
     * wc may be null, in which case a null is stored under "weatherConditionId".
     */
    public static Intent createAlarmIntent(Context context, String action, Alarm alarm, WeatherCondition wc) {
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra("action", action);
        i.putExtra("alarmId", alarm.getAlarmId());
        i.putExtra("weatherConditionId", wc == null? null : wc.getId());
        return i;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSunday() {
        return this.sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public boolean isMonday() {
        return this.monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        return this.tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        return this.wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        return this.thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        return this.friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean isSaturday() {
        return this.saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    /**
     * Setting every flag makes isRepeating true, so computeNextTrigger then uses the weekly
     * search.
     */
    public void selectAllDays() {
        this.setSunday(true);
        this.setMonday(true);
        this.setTuesday(true);
        this.setWednesday(true);
        this.setThursday(true);
        this.setFriday(true);
        this.setSaturday(true);
    }

    /**
     * Clearing every flag makes the alarm a one-off again, driven by year, month and day.
     */
    public void clearAllDays() {
        this.setSunday(false);
        this.setMonday(false);
        this.setTuesday(false);
        this.setWednesday(false);
        this.setThursday(false);
        this.setFriday(false);
        this.setSaturday(false);
    }

    public int getHour() {
        return this.hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return this.minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return this.month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void enable() {
        this.enabled = true;
    }

    /**
     * With clearSchedule true, both pending Intents and their times are dropped, so getTimeRange
     * falls back to computeNextTrigger and equals treats these fields as null.
     */
    public void disable(boolean clearSchedule) {
        this.enabled = false;
        if (clearSchedule) {
            this.alarmIntent = null;
            this.nextAlarmTime = null;
            this.weatherIntent = null;
            this.weatherUpdateTime = null;
        }
    }

    public int getAlarmId() {
        return this.alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public boolean isSnoozeEnabled() {
        return this.snoozeEnabled;
    }

    public void setSnoozeEnabled(boolean snoozeEnabled) {
        this.snoozeEnabled = snoozeEnabled;
    }

    public int getVolumeLow() {
        return this.volumeLow;
    }

    public void setVolumeLow(int volumeLow) {
        this.volumeLow = volumeLow;
    }

    /**
     * For example low 3 and high 7 gives true, while low 5 and high 5 gives false.
     */
    public boolean hasVolumeRange() {
        return this.volumeLow != this.volumeHigh;
    }

    public int getVolumeHigh() {
        return this.volumeHigh;
    }

    public void setVolumeHigh(int volumeHigh) {
        this.volumeHigh = volumeHigh;
    }

    public String getRingtone() {
        return this.ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public String getRepeatMode() {
        return this.repeatMode;
    }

    public void setRepeatMode(String repeatMode) {
        this.repeatMode = repeatMode;
    }

    public String getVibration() {
        return this.vibration;
    }

    public void setVibration(String vibration) {
        this.vibration = vibration;
    }

    public String getSnoozeDuration() {
        return this.snoozeDuration;
    }

    public void setSnoozeDuration(String snoozeDuration) {
        this.snoozeDuration = snoozeDuration;
    }

    /**
     * Maps repeatMode to a ring count: "3_times" gives 3, "5_times" gives 5, "continuously" gives
     * 1000000 and any other string gives 0; a null repeatMode throws NullPointerException at the
     * hashCode call.
     */
    public int getRepeatCount() {
        String mode;
        byte index = -1;
        // The first switch only narrows by String.hashCode; every case still calls equals, so a
        // different string with the same hash keeps index -1 and falls to the default.
        switch((mode = this.getRepeatMode()).hashCode()) {
            case -1671778628:
                if(mode.equals("5_times")) {
                    index = 1;
                }
                break;
            case -743417636:
                if(mode.equals("continuously")) {
                    index = 2;
                }
                break;
            case 848181306:
                if(mode.equals("3_times")) {
                    index = 0;
                }
        }

        // The second switch turns the matched index into the count.
        switch(index) {
            case 0:
                return 3;
            case 1:
                return 5;
            case 2:
                return 1000000;
            default:
                return 0;
        }
    }

    /**
     * Maps snoozeDuration the same two-step way: "3_minutes" gives 3, "5_minutes" 5, "10_minutes"
     * 10, "15_minutes" 15, "30_minutes" 30 and anything else 0.
     */
    public int getSnoozeMinutes() {
        String duration;
        byte index = -1;
        switch((duration = this.getSnoozeDuration()).hashCode()) {
            case 1078093252:
                if(duration.equals("15_minutes")) {
                    index = 3;
                }
                break;
            case 1132403965:
                if(duration.equals("30_minutes")) {
                    index = 4;
                }
                break;
            case 1437262035:
                if(duration.equals("3_minutes")) {
                    index = 0;
                }
                break;
            case 1525430975:
                if(duration.equals("10_minutes")) {
                    index = 2;
                }
                break;
            case 2117320405:
                if(duration.equals("5_minutes")) {
                    index = 1;
                }
        }

        switch(index) {
            case 0:
                return 3;
            case 1:
                return 5;
            case 2:
                return 10;
            case 3:
                return 15;
            case 4:
                return 30;
            default:
                return 0;
        }
    }

    public ArrayList<WeatherCondition> getWeatherConditions() {
        return this.weatherConditions;
    }

    /**
     * Discards any unsaved in-memory conditions and replaces them with the rows stored under
     * alarmId.
     */
    public ArrayList<WeatherCondition> loadWeatherConditions(Context context) {
        AlarmSource alarmSource = new AlarmSource(context);
        this.weatherConditions = alarmSource.getWeatherConditions(this.alarmId);
        return this.weatherConditions;
    }

    /**
     * Makes storage match the in-memory list: existing rows are updated, new ones inserted, and
     * stored rows absent from the list deleted. It returns false at the first failing step,
     * leaving earlier writes in place. For example, with stored ids 4 and 7 and an in-memory list
     * of id 4 plus a new id 0, row 4 is updated, the new one inserted and row 7 deleted.
     */
    public boolean syncWeatherConditions(Context context) {
        AlarmSource alarmSource = new AlarmSource(context);
        // Snapshot of the stored rows; each one matched in the loop is removed, so what is left at
        // the end is what gets deleted.
        ArrayList<WeatherCondition> existingWeatherConditions = alarmSource.getWeatherConditions(this.alarmId);

        for (WeatherCondition wc : this.weatherConditions) {
            // Stamping alarmId first links inserted and updated rows to this alarm even for
            // conditions built elsewhere.
            wc.setAlarmId(this.alarmId);
            // An id of 0 is treated as never stored and goes to the insert branch.
            if (wc.getId() != 0 && alarmSource.weatherConditionExists(wc.getId())) {
                // A non-zero result from updateWeatherCondition counts as success.
                if (alarmSource.updateWeatherCondition(wc) != 0) {
                    Iterator<WeatherCondition> iterator = existingWeatherConditions.iterator();
                    WeatherCondition tmpWeatherCondition;

                    // Finds the snapshot entry with the same id so it is spared from deletion; if
                    // none is found the method returns false.
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        tmpWeatherCondition = iterator.next();
                    } while (tmpWeatherCondition.getId() != wc.getId());

                    existingWeatherConditions.remove(tmpWeatherCondition);
                    continue;
                }

                return false;
            }

            // -1 from insertWeatherCondition is the failure signal.
            if (alarmSource.insertWeatherCondition(wc) == -1L) {
                return false;
            }
        }

        // The result of deleting the leftover rows becomes the overall result.
        return alarmSource.deleteWeatherConditions(existingWeatherConditions);
    }

    public Calendar getCreatedDate() {
        return this.createdDate;
    }

    public Calendar getModifiedDate() {
        return this.modifiedDate;
    }

    public Intent getAlarmIntent() {
        return this.alarmIntent;
    }

    public void setAlarmIntent(Intent alarmIntent) {
        this.alarmIntent = alarmIntent;
    }

    public Intent getWeatherIntent() {
        return this.weatherIntent;
    }

    public void setWeatherIntent(Intent weatherIntent) {
        this.weatherIntent = weatherIntent;
    }

    public void setCreatedDate(Calendar createdDate) {
        this.createdDate = createdDate;
    }

    public void setModifiedDate(Calendar modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Calendar getWeatherUpdateTime() {
        return this.weatherUpdateTime;
    }

    public void setWeatherUpdateTime(Calendar weatherUpdateTime) {
        this.weatherUpdateTime = weatherUpdateTime;
    }

    public Calendar getNextAlarmTime() {
        return this.nextAlarmTime;
    }

    public void setNextAlarmTime(Calendar nextAlarmTime) {
        this.nextAlarmTime = nextAlarmTime;
    }

    /**
     * True when at least one weekday flag is set.
     */
    public boolean isRepeating() {
        return this.isSunday() || this.isMonday() || this.isTuesday() || this.isWednesday() || this.isThursday() || this.isFriday() || this.isSaturday();
    }

    /**
     * Throws NullPointerException if repeatMode is null.
     */
    public boolean isContinuous() {
        return this.getRepeatMode().equals("continuously");
    }

    @SuppressLint({"WrongConstant"})
    public boolean isExpired() {
        // Repeating alarms never expire. A one-off is rebuilt at second 0 and millisecond 0 and
        // compared with now, so an alarm at 07:30 on an earlier day gives true and one a minute
        // from now gives false.
        if(this.isRepeating()) {
            return false;
        } else {
            Calendar expiredDate = Calendar.getInstance();
            Calendar nowDate = Calendar.getInstance();
            // Calendar months start at 0, hence month - 1.
            expiredDate.set(this.getYear(), this.getMonth() - 1, this.getDay(), this.getHour(), this.getMinute(), 0);
            expiredDate.set(Calendar.MILLISECOND, 0);
            return expiredDate.before(nowDate);
        }
    }

    public String getFormattedDate(Context c) {
        Calendar calendar = Calendar.getInstance();
        // Requires nextAlarmTime to be set; the value is copied into a fresh Calendar before
        // formatting.
        calendar.setTime(this.nextAlarmTime.getTime());
        // The display pattern comes from ParcelHelper.TimeFormat.pattern(c) and the default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat(ParcelHelper.TimeFormat.pattern(c), Locale.getDefault());
        return format.format(calendar.getTime());
    }

    @SuppressLint({"WrongConstant"})
    public String getFormattedTime(Context c) {
        // Uses today's date with the alarm's hour and minute; only the parts the pattern prints
        // appear in the result.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, this.getHour());
        calendar.set(Calendar.MINUTE, this.getMinute());
        SimpleDateFormat format = new SimpleDateFormat(ParcelHelper.TimeFormat.pattern(c), Locale.getDefault());
        return format.format(calendar.getTime());
    }

    public String getTimeRangeText(Context context) {
        // Expired one-off alarms show empty text; otherwise the text comes from getTimeRange.
        return !this.isExpired()? this.getTimeRange(context).toString() : "";
    }

    public String getTimeRangeLabel(Context context) {
        // Same expiry rule as getTimeRangeText, returning the range's label instead.
        return !this.isExpired()? this.getTimeRange(context).getLabel() : "";
    }

    @SuppressLint({"WrongConstant"})
    public final TimeRange getTimeRange(Context context) {
        // In this method next holds the current minute (seconds and milliseconds zeroed) and
        // becomes the range start, while now ends up holding the target time for the range end.
        Calendar now = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // When an alarm is scheduled, the stored nextAlarmTime is the starting point; conditions
        // are loaded first if the list is empty so the Intent's condition id can be resolved.
        if(this.alarmIntent != null && this.nextAlarmTime != null) {
            now.setTime(this.nextAlarmTime.getTime());
            if(this.weatherConditions.size() == 0) {
                this.loadWeatherConditions(context);
            }

            // Looks up the condition named by the alarm Intent's "weatherConditionId" extra.
            WeatherCondition wc = this.findWeatherCondition(getWeatherConditionIdExtra(this.alarmIntent));
            // For a non-cancel "earlier" condition the adjustment is added to nextAlarmTime; for
            // example 2 with length "hour" adds 120 minutes, and 15 with any other length adds 15.
            if(wc != null && !wc.isCancel() && wc.getTimeAdjustmentAdjustment().equals("earlier")) {
                int multiplier = wc.getTimeAdjustmentLength().equals("hour")?60:1;
                now.add(Calendar.MINUTE, wc.getTimeAdjustmentAmount() * multiplier);
            }
        } else {
            // Without a scheduled Intent and time, the target is the next trigger after the
            // current time.
            now = this.computeNextTrigger(null);
        }

        // The range spans from the current minute to the target, both in milliseconds.
        return new TimeRange(context, next.getTimeInMillis(), now.getTimeInMillis());
    }

    /**
     * Decides whether the next thing to schedule is the alarm itself or an earlier weather check.
     * The result map holds "triggerType" ("alarm" or "earlierWeatherCondition"),
     * "triggerWeatherCondition" and "triggerCalendar".
     */
    public HashMap<String, Object> getTriggerInfo(Calendar baseTime) {
        HashMap result = new HashMap();
        Calendar now = Calendar.getInstance();
        Calendar nextTrigger = this.computeNextTrigger(baseTime);
        ArrayList<WeatherCondition> tempWeatherConditions;
        // Sorting a copy leaves the order of weatherConditions untouched.
        tempWeatherConditions = new ArrayList<>(this.weatherConditions);

        // The ascending order lists earlier conditions first, largest offset first, then cancel,
        // then later ones, so the loop can stop at the first cancel or later entry.
        Collections.sort(tempWeatherConditions, this.new WeatherConditionComparator());
        Iterator<WeatherCondition> iterator = tempWeatherConditions.iterator();

        while(iterator.hasNext()) {
            WeatherCondition condition = iterator.next();
            // No earlier conditions follow a cancel or later one in this order.
            if(condition.isCancel() || condition.getTimeAdjustmentAdjustment().equals("later")) {
                break;
            }

            // Disabled conditions are skipped but do not end the scan.
            if(condition.isEnabled()) {
                // For a 07:00 trigger and 30 "minute", the candidate is 06:30; at 06:00 it is
                // returned, but at 06:45 it lies in the past, so the scan moves on to smaller
                // offsets such as 10 minutes, giving 06:50.
                int minutes = condition.getTimeAdjustmentAmount() * (condition.getTimeAdjustmentLength().equals("hour")?60:1);
                Calendar trigger = Calendar.getInstance();
                trigger.setTime(nextTrigger.getTime());
                trigger.add(Calendar.MINUTE, -minutes);
                // Only a future candidate counts. It can reach or pass nextTrigger only when the
                // offset is zero or negative, and then the scan stops.
                if(trigger.after(now)) {
                    if(trigger.before(nextTrigger)) {
                        result.put("triggerType", "earlierWeatherCondition");
                        result.put("triggerWeatherCondition", condition);
                        result.put("triggerCalendar", trigger);
                        return result;
                    }

                    if(trigger.equals(nextTrigger) || trigger.after(nextTrigger)) {
                        break;
                    }
                }
            }
        }

        // Reached when no enabled earlier condition gives a future time before the alarm.
        result.put("triggerType", "alarm");
        result.put("triggerWeatherCondition", null);
        result.put("triggerCalendar", nextTrigger);
        return result;
    }

    /**
     * Looks for the enabled "later" condition with the largest delay that is fulfilled right now,
     * and returns it with the delayed time under "latestFulfilledLaterWeatherCondition" and
     * "latestFulfilledLaterWeatherConditionCalendar".
     */
    public HashMap<String, Object> getLatestFulfilledLaterInfo(Context context) {
        HashMap result = new HashMap();
        Calendar now = Calendar.getInstance();
        // The base is today at the alarm's hour and minute minus one second. For a 07:00 repeating
        // alarm this is 06:59:59, so if today is a selected weekday nextTrigger is today's 07:00
        // even when that has passed. One-off alarms ignore the base.
        now.set(Calendar.HOUR_OF_DAY, this.getHour());
        now.set(Calendar.MINUTE, this.getMinute());
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.SECOND, -1);
        Calendar nextTrigger = this.computeNextTrigger(now);
        ArrayList<WeatherCondition> temp;
        temp = new ArrayList<>(this.weatherConditions);


        // Direction -1 reverses every non-zero comparison: later conditions come first, largest
        // delay first, then cancel, then earlier ones.
        Collections.sort(temp, this.new WeatherConditionComparator(-1));
        Iterator<WeatherCondition> iterator = temp.iterator();

        while(iterator.hasNext()) {
            WeatherCondition condition = iterator.next();
            if(condition.isCancel() || !condition.getTimeAdjustmentAdjustment().equals("later")) {
                // Once a cancel or earlier condition is reached, no later conditions remain.
                break;
            }

            // Fresh providers are created for each condition examined.
            WeatherProvider weatherProvider = new WeatherProvider(context);
            TimeProvider timeProvider = new TimeProvider(context);
            // Fulfilment is checked against the current time, not the alarm time.
            if(condition.isEnabled() && condition.isFulfilled(Calendar.getInstance(), weatherProvider, timeProvider)) {
                // For a 07:00 trigger and 1 "hour", the delayed time is 08:00.
                int minutes = condition.getTimeAdjustmentAmount() * (condition.getTimeAdjustmentLength().equals("hour")?60:1);
                Calendar laterTime = Calendar.getInstance();
                laterTime.setTime(nextTrigger.getTime());
                laterTime.add(Calendar.MINUTE, minutes);
                result.put("latestFulfilledLaterWeatherCondition", condition);
                result.put("latestFulfilledLaterWeatherConditionCalendar", laterTime);
                return result;
            }
        }

        // Both keys are present but null when nothing qualifies.
        result.put("latestFulfilledLaterWeatherCondition", null);
        result.put("latestFulfilledLaterWeatherConditionCalendar", null);
        return result;
    }

    public boolean hasCancelCondition() {
        // Returns true for the first condition that is both enabled and a cancel condition.
        Iterator<WeatherCondition> iterator = this.weatherConditions.iterator();

        WeatherCondition wc;
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            wc = iterator.next();
        } while(!wc.isEnabled() || !wc.isCancel());

        return true;
    }

    public boolean hasPendingLaterCondition() {
        // Returns true for the first enabled, non-cancel condition whose adjustment is "later".
        Iterator<WeatherCondition> iterator = this.weatherConditions.iterator();

        WeatherCondition wc;
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            wc = iterator.next();
        } while(!wc.isEnabled() || wc.isCancel() || !wc.getTimeAdjustmentAdjustment().equals("later"));

        return true;
    }

    public boolean hasLaterForecastCondition() {
        // True if any enabled condition that cancels or delays the alarm uses the "forecast"
        // observation period.
        for (WeatherCondition wc : this.weatherConditions) {
            if (wc.isEnabled()) {
                boolean atAlarmTime = wc.isCancel();
                boolean later = wc.getTimeAdjustmentAdjustment().equals("later");
                boolean forecast = wc.getObservationPeriod().equals("forecast");
                if ((atAlarmTime || later) && forecast) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasLaterHistoricalCondition() {
        // Same test as hasLaterForecastCondition for the "historical" observation period.
        for (WeatherCondition wc : this.weatherConditions) {
            if (wc.isEnabled()) {
                boolean atAlarmTime = wc.isCancel();
                boolean later = wc.getTimeAdjustmentAdjustment().equals("later");
                boolean historical = wc.getObservationPeriod().equals("historical");
                if ((atAlarmTime || later) && historical) {
                    return true;
                }
            }
        }

        return false;
    }

    public WeatherCondition findWeatherCondition(int weatherConditionId) {
        // Linear search returning the first condition with a matching id, or null. An id of 0, as
        // read from a missing extra, matches the first condition whose id is 0.
        int count = this.weatherConditions.size();

        for(int i = 0; i < count; ++i) {
            if(this.weatherConditions.get(i).getId() == weatherConditionId) {
                return this.weatherConditions.get(i);
            }
        }

        return null;
    }

    public WeatherCondition findFulfilledCondition(Context context) {
        // Returns the first enabled cancel condition fulfilled now, so with several fulfilled the
        // list order decides which is returned.
        WeatherProvider weatherProvider = new WeatherProvider(context);
        TimeProvider timeProvider = new TimeProvider(context);
        for (WeatherCondition wc : this.weatherConditions) {
            if (wc.isEnabled() && wc.isCancel() && wc.isFulfilled(Calendar.getInstance(), weatherProvider, timeProvider)) {
                return wc;
            }
        }

        return null;
    }

    public int countActiveConditions() {
        // Together with countInactiveConditions this adds up to the list size.
        int result = 0;

        for (WeatherCondition wc : this.weatherConditions) {
            if (wc.isEnabled()) {
                result++;
            }
        }

        return result;
    }

    public int countInactiveConditions() {
        int result = 0;

        for (WeatherCondition wc : this.weatherConditions) {
            if (!wc.isEnabled()) {
                result++;
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Compares almost every field in a fixed order and returns false at the first difference.
        // Intents are compared by their extras, Calendars with Calendar.equals, and the condition
        // lists with List.equals, so order and WeatherCondition.equals matter.
        if(this == o) {
            return true;
        } else if(!(o instanceof Alarm)) {
            // o is not the same object and not an Alarm, so Object's identity check returns false.
            return super.equals(o);
        } else {
            Alarm a = (Alarm)o;
            if(this.alarmId != a.getAlarmId()) {
                return false;
            } else if(this.year != a.getYear()) {
                return false;
            } else if(this.month != a.getMonth()) {
                return false;
            } else if(this.day != a.getDay()) {
                return false;
            } else if(this.hour != a.getHour()) {
                return false;
            } else if(this.minute != a.getMinute()) {
                return false;
            } else if(!this.equalsLabel(a)) {
                return false;
            } else if(!this.equalsRingtone(a)) {
                return false;
            } else if(this.volumeLow != a.getVolumeLow()) {
                return false;
            } else if(this.volumeHigh != a.getVolumeHigh()) {
                return false;
            } else if(!this.equalsVibration(a)) {
                return false;
            } else if(!this.equalsSnoozeDuration(a)) {
                return false;
            } else if(!this.equalsRepeatMode(a)) {
                return false;
            } else if(this.enabled != a.isEnabled()) {
                return false;
            } else if(this.sunday != a.isSunday()) {
                return false;
            } else if(this.monday != a.isMonday()) {
                return false;
            } else if(this.tuesday != a.isTuesday()) {
                return false;
            } else if(this.wednesday != a.isWednesday()) {
                return false;
            } else if(this.thursday != a.isThursday()) {
                return false;
            } else if(this.friday != a.isFriday()) {
                return false;
            } else if(this.saturday != a.isSaturday()) {
                return false;
            } else if(this.snoozeEnabled != a.isSnoozeEnabled()) {
                return false;
            } else if(!this.equalsCreatedDate(a)) {
                return false;
            } else if(!this.equalsModifiedDate(a)) {
                return false;
            } else if(!this.matchesAlarmIntent(a.getAlarmIntent())) {
                return false;
            } else if(!this.equalsNextAlarmTime(a)) {
                return false;
            } else if(!this.matchesWeatherIntent(a.getWeatherIntent())) {
                return false;
            } else if(!this.equalsWeatherUpdateTime(a)) {
                return false;
            } else {
                return this.getWeatherConditions().equals(a.getWeatherConditions());
            }
        }
    }

    public boolean matchesAlarmIntent(Intent intent) {
        // Two null Intents match. Otherwise action, alarmId and weatherConditionId extras are
        // compared, with a null side reading as "", 0 and 0.
        Intent selfAlarmIntent = this.getAlarmIntent();
        if(selfAlarmIntent == null && intent == null) {
            return true;
        } else {
            String selfAction = getActionExtra(selfAlarmIntent);
            int selfAlarmId = getAlarmIdExtra(selfAlarmIntent);
            int selfWeatherConditionId = getWeatherConditionIdExtra(selfAlarmIntent);
            String action = getActionExtra(intent);
            int alarmId = getAlarmIdExtra(intent);
            int weatherConditionId = getWeatherConditionIdExtra(intent);
            return !selfAction.equals(action)?false:(selfAlarmId != alarmId?false:selfWeatherConditionId == weatherConditionId);
        }
    }

    public boolean matchesWeatherIntent(Intent intent) {
        // Like matchesAlarmIntent but compares only action and alarmId, the extras
        // createWeatherIntent sets.
        Intent selfWeatherIntent = this.getWeatherIntent();
        if(selfWeatherIntent == null && intent == null) {
            return true;
        } else {
            String selfAction = getActionExtra(selfWeatherIntent);
            int selfAlarmId = getAlarmIdExtra(selfWeatherIntent);
            String action = getActionExtra(intent);
            int alarmId = getAlarmIdExtra(intent);
            return !selfAction.equals(action)?false:selfAlarmId == alarmId;
        }
    }

    public final boolean equalsNextAlarmTime(Alarm a) {
        // Both null matches and only this side null does not. Otherwise Calendar.equals decides,
        // and it returns false for a null argument.
        if(this.nextAlarmTime == null && a.getNextAlarmTime() == null) {
            return true;
        } else if(this.nextAlarmTime == null) {
            return false;
        } else {
            return this.nextAlarmTime.equals(a.getNextAlarmTime());
        }
    }

    public final boolean equalsCreatedDate(Alarm a) {
        if(this.createdDate == null && a.getCreatedDate() == null) {
            return true;
        } else if(this.createdDate == null) {
            return false;
        } else {
            return this.createdDate.equals(a.getCreatedDate());
        }
    }

    public final boolean equalsModifiedDate(Alarm a) {
        if(this.modifiedDate == null && a.getModifiedDate() == null) {
            return true;
        } else if(this.modifiedDate == null) {
            return false;
        } else {
            return this.modifiedDate.equals(a.getModifiedDate());
        }
    }

    public final boolean equalsWeatherUpdateTime(Alarm a) {
        if(this.weatherUpdateTime == null && a.getWeatherUpdateTime() == null) {
            return true;
        } else if(this.weatherUpdateTime == null) {
            return false;
        } else {
            return this.weatherUpdateTime.equals(a.getWeatherUpdateTime());
        }
    }

    public final boolean equalsLabel(Alarm a) {
        // Same null rules as equalsNextAlarmTime, using String.equals.
        if(this.label == null && a.getLabel() == null) {
            return true;
        } else if(this.label == null) {
            return false;
        } else {
            return this.label.equals(a.getLabel());
        }
    }

    public final boolean equalsRingtone(Alarm a) {
        if(this.ringtone == null && a.getRingtone() == null) {
            return true;
        } else if(this.ringtone == null) {
            return false;
        } else {
            return this.ringtone.equals(a.getRingtone());
        }
    }

    public final boolean equalsRepeatMode(Alarm a) {
        if(this.repeatMode == null && a.getRepeatMode() == null) {
            return true;
        } else if(this.repeatMode == null) {
            return false;
        } else {
            return this.repeatMode.equals(a.getRepeatMode());
        }
    }

    public final boolean equalsVibration(Alarm a) {
        if(this.vibration == null && a.getVibration() == null) {
            return true;
        } else if(this.vibration == null) {
            return false;
        } else {
            return this.vibration.equals(a.getVibration());
        }
    }

    public final boolean equalsSnoozeDuration(Alarm a) {
        if(this.snoozeDuration == null && a.getSnoozeDuration() == null) {
            return true;
        } else if(this.snoozeDuration == null) {
            return false;
        } else {
            return this.snoozeDuration.equals(a.getSnoozeDuration());
        }
    }

    @SuppressLint({"WrongConstant"})
    public Calendar computeNextTrigger(Calendar afterTime) {
        if(afterTime == null) {
            afterTime = Calendar.getInstance();
        }

        // Starts from the current date with milliseconds cleared, so equal triggers compare
        // exactly.
        Calendar candidate = Calendar.getInstance();
        candidate.set(Calendar.MILLISECOND, 0);
        if(this.isRepeating()) {
            candidate.set(Calendar.HOUR_OF_DAY, this.hour);
            candidate.set(Calendar.MINUTE, this.minute);
            candidate.set(Calendar.SECOND, 0);

            // Checks today plus seven more days. The eighth step reaches the same weekday a week
            // later, for example a Monday-only 07:00 alarm asked at Monday 08:00 returns next
            // Monday 07:00.
            for(int i = 0; i < 8; ++i) {
                int day = candidate.get(Calendar.DAY_OF_WEEK);
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the flag
                // order.
                if((day == 1 && this.sunday || day == 2 && this.monday || day == 3 && this.tuesday || day == 4 && this.wednesday || day == 5 && this.thursday || day == 6 && this.friday || day == 7 && this.saturday) && candidate.after(afterTime)) {
                    return candidate;
                }

                // Adding a day rolls the month and year over as needed.
                candidate.add(Calendar.DATE, 1);
            }

            // If afterTime lies more than about a week ahead, no candidate passes and afterTime
            // itself comes back.
            return afterTime;
        } else {
            // One-off alarms return the stored date and time whether or not it is after afterTime.
            candidate.set(this.year, this.month - 1, this.day, this.hour, this.minute, 0);
            return candidate;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the Parcelable flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order, so any field added here must be
        // added there at the same position.
        dest.writeInt(this.alarmId);
        // Booleans travel as bytes 1 or 0.
        dest.writeByte((byte)(this.enabled?1:0));
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeByte((byte)(this.sunday?1:0));
        dest.writeByte((byte)(this.monday?1:0));
        dest.writeByte((byte)(this.tuesday?1:0));
        dest.writeByte((byte)(this.wednesday?1:0));
        dest.writeByte((byte)(this.thursday?1:0));
        dest.writeByte((byte)(this.friday?1:0));
        dest.writeByte((byte)(this.saturday?1:0));
        dest.writeString(this.label);
        dest.writeString(this.ringtone);
        dest.writeInt(this.volumeLow);
        dest.writeInt(this.volumeHigh);
        dest.writeString(this.vibration);
        dest.writeByte((byte)(this.snoozeEnabled?1:0));
        dest.writeString(this.snoozeDuration);
        dest.writeString(this.repeatMode);
        // Each nullable Calendar is a presence byte followed by a long, written as 0 when absent
        // so the reader always consumes one long.
        dest.writeByte((byte)(this.createdDate != null?1:0));
        dest.writeLong(this.createdDate != null?this.createdDate.getTimeInMillis():0L);
        dest.writeByte((byte)(this.modifiedDate != null?1:0));
        dest.writeLong(this.modifiedDate != null?this.modifiedDate.getTimeInMillis():0L);
        // writeParcelable records null Intents as well, and readParcelable gives them back as
        // null.
        dest.writeParcelable(this.alarmIntent, flags);
        dest.writeByte((byte)(this.nextAlarmTime != null?1:0));
        dest.writeLong(this.nextAlarmTime != null?this.nextAlarmTime.getTimeInMillis():0L);
        dest.writeParcelable(this.weatherIntent, flags);
        dest.writeByte((byte)(this.weatherUpdateTime != null?1:0));
        dest.writeLong(this.weatherUpdateTime != null?this.weatherUpdateTime.getTimeInMillis():0L);
        // Conditions are written with their own Parcelable code and read back through
        // WeatherCondition.CREATOR.
        dest.writeTypedList(this.weatherConditions);
    }

    public Alarm(Parcel in) {
        // The list must exist before readTypedList fills it.
        this.weatherConditions = new ArrayList();
        this.alarmId = in.readInt();
        this.enabled = in.readByte() == 1;
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.sunday = in.readByte() == 1;
        this.monday = in.readByte() == 1;
        this.tuesday = in.readByte() == 1;
        this.wednesday = in.readByte() == 1;
        this.thursday = in.readByte() == 1;
        this.friday = in.readByte() == 1;
        this.saturday = in.readByte() == 1;
        this.label = in.readString();
        this.ringtone = in.readString();
        this.volumeLow = in.readInt();
        this.volumeHigh = in.readInt();
        this.vibration = in.readString();
        this.snoozeEnabled = in.readByte() == 1;
        this.snoozeDuration = in.readString();
        this.repeatMode = in.readString();
        if(in.readByte() == 1) {
            this.createdDate = Calendar.getInstance();
            this.createdDate.setTimeInMillis(in.readLong());
        } else {
            this.createdDate = null;
            // Consumes the 0 placeholder so the following fields stay aligned.
            in.readLong();
        }

        if(in.readByte() == 1) {
            this.modifiedDate = Calendar.getInstance();
            this.modifiedDate.setTimeInMillis(in.readLong());
        } else {
            this.modifiedDate = null;
            in.readLong();
        }

        // Intent's class loader is passed so the Intent can be recreated.
        this.alarmIntent = in.readParcelable(Intent.class.getClassLoader());
        if(in.readByte() == 1) {
            this.nextAlarmTime = Calendar.getInstance();
            this.nextAlarmTime.setTimeInMillis(in.readLong());
        } else {
            this.nextAlarmTime = null;
            in.readLong();
        }

        this.weatherIntent = in.readParcelable(Intent.class.getClassLoader());
        if(in.readByte() == 1) {
            this.weatherUpdateTime = Calendar.getInstance();
            this.weatherUpdateTime.setTimeInMillis(in.readLong());
        } else {
            this.weatherUpdateTime = null;
            in.readLong();
        }

        in.readTypedList(this.weatherConditions, WeatherCondition.CREATOR);
    }

    /**
     * The String argument is ignored; this constructor only delegates to the Parcel constructor.
     */
    public Alarm(Parcel in, String ignored) {
        this(in);
    }

    /**
     * Android uses this static CREATOR field to rebuild Alarm objects and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel source) {
            return new Alarm(source, null);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * Orders conditions for the trigger scans. With direction 1, earlier conditions come first
     * (larger offset first), then cancel, then later (smaller delay first); direction -1 flips
     * every non-zero result. For example, earlier 1 hour (60 minutes) sorts before earlier 30
     * minutes.
     */
    public class WeatherConditionComparator implements Comparator<WeatherCondition> {
        /**
         * 1 gives the order getTriggerInfo relies on; -1 is used by getLatestFulfilledLaterInfo.
         */
        public int sortDirection = 1;

        public WeatherConditionComparator(int sortDirection) {
            this.sortDirection = sortDirection;
        }

        public WeatherConditionComparator() {
        }

        @Override
        public int compare(WeatherCondition o1, WeatherCondition o2) {
            int multiplier1 = 1;
            int multiplier2 = 1;
            boolean o1AtAlarmTime = o1.isCancel();
            // Each flag is 1 or null; a cancel condition gets neither, whatever its adjustment
            // says.
            Integer o1Earlier = o1AtAlarmTime?null:(o1.getTimeAdjustmentAdjustment().equals("earlier")?Integer.valueOf(1):null);
            Integer o1Later = o1AtAlarmTime?null:(o1.getTimeAdjustmentAdjustment().equals("later")?Integer.valueOf(1):null);
            boolean o2AtAlarmTime = o2.isCancel();
            Integer o2Earlier = o2AtAlarmTime?null:(o2.getTimeAdjustmentAdjustment().equals("earlier")?Integer.valueOf(1):null);
            Integer o2Later = o2AtAlarmTime?null:(o2.getTimeAdjustmentAdjustment().equals("later")?Integer.valueOf(1):null);
            // An earlier condition sorts before anything that is not earlier.
            if(o1Earlier != null && o2Earlier == null) {
                return -1 * this.sortDirection;
            } else if(o1Earlier == null && o2Earlier != null) {
                return 1 * this.sortDirection;
            } else if(o1AtAlarmTime && o2Later != null) {
                return -1 * this.sortDirection;
            } else if(o1Later != null && o2AtAlarmTime) {
                return 1 * this.sortDirection;
            } else {
                // Offsets are brought to minutes, with "hour" counting 60.
                if(o1.getTimeAdjustmentLength().equals("hour")) {
                    multiplier1 = 60;
                }

                if(o2.getTimeAdjustmentLength().equals("hour")) {
                    multiplier2 = 60;
                }

                int o1TotalMinutes = o1.getTimeAdjustmentAmount() * multiplier1;
                int o2TotalMinutes = o2.getTimeAdjustmentAmount() * multiplier2;
                // Two earlier conditions: the one with more minutes comes first.
                if(o1Earlier != null) {
                    return o1TotalMinutes > o2TotalMinutes?-1 * this.sortDirection:1 * this.sortDirection;
                } else if(o1Later == null) {
                    return 0;
                } else {
                    // Later conditions: the one with fewer minutes comes first.
                    return o1TotalMinutes < o2TotalMinutes?-1 * this.sortDirection:1 * this.sortDirection;
                }
            }
        }
    }
}
