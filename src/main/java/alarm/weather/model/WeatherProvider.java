/*
 * Fetches hourly weather over HTTP for a stored location and turns the JSON answer into Hour
 * values for WeatherCondition.isFulfilled. getHours picks the location through LocationDao and
 * builds the request path, then get prefixes that path with the configured address and reads the
 * whole body as UTF-8 text.
 */
package alarm.weather.model;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.receivers._WeatherUpdateReceiver;

/**
 * Hourly weather for the stored location, from the weather service whose address the
 * weatherServiceUrl setting holds.
 */
public class WeatherProvider {
    public final Context context;

    public WeatherProvider(Context context) {
        this.context = context;
    }

    /**
     * One hour of weather: its time as the service sent it, its type code as matched against a
     * condition's types, and its precipitation in millimetres.
     */
    public static final class Hour {
        public final long time;
        public final String type;
        public final double precipitationMm;

        public Hour(long time, String type, double precipitationMm) {
            this.time = time;
            this.type = type;
            this.precipitationMm = precipitationMm;
        }
    }

    /**
     * Falls back to the default address resource when the setting is unset.
     */
    public static String getServiceUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.prefKeyWeatherServiceUrl), context.getString(R.string.weatherServiceUrlDefault));
    }

    /**
     * A failed connection, a connect or read taking over 10 seconds, or an HTTP error status
     * reaching getInputStream throws IOException to the caller.
     */
    public static String get(Context context, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getServiceUrl(context) + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            // disconnect runs in finally after try-with-resources has closed the stream, whether
            // reading succeeded or not.
            connection.disconnect();
        }
    }

    /**
     * The hours from..to of the stored location nearest to the phone, or of the most recently
     * stored one when the phone's position is unknown; empty without a location or an answer.
     */
    public List<Hour> getHours(long from, long to) {
        ArrayList<Hour> hours = new ArrayList<>();
        LocationDao dao = new LocationDao(context);
        ArrayList<WeatherLocation> locations = dao.getAllLocations();
        if (locations.isEmpty()) return hours;
        Location here = _WeatherUpdateReceiver.lastKnownLocation(context);
        // Without a position the last row returned by getAllLocations is used.
        String key = (here == null ? locations.get(locations.size() - 1) : dao.findNearest(here, 0)).getDetails().getKey();
        try {
            // The answer must be a JSON array of objects with time, type and precipitationMm; a
            // missing key or malformed text throws and empties the result.
            JSONArray array = new JSONArray(get(context, "/hourly?location=" + key + "&from=" + from + "&to=" + to));
            for (int i = 0; i < array.length(); i++) {
                JSONObject hour = array.getJSONObject(i);
                hours.add(new Hour(hour.getLong("time"), hour.getString("type"), hour.getDouble("precipitationMm")));
            }
        } catch (Exception e) {
            // Partial results are dropped, so the caller gets every hour or none, and isFulfilled
            // reads none as not fulfilled.
            hours.clear();
        }
        return hours;
    }
}
