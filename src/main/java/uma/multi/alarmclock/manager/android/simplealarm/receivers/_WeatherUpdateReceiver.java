package uma.multi.alarmclock.manager.android.simplealarm.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;

import alarm.weather.data.LocationDetails;
import alarm.weather.model.LocationDao;
import alarm.weather.model.WeatherLocation;
import alarm.weather.model.WeatherProvider;

/**
 * Target of Alarm.createWeatherIntent, run ahead of an alarm with weather conditions: finds the
 * weather service's location for the phone's last known position, from the stored ones or else
 * from the service, and stores it. The work runs off the main thread.
 */
public class _WeatherUpdateReceiver extends BroadcastReceiver {
    /**
     * A stored location farther than this from the phone is asked of the service again.
     */
    public static final float MAX_DISTANCE_METERS = 10000;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            public void run() {
                try {
                    update(context);
                } finally {
                    result.finish();
                }
            }
        }).start();
    }

    /**
     * The phone's last known position, or null without one or without the permission.
     */
    @SuppressLint("MissingPermission")
    public static Location lastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    public WeatherLocation update(Context context) {
        Location location = lastKnownLocation(context);
        if (location == null) return null;

        LocationDao dao = new LocationDao(context);
        WeatherLocation nearest = dao.findNearest(location, 0);
        if (nearest != null) {
            Location stored = new Location("");
            stored.setLatitude(nearest.getLatitude());
            stored.setLongitude(nearest.getLongitude());
            if (stored.distanceTo(location) <= MAX_DISTANCE_METERS) return nearest;
        }

        try {
            JSONObject answer = new JSONObject(WeatherProvider.get(context,
                    "/locations/nearest?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()));
            WeatherLocation weatherLocation = new WeatherLocation();
            weatherLocation.setLatitude(answer.getDouble("latitude"));
            weatherLocation.setLongitude(answer.getDouble("longitude"));
            weatherLocation.setDetails(new LocationDetails(answer.getString("key"), answer.getString("name"),
                    answer.getDouble("latitude"), answer.getDouble("longitude")));
            dao.insertLocation(weatherLocation);
            return weatherLocation;
        } catch (Exception e) {
            return null;
        }
    }
}
