/*
 * Stores and loads Alarm objects in the "alarm" table of the SQLite database that DatabaseHelper
 * opens. toContentValues turns an alarm into column values for insert and update, and readAlarms
 * turns cursor rows back into alarms, so every query goes through readAlarms and every write
 * through toContentValues. Each database method opens its own database from the helper and closes
 * it before returning. Dates are kept as "yyyy-MM-dd HH:mm" text, so seconds are lost on a round
 * trip, and intents are kept as marshalled parcel bytes. The touchOnUpdate flag decides whether
 * updateAlarm stamps the modified date.
 */
package alarm.weather.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import alarm.weather.db.DatabaseHelper;
import app.util.ParcelHelper;

public class AlarmDao {
    public final DatabaseHelper dbHelper;
    /**
     * When true, updateAlarm sets the alarm's modified date to the current time before writing;
     * the field is public and setEnabled also changes it.
     */
    public boolean touchOnUpdate = true;

    public AlarmDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Despite its name, this only switches touchOnUpdate; it does not enable or disable any alarm.
     */
    public void setEnabled(boolean enabled) {
        this.touchOnUpdate = enabled;
    }

    public ArrayList<Alarm> getAllAlarms() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // readAlarms closes the cursor, so only the database has to be closed here.
        Cursor cursor = database.rawQuery("select * from alarm", null);
        ArrayList<Alarm> alarms = readAlarms(cursor);
        database.close();
        return alarms;
    }

    /**
     * Returns null when no row has this id.
     */
    public Alarm getAlarmById(int id) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from alarm where id = ?",
                new String[] { Integer.toString(id) });

        Alarm result = null;
        // readAlarms closes the cursor itself, so the else branch closes it only on the path where
        // readAlarms is not called.
        if (cursor.getCount() > 0) {
            ArrayList<Alarm> list = readAlarms(cursor);
            result = list.get(0);
        } else {
            cursor.close();
        }

        database.close();
        return result;
    }

    /**
     * readAlarms reverses the same mapping, so both methods must change together.
     */
    public final ContentValues toContentValues(Alarm alarm) {
        // Minute precision: a time of 07:30:45 is written as "07:30", and readAlarms parses it
        // back as 07:30:00.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        ContentValues values = new ContentValues();
        // A zero or negative id leaves the id column out, so insertAlarm takes the id that insert
        // returns; updateAlarm still matches rows by this id in its where clause.
        if (alarm.getAlarmId() > 0) {
            values.put("id", alarm.getAlarmId());
        }

        values.put("isEnabled", alarm.isEnabled());
        values.put("name", alarm.getLabel());
        values.put("year", alarm.getYear());
        values.put("month", alarm.getMonth());
        values.put("day", alarm.getDay());
        values.put("hour", alarm.getHour());
        values.put("minute", alarm.getMinute());
        values.put("isRepeatSunday", alarm.isSunday());
        values.put("isRepeatMonday", alarm.isMonday());
        values.put("isRepeatTuesday", alarm.isTuesday());
        values.put("isRepeatWednesday", alarm.isWednesday());
        values.put("isRepeatThursday", alarm.isThursday());
        values.put("isRepeatFriday", alarm.isFriday());
        values.put("isRepeatSaturday", alarm.isSaturday());
        values.put("isSnoozeEnabled", alarm.isSnoozeEnabled());
        // The fallback to the current time applies only to the written row; the alarm object keeps
        // its null created date.
        Calendar calendar = alarm.getCreatedDate();
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // Column names differ from the getters here (snoozeInterval holds the snooze duration,
        // snoozeRepeat the repeat mode); readAlarms uses the same pairing.
        values.put("snoozeInterval", alarm.getSnoozeDuration());
        values.put("snoozeRepeat", alarm.getRepeatMode());
        values.put("ringtonePath", alarm.getRingtone());
        values.put("volumeLow", alarm.getVolumeLow());
        values.put("volumeHigh", alarm.getVolumeHigh());
        values.put("vibrationPattern", alarm.getVibration());
        values.put("createdDate", dateFormat.format(calendar.getTime()));
        calendar = alarm.getModifiedDate();
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        values.put("modifiedDate", dateFormat.format(calendar.getTime()));
        // The four scheduling columns are filled only while the alarm is enabled and the value
        // is present. Otherwise they are written as null, so an update clears any value stored
        // earlier.
        if (alarm.isEnabled() && alarm.getAlarmIntent() != null) {
            // The bytes come from ParcelConverter.marshall; readAlarms rebuilds the Intent with
            // ParcelConverter.unmarshall and Intent.CREATOR.
            values.put("alarmIntent",
                    ParcelHelper.ParcelConverter.marshall(alarm.getAlarmIntent()));
        } else {
            values.putNull("alarmIntent");
        }

        if (alarm.isEnabled() && alarm.getNextAlarmTime() != null) {
            values.put("alarmWhen",
                    dateFormat.format(alarm.getNextAlarmTime().getTime()));
        } else {
            values.putNull("alarmWhen");
        }

        if (alarm.isEnabled() && alarm.getWeatherIntent() != null) {
            values.put("weatherUpdateIntent",
                    ParcelHelper.ParcelConverter.marshall(alarm.getWeatherIntent()));
        } else {
            values.putNull("weatherUpdateIntent");
        }

        if (alarm.isEnabled() && alarm.getWeatherUpdateTime() != null) {
            values.put("weatherUpdateWhen",
                    dateFormat.format(alarm.getWeatherUpdateTime().getTime()));
        } else {
            values.putNull("weatherUpdateWhen");
        }

        return values;
    }

    /**
     * Returns the number of rows the update changed, which is 0 when no row has the alarm's id.
     */
    public int updateAlarm(Alarm alarm) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // set updated field to be touched to current time
        if (touchOnUpdate) {
            // The stamp is set before toContentValues runs, so the new modified date is part of
            // the written row.
            alarm.setModifiedDate(Calendar.getInstance());
        }

        int affectedRows = database.update("alarm", toContentValues(alarm),
                "id = ?", new String[] { Integer.toString(alarm.getAlarmId()) });
        database.close();
        return affectedRows;
    }

    /**
     * Overwrites both dates on the passed alarm, so any created date it already held is replaced
     * by the current time.
     */
    public long insertAlarm(Alarm alarm) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // Set creation time and modification time to current time
        alarm.setCreatedDate(Calendar.getInstance());
        alarm.setModifiedDate(Calendar.getInstance());

        long id = database.insert("alarm", null, toContentValues(alarm));
        database.close();
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the alarm with id
        // -1.
        alarm.setAlarmId((int) id);
        return id;
    }

    /**
     * Deletes each alarm by id and stops at the first one that matches no row, returning false.
     * Rows deleted before that stay deleted. For ids 3, 9 and 5 with no row 9, row 3 is removed,
     * the loop stops, row 5 is left and the result is false.
     */
    public boolean deleteAlarms(final ArrayList<Alarm> items) {
        if (items.size() == 0) {
            // An empty list counts as success, and no database is opened.
            return true;
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int affectedRows = 0;
        for (Alarm item : items) {
            affectedRows = database.delete("alarm", "id = ?",
                    new String[] { Integer.toString(item.getAlarmId()) });
            if (affectedRows == 0) {
                break;
            }
        }

        database.close();
        return affectedRows != 0;
    }

    /**
     * Reads from the first row to the last and closes the cursor before returning, so callers must
     * not use it afterwards. Columns are looked up by name, so the query must return every column
     * read below.
     */
    public final ArrayList<Alarm> readAlarms(Cursor cursor) {
        ArrayList<Alarm> alarms = new ArrayList<Alarm>();

        if (cursor.moveToFirst()) {
            do {
                Alarm alarm = new Alarm();
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm", Locale.getDefault());

                alarm.setAlarmId(cursor.getInt(cursor.getColumnIndex("id")));
                alarm.setLabel(cursor.getString(cursor.getColumnIndex("name")));
                alarm.setYear(cursor.getInt(cursor.getColumnIndex("year")));
                alarm.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
                alarm.setDay(cursor.getInt(cursor.getColumnIndex("day")));
                alarm.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
                alarm.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
                // Flags are true only for the stored value 1; any other value reads as false.
                alarm.setSunday(cursor.getInt(cursor.getColumnIndex("isRepeatSunday")) == 1);
                alarm.setMonday(cursor.getInt(cursor.getColumnIndex("isRepeatMonday")) == 1);
                alarm.setTuesday(cursor.getInt(cursor.getColumnIndex("isRepeatTuesday")) == 1);
                alarm.setWednesday(cursor.getInt(cursor.getColumnIndex("isRepeatWednesday")) == 1);
                alarm.setThursday(cursor.getInt(cursor.getColumnIndex("isRepeatThursday")) == 1);
                alarm.setFriday(cursor.getInt(cursor.getColumnIndex("isRepeatFriday")) == 1);
                alarm.setSaturday(cursor.getInt(cursor.getColumnIndex("isRepeatSaturday")) == 1);
                alarm.setSnoozeEnabled(cursor.getInt(cursor.getColumnIndex("isSnoozeEnabled")) == 1);
                alarm.setSnoozeDuration(cursor.getString(cursor.getColumnIndex("snoozeInterval")));
                alarm.setRepeatMode(cursor.getString(cursor.getColumnIndex("snoozeRepeat")));
                alarm.setRingtone(cursor.getString(cursor.getColumnIndex("ringtonePath")));
                alarm.setVolumeLow(cursor.getInt(cursor.getColumnIndex("volumeLow")));
                alarm.setVolumeHigh(cursor.getInt(cursor.getColumnIndex("volumeHigh")));
                alarm.setVibration(cursor.getString(cursor
                        .getColumnIndex("vibrationPattern")));

                byte[] intentBytes = cursor
                        .getBlob(cursor.getColumnIndex("alarmIntent"));
                // A null blob gives a null intent, matching the putNull case in toContentValues.
                alarm.setAlarmIntent(intentBytes != null ? ParcelHelper.ParcelConverter.unmarshall(intentBytes, Intent.CREATOR) : null);

                intentBytes = cursor.getBlob(cursor
                        .getColumnIndex("weatherUpdateIntent"));
                alarm.setWeatherIntent(intentBytes != null ? ParcelHelper.ParcelConverter.unmarshall(intentBytes, Intent.CREATOR) : null);

                // If the stored date text cannot be parsed, the created date falls back to the
                // current time instead of failing the whole read.
                String value = null;
                try {
                    value = cursor.getString(cursor
                            .getColumnIndex("createdDate"));
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(value));
                    alarm.setCreatedDate(cal);
                } catch (ParseException ex) {
                    alarm.setCreatedDate(Calendar.getInstance());
                }

                try {
                    value = cursor.getString(cursor
                            .getColumnIndex("modifiedDate"));
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(value));
                    alarm.setModifiedDate(cal);
                } catch (ParseException ex) {
                    alarm.setModifiedDate(Calendar.getInstance());
                }

                try {
                    value = cursor.getString(cursor
                            .getColumnIndex("alarmWhen"));
                    Calendar cal;
                    // A null column, written for disabled alarms, gives a null time; text that
                    // cannot be parsed gives the current time instead.
                    if (value != null) {
                        cal = Calendar.getInstance();
                        cal.setTime(dateFormat.parse(value));
                        alarm.setNextAlarmTime(cal);
                    } else {
                        alarm.setNextAlarmTime(null);
                    }
                } catch (ParseException ex) {
                    alarm.setNextAlarmTime(Calendar.getInstance());
                }

                try {
                    value = cursor.getString(cursor
                            .getColumnIndex("weatherUpdateWhen"));
                    Calendar cal;
                    if (value != null) {
                        cal = Calendar.getInstance();
                        cal.setTime(dateFormat.parse(value));
                        alarm.setWeatherUpdateTime(cal);
                    } else {
                        alarm.setWeatherUpdateTime(null);
                    }
                } catch (ParseException ex) {
                    alarm.setWeatherUpdateTime(Calendar.getInstance());
                }

                // This runs after every other field is loaded, so enable() and
                // disable(false) act on the restored times and intents.
                Integer isEnabled = cursor.getInt(cursor
                        .getColumnIndex("isEnabled"));
                if (isEnabled == 1) {
                    alarm.enable();
                } else {
                    alarm.disable(false);
                }

                alarms.add(alarm);

                // Ends the loop after the last row has been added.
                if (cursor.moveToNext() == false)
                    break;
            } while (true);
        }

        cursor.close();
        return alarms;
    }
}
