/*
 * Creates the three-table SQLite schema on first open and names the database file and schema
 * version that SQLiteOpenHelper opens.
 */
package alarm.weather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: alarms, their weather conditions, and the weather service's locations.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The file name in the app's database directory; changing it makes the app start from an empty
     * database.
     */
    public static final String NAME = "alarms.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
     * onUpgrade run on existing installs.
     */
    public static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are integer columns read back with 1 as true; dates, snooze settings and the
        // when columns are text, and the scheduled intents are stored as blobs.
        db.execSQL("create table alarm (id integer primary key autoincrement, isEnabled integer, name text,"
                + " year integer, month integer, day integer, hour integer, minute integer,"
                + " isRepeatSunday integer, isRepeatMonday integer, isRepeatTuesday integer,"
                + " isRepeatWednesday integer, isRepeatThursday integer, isRepeatFriday integer,"
                + " isRepeatSaturday integer, isSnoozeEnabled integer, snoozeInterval text, snoozeRepeat text,"
                + " ringtonePath text, volumeLow integer, volumeHigh integer, vibrationPattern text,"
                + " createdDate text, modifiedDate text, alarmIntent blob, alarmWhen text,"
                + " weatherUpdateIntent blob, weatherUpdateWhen text)");
        // alarmId refers to an alarm row by value only, with no foreign key declared, so
        // conditions stay until deleted themselves; weatherTypes holds the types joined with
        // commas.
        db.execSQL("create table weather_condition (id integer primary key autoincrement, alarmId integer,"
                + " isEnabled integer, isCancel integer, timeAdjustmentAmount integer, timeAdjustmentLength text,"
                + " timeAdjustmentAdjustment text, weatherTypes text, weatherMatching text,"
                + " precipitationAmount real, precipitationUnit text, precipitationOperator text,"
                + " observationHours integer, observationPeriod text)");
        // The location details go into the data blob, while the position has its own real columns.
        db.execSQL("create table accuweather_location (id integer primary key autoincrement, latitude real,"
                + " longitude real, data blob, createdDate text, modifiedDate text)");
    }

    /**
     * Empty: with VERSION at 1 there is no earlier schema to migrate from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
