/*
 * Reads, writes and deletes alarms' weather conditions as rows, converting between a
 * WeatherCondition's fields and the columns. toContentValues feeds both insert and update, and
 * getWeatherConditions reverses it, so the two must cover the same columns. Every method works
 * through the one DatabaseHelper made in the constructor.
 */
package alarm.weather.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import alarm.weather.db.DatabaseHelper;

/**
 * Data access for the weather_condition table. Every call opens its own database handle and
 * closes it before returning.
 */
public class AlarmSource {
    public final DatabaseHelper dbHelper;

    public AlarmSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns the alarm's conditions in id order, which under autoincrement is insertion order, or
     * an empty list when it has none. Columns are found by name, and getColumnIndexOrThrow throws
     * IllegalArgumentException if the schema lacks one.
     */
    public ArrayList<WeatherCondition> getWeatherConditions(int alarmId) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from weather_condition where alarmId = ? order by id",
                new String[] { Integer.toString(alarmId) });
        ArrayList<WeatherCondition> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            WeatherCondition wc = new WeatherCondition();
            wc.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            wc.setAlarmId(cursor.getInt(cursor.getColumnIndexOrThrow("alarmId")));
            // Booleans are stored as integers; only 1 counts as true.
            wc.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("isEnabled")) == 1);
            wc.setCancel(cursor.getInt(cursor.getColumnIndexOrThrow("isCancel")) == 1);
            wc.setTimeAdjustmentAmount(cursor.getInt(cursor.getColumnIndexOrThrow("timeAdjustmentAmount")));
            wc.setTimeAdjustmentLength(cursor.getString(cursor.getColumnIndexOrThrow("timeAdjustmentLength")));
            wc.setTimeAdjustmentAdjustment(cursor.getString(cursor.getColumnIndexOrThrow("timeAdjustmentAdjustment")));
            String types = cursor.getString(cursor.getColumnIndexOrThrow("weatherTypes"));
            // An empty string must become an empty list, because "".split(",") gives one empty
            // element; "snow,rain" gives [snow, rain], which setWeatherTypes copies and sorts to
            // [rain, snow].
            wc.setWeatherTypes(types.isEmpty() ? new ArrayList<String>() : Arrays.asList(types.split(",")));
            wc.setWeatherMatching(cursor.getString(cursor.getColumnIndexOrThrow("weatherMatching")));
            wc.setPrecipitationAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("precipitationAmount")));
            wc.setPrecipitationUnit(cursor.getString(cursor.getColumnIndexOrThrow("precipitationUnit")));
            wc.setPrecipitationOperator(cursor.getString(cursor.getColumnIndexOrThrow("precipitationOperator")));
            wc.setObservationHours(cursor.getInt(cursor.getColumnIndexOrThrow("observationHours")));
            wc.setObservationPeriod(cursor.getString(cursor.getColumnIndexOrThrow("observationPeriod")));
            result.add(wc);
        }
        cursor.close();
        database.close();
        return result;
    }

    public boolean weatherConditionExists(int id) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select id from weather_condition where id = ?",
                new String[] { Integer.toString(id) });
        // Only the row count is needed, so the query selects the id alone.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        database.close();
        return exists;
    }

    /**
     * Leaves out id, so insert lets SQLite assign it and update never changes a row's key. Types
     * are joined with commas, so a type containing a comma would read back as two types.
     */
    public final ContentValues toContentValues(WeatherCondition wc) {
        ContentValues values = new ContentValues();
        values.put("alarmId", wc.getAlarmId());
        values.put("isEnabled", wc.isEnabled());
        values.put("isCancel", wc.isCancel());
        values.put("timeAdjustmentAmount", wc.getTimeAdjustmentAmount());
        values.put("timeAdjustmentLength", wc.getTimeAdjustmentLength());
        values.put("timeAdjustmentAdjustment", wc.getTimeAdjustmentAdjustment());
        values.put("weatherTypes", TextUtils.join(",", wc.getWeatherTypes()));
        values.put("weatherMatching", wc.getWeatherMatching());
        values.put("precipitationAmount", wc.getPrecipitationAmount());
        values.put("precipitationUnit", wc.getPrecipitationUnit());
        values.put("precipitationOperator", wc.getPrecipitationOperator());
        values.put("observationHours", wc.getObservationHours());
        values.put("observationPeriod", wc.getObservationPeriod());
        return values;
    }

    /**
     * Updates the row whose id matches the condition's and returns how many rows changed: 0 when
     * no such row exists, as for a condition not yet inserted.
     */
    public int updateWeatherCondition(WeatherCondition wc) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int affectedRows = database.update("weather_condition", toContentValues(wc), "id = ?",
                new String[] { Integer.toString(wc.getId()) });
        database.close();
        return affectedRows;
    }

    /**
     * The new row's id is written back into the condition; -1 marks a failed insert.
     */
    public long insertWeatherCondition(WeatherCondition wc) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long id = database.insert("weather_condition", null, toContentValues(wc));
        database.close();
        // The long row id is narrowed to int, so ids are expected to stay within int range; after
        // a failed insert the condition's id becomes -1.
        wc.setId((int) id);
        return id;
    }

    /**
     * True when every condition's row was deleted.
     */
    public boolean deleteWeatherConditions(ArrayList<WeatherCondition> conditions) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        boolean allDeleted = true;
        for (WeatherCondition wc : conditions) {
            // The &= keeps looping after a failed delete, so every condition is tried; the result
            // turns false if any id matched no row, and an empty list returns true.
            allDeleted &= database.delete("weather_condition", "id = ?", new String[] { Integer.toString(wc.getId()) }) > 0;
        }
        database.close();
        return allDeleted;
    }
}
