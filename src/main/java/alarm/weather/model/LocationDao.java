/*
 * Persists WeatherLocation records in the accuweather_location table through DatabaseHelper.
 * toContentValues and readLocations are the two halves of one column mapping. The details object
 * is stored as a Java-serialized blob through SerializationUtils, and dates are stored as
 * minute-precision text. findNearest and deleteByName load every row through getAllLocations and
 * work on the list in memory. touchOnUpdate has the same role as in AlarmDao.
 */
package alarm.weather.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import alarm.weather.data.LocationDetails;
import alarm.weather.db.DatabaseHelper;
import org.apache.commons.lang3.SerializationUtils;

public class LocationDao {
    public final DatabaseHelper dbHelper;

    public boolean touchOnUpdate = true;

    public LocationDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public ArrayList<WeatherLocation> getAllLocations() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // readLocations closes the cursor, so only the database is closed here.
        Cursor cursor = database.rawQuery("select * from accuweather_location", null);
        ArrayList<WeatherLocation> alarms = readLocations(cursor);
        database.close();
        return alarms;
    }

    /**
     * There is no null fallback for the two dates here, so both must be set before this is called;
     * insertLocation sets them, and rows read back always get them.
     */
    public final ContentValues toContentValues(WeatherLocation location) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        ContentValues values = new ContentValues();
        // A zero or negative id leaves the id column out, so insertLocation takes the id that
        // insert returns.
        if (location.getId() > 0) {
            values.put("id", location.getId());
        }
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        // SerializationUtils needs the details to be Serializable; readLocations reverses this
        // with deserialize.
        values.put("data", SerializationUtils.serialize(location.getDetails()));
        values.put("createdDate", dateFormat.format(location.getCreatedDate().getTime()));
        values.put("modifiedDate", dateFormat.format(location.getModifiedDate().getTime()));
        return values;
    }

    /**
     * Returns the number of rows updated, which is 0 when no row has the location's id.
     */
    public int updateLocation(WeatherLocation location) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        if (touchOnUpdate) {
            location.setModifiedDate(Calendar.getInstance());
        }

        int affectedRows = database.update("accuweather_location", toContentValues(location),
                "id = ?", new String[] { Integer.toString(location.getId()) });
        database.close();
        return affectedRows;
    }

    public WeatherLocation findNearest(Location location, int listenerId) {
        // The stored location with the shortest distance to the given one, or null when none is
        // stored.
        WeatherLocation nearest = null;
        // Starting at Float.MAX_VALUE means the first location read replaces it with a finite
        // distance.
        float nearestDistance = Float.MAX_VALUE;
        Iterator<WeatherLocation> iterator = getAllLocations().iterator();
        while (iterator.hasNext()) {
            WeatherLocation stored = iterator.next();
            LocationDetails details = stored.getDetails();
            Location storedLocation = new Location("");
            // The distance is measured to the geo position inside each record's details, not to
            // its latitude and longitude columns.
            storedLocation.setLatitude(details.getGeoPosition().getLatitude());
            storedLocation.setLongitude(details.getGeoPosition().getLongitude());
            float distance = location.distanceTo(storedLocation);
            // The comparison is strict, so when two locations are equally near, the one read first
            // is kept.
            if (distance < nearestDistance) {
                nearest = stored;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    public long insertLocation(WeatherLocation location) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        location.setCreatedDate(Calendar.getInstance());
        location.setModifiedDate(Calendar.getInstance());

        long id = database.insert("accuweather_location", null, toContentValues(location));
        database.close();
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the location with
        // id -1.
        location.setId((int) id);
        return id;
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has this id.
     */
    public int deleteLocation(int id) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        int affectedRows;
        affectedRows = database.delete("accuweather_location", "id = ?",
                new String[] { Integer.toString(id) });

        database.close();
        return affectedRows;
    }

    /**
     * Deletes every stored location whose details name equals the given name exactly
     * (case-sensitive), one row at a time through deleteLocation. It returns false at the first
     * deletion that removes nothing, and returns true when all matches were deleted or there were
     * none.
     */
    public boolean deleteByName(String name)
    {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ArrayList<WeatherLocation> allLocations = getAllLocations();

        for(WeatherLocation location : allLocations)
        {
            if(location.getDetails().getName().equals(name))
            {
                int affectedRows = deleteLocation(location.getId());
                if(affectedRows == 0)
                    return false;
            }
        }

        database.close();
        return true;
    }

    public final ArrayList<WeatherLocation> readLocations(Cursor cursor) {
        ArrayList<WeatherLocation> locations = new ArrayList<WeatherLocation>();

        if (cursor.moveToFirst()) {
            do {
                WeatherLocation location = new WeatherLocation();
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm", Locale.getDefault());

                location.setId(cursor.getInt(cursor.getColumnIndex("id")));
                location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
                // A null blob leaves the details unset, so later code that reads the details
                // (findNearest, deleteByName) needs a non-null blob in every row.
                if(data != null) {
                    LocationDetails details = SerializationUtils
                            .deserialize(data);
                    location.setDetails(details);
                }

                // If the stored date text cannot be parsed, the created date falls back to the
                // current time instead of failing the whole read.
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(cursor.getString(cursor.getColumnIndex("createdDate"))));
                    location.setCreatedDate(cal);
                } catch (ParseException ex) {
                    location.setCreatedDate(Calendar.getInstance());
                }

                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(cursor.getString(cursor.getColumnIndex("modifiedDate"))));
                    location.setModifiedDate(cal);
                } catch (ParseException ex) {
                    location.setModifiedDate(Calendar.getInstance());
                }

                locations.add(location);

                if (cursor.moveToNext() == false)
                    break;
            } while (true);
        }

        cursor.close();
        return locations;
    }
}
