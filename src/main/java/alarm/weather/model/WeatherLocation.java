/*
 * Mutable holder for one stored location row, pairing its coordinates and timestamps with the
 * service's LocationDetails.
 */
package alarm.weather.model;

import java.util.Calendar;

import alarm.weather.data.LocationDetails;

/**
 * A location the weather service knows, as stored in the accuweather_location table.
 */
public class WeatherLocation {
    /**
     * Row id of the location; zero until set.
     */
    public int id;
    /**
     * Kept apart from the GeoPosition inside details, matching the table's separate latitude and
     * longitude columns.
     */
    public double latitude;
    public double longitude;
    /**
     * Holds the service key that WeatherProvider.getHours sends when this location is chosen.
     */
    public LocationDetails details;
    /**
     * Both dates are null until set, as nothing here fills them.
     */
    public Calendar createdDate;
    public Calendar modifiedDate;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public LocationDetails getDetails() {
        return this.details;
    }

    public void setDetails(LocationDetails details) {
        this.details = details;
    }

    public Calendar getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(Calendar createdDate) {
        this.createdDate = createdDate;
    }

    public Calendar getModifiedDate() {
        return this.modifiedDate;
    }

    public void setModifiedDate(Calendar modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
