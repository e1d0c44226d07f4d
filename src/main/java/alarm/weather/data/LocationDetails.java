/*
 * Immutable value holding a location's service key, display name and coordinates, with the
 * coordinates wrapped in a nested GeoPosition.
 */
package alarm.weather.data;

import java.io.Serializable;

/**
 * The weather service's answer for a location: its key for weather requests, its name and its
 * position.
 */
public class LocationDetails implements Serializable {
    /**
     * The key identifies the location in weather requests; WeatherProvider.getHours sends it as
     * the location parameter.
     */
    public final String key;
    public final String name;
    public final GeoPosition geoPosition;

    public LocationDetails(String key, String name, double latitude, double longitude) {
        this.key = key;
        this.name = name;
        this.geoPosition = new GeoPosition(latitude, longitude);
    }

    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public GeoPosition getGeoPosition() {
        return this.geoPosition;
    }

    /**
     * Must be Serializable itself, since it is a field of a Serializable class; otherwise
     * serializing a LocationDetails would throw NotSerializableException.
     */
    public static class GeoPosition implements Serializable {
        public final double latitude;
        public final double longitude;

        public GeoPosition(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return this.latitude;
        }

        public double getLongitude() {
            return this.longitude;
        }
    }
}
