/*
 * Holds one weather rule of an alarm, evaluates it against hourly weather, and renders it as
 * localized text. isFulfilled gets the time window from TimeProvider, fetches that window's hours
 * from WeatherProvider, then checks the types and, when a selected type is precipitation, the
 * summed precipitation. The string fields carry fixed codes that isFulfilled, getDescription and
 * operatorSymbol compare against, each with a fallback branch for any other value. The same fields
 * travel three ways: as a Parcel, by Java serialization, and as table columns through AlarmSource.
 */
package alarm.weather.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import alarm.weather.util.DoubleFormatter;
import alarm.weather.util.WeatherTypes;
import uma.multi.alarmclock.manager.android.simplealarm.R;

/**
 * A weather condition of an alarm: the weather types to look for in an observation period, how
 * the period's hours must match them, an optional precipitation amount, and what a fulfilled
 * condition does (ring earlier or later by an amount, or cancel the alarm).
 */
public class WeatherCondition implements Parcelable, Serializable {
    /**
     * Zero until AlarmSource.insertWeatherCondition writes the row id back, and -1 after a failed
     * insert.
     */
    public int id;
    public int alarmId;
    public boolean enabled = true;
    public boolean cancel = false;
    /**
     * With the defaults a fulfilled condition rings 15 minutes earlier; in getDescription a true
     * cancel replaces the adjustment entirely.
     */
    public int timeAdjustmentAmount = 15;
    /**
     * "hour" is described in hours by getDescription; any other value is described as minutes.
     */
    public String timeAdjustmentLength = "minute";
    /**
     * "later" is described as later; any other value as earlier.
     */
    public String timeAdjustmentAdjustment = "earlier";
    /**
     * Kept sorted by setWeatherTypes; equals compares it in order.
     */
    public ArrayList<String> weatherTypes = new ArrayList<>();
    /**
     * "always" needs every hour to match, "never" needs none, and any other value needs at least
     * one.
     */
    public String weatherMatching = "atLeastOneMatch";
    public double precipitationAmount = 0;
    /**
     * "in" and "cm" convert the millimetre sum in isFulfilled; any other unit compares the
     * millimetres as they are.
     */
    public String precipitationUnit = "in";
    /**
     * "gt", "lt" and "lte" compare as named; any other value means greater than or equal.
     */
    public String precipitationOperator = "gte";
    public int observationHours = 8;
    /**
     * "forecast" looks ahead from the moment; TimeProvider treats any other value as looking back.
     */
    public String observationPeriod = "historical";

    public WeatherCondition() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlarmId() {
        return this.alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCancel() {
        return this.cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public int getTimeAdjustmentAmount() {
        return this.timeAdjustmentAmount;
    }

    public void setTimeAdjustmentAmount(int amount) {
        this.timeAdjustmentAmount = amount;
    }

    public String getTimeAdjustmentLength() {
        return this.timeAdjustmentLength;
    }

    public void setTimeAdjustmentLength(String length) {
        this.timeAdjustmentLength = length;
    }

    public String getTimeAdjustmentAdjustment() {
        return this.timeAdjustmentAdjustment;
    }

    public void setTimeAdjustmentAdjustment(String adjustment) {
        this.timeAdjustmentAdjustment = adjustment;
    }

    /**
     * Returns the held list itself, so entries added through it are not re-sorted and can make
     * otherwise equal conditions compare unequal.
     */
    public List<String> getWeatherTypes() {
        return this.weatherTypes;
    }

    /**
     * The types are kept sorted, so two conditions with the same types compare equal whatever
     * order the types were picked in.
     */
    public void setWeatherTypes(List<String> weatherTypes) {
        // Copying detaches the condition from the caller's list, so a fixed-size list from
        // Arrays.asList is accepted and later changes to the source do not reach the condition.
        this.weatherTypes = new ArrayList<>(weatherTypes);
        Collections.sort(this.weatherTypes);
    }

    public String getWeatherMatching() {
        return this.weatherMatching;
    }

    public void setWeatherMatching(String weatherMatching) {
        this.weatherMatching = weatherMatching;
    }

    public double getPrecipitationAmount() {
        return this.precipitationAmount;
    }

    public void setPrecipitationAmount(double amount) {
        this.precipitationAmount = amount;
    }

    public String getPrecipitationUnit() {
        return this.precipitationUnit;
    }

    public void setPrecipitationUnit(String unit) {
        this.precipitationUnit = unit;
    }

    public String getPrecipitationOperator() {
        return this.precipitationOperator;
    }

    public void setPrecipitationOperator(String operator) {
        this.precipitationOperator = operator;
    }

    public int getObservationHours() {
        return this.observationHours;
    }

    public void setObservationHours(int hours) {
        this.observationHours = hours;
    }

    public String getObservationPeriod() {
        return this.observationPeriod;
    }

    public void setObservationPeriod(String period) {
        this.observationPeriod = period;
    }

    /**
     * True when any selected type is in WeatherTypes' precipitation list; this decides whether
     * isFulfilled and getDescription take the amount into account.
     */
    public boolean hasPrecipitationType() {
        for (String type : weatherTypes) {
            if (WeatherTypes.getPrecipitationTypes().contains(type)) return true;
        }
        return false;
    }

    /**
     * Judges the observation period's hours: their types against the selected ones by the
     * matching rule, and, where a selected type is precipitation, the period's precipitation in
     * the chosen unit against the amount by the operator. No weather data means not fulfilled.
     */
    public boolean isFulfilled(Calendar now, WeatherProvider weatherProvider, TimeProvider timeProvider) {
        // period is {from, to} in milliseconds; with the defaults of 8 hours and historical it
        // spans the 8 hours up to now.
        long[] period = timeProvider.getObservationPeriod(now, observationHours, observationPeriod);
        List<WeatherProvider.Hour> hours = weatherProvider.getHours(period[0], period[1]);
        // No hours ends the check here; otherwise the zero match count would make both "never" and
        // "always" (0 == 0) come out true.
        if (hours == null || hours.isEmpty()) return false;

        int matches = 0;
        double precipitationMm = 0;
        // Precipitation is summed over every hour in the period, not only the hours whose type
        // matched.
        for (WeatherProvider.Hour hour : hours) {
            if (weatherTypes.contains(hour.type)) matches++;
            precipitationMm += hour.precipitationMm;
        }

        boolean typesMatch;
        switch (weatherMatching) {
            case "always":
                // Example with 8 hours of which 3 match: always gives false, never gives false,
                // and the default gives true.
                typesMatch = matches == hours.size();
                break;
            case "never":
                typesMatch = matches == 0;
                break;
            default:
                typesMatch = matches > 0;
        }
        if (!typesMatch) return false;
        // Without a precipitation type the types alone decide, and the amount fields are ignored.
        if (!hasPrecipitationType()) return true;

        // Converts the millimetre sum to the condition's unit: 12.7 mm is 0.5 in or 1.27 cm, while
        // any other unit keeps millimetres.
        double precipitation = precipitationMm / ("in".equals(precipitationUnit) ? 25.4 : "cm".equals(precipitationUnit) ? 10 : 1);
        // With 0.5 in measured and an amount of 0.5, the default 0.5 >= 0.5 fulfils while gt does
        // not; with the default amount of 0, gte lets even a dry period pass.
        switch (precipitationOperator) {
            case "gt":
                return precipitation > precipitationAmount;
            case "lt":
                return precipitation < precipitationAmount;
            case "lte":
                return precipitation <= precipitationAmount;
            default:
                return precipitation >= precipitationAmount;
        }
    }

    /**
     * Builds one sentence from string resources: the action, the matching rule with the type
     * names, the period, and for precipitation types the amount.
     */
    public String getDescription(Context context) {
        Resources resources = context.getResources();
        // The two arrays are parallel: a type value at index i is shown with the entry at i, and a
        // value missing from the values array is shown as it is.
        List<String> typeValues = Arrays.asList(resources.getStringArray(R.array.weatherTypeValues));
        String[] typeEntries = resources.getStringArray(R.array.weatherTypeEntries);
        ArrayList<String> types = new ArrayList<>();
        for (String type : weatherTypes) {
            int index = typeValues.indexOf(type);
            types.add(index >= 0 ? typeEntries[index] : type);
        }

        String action;
        // A cancelling condition shows only the cancel text, leaving out the adjustment fields.
        if (cancel) {
            action = resources.getString(R.string.textDescriptionCancel);
        } else {
            int lengthRes = timeAdjustmentLength.equals("hour") ? R.plurals.timeRangeHours : R.plurals.timeRangeMinutes;
            // getQuantityString picks the plural form by the amount and also formats it into the
            // text, which is why the amount is passed twice.
            action = resources.getString(timeAdjustmentAdjustment.equals("later") ? R.string.formatDescriptionLater : R.string.formatDescriptionEarlier,
                    resources.getQuantityString(lengthRes, timeAdjustmentAmount, timeAdjustmentAmount));
        }

        int matchingRes = weatherMatching.equals("always") ? R.string.formatDescriptionAlways
                : weatherMatching.equals("never") ? R.string.formatDescriptionNever : R.string.formatDescriptionAtLeastOne;
        int periodRes = observationPeriod.equals("forecast") ? R.plurals.formatDescriptionForecast : R.plurals.formatDescriptionHistorical;
        // Parts are joined with single spaces in the fixed order action, types, period.
        String description = action + " " + resources.getString(matchingRes, TextUtils.join(", ", types)) + " "
                + resources.getQuantityString(periodRes, observationHours, observationHours);
        // The precipitation part uses operatorSymbol and DoubleFormatter, so an amount of 2.0
        // shows as 2, and the unit code is shown raw.
        if (hasPrecipitationType()) {
            description += " " + resources.getString(R.string.formatDescriptionPrecipitation,
                    operatorSymbol(), DoubleFormatter.format(precipitationAmount), precipitationUnit);
        }
        return description;
    }

    /**
     * Maps the operator code to its symbol with the same default as isFulfilled, so an unknown
     * code is both shown and judged as ≥.
     */
    public final String operatorSymbol() {
        switch (precipitationOperator) {
            case "gt": return ">";
            case "lt": return "<";
            case "lte": return "≤";
            default: return "≥";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeatherCondition)) return false;
        WeatherCondition c = (WeatherCondition) o;
        // Compares every stored field; weatherTypes is compared in order, which setWeatherTypes'
        // sorting makes independent of pick order for lists set through it.
        return id == c.id && alarmId == c.alarmId && enabled == c.enabled && cancel == c.cancel
                && timeAdjustmentAmount == c.timeAdjustmentAmount
                && TextUtils.equals(timeAdjustmentLength, c.timeAdjustmentLength)
                && TextUtils.equals(timeAdjustmentAdjustment, c.timeAdjustmentAdjustment)
                && weatherTypes.equals(c.weatherTypes)
                && TextUtils.equals(weatherMatching, c.weatherMatching)
                && precipitationAmount == c.precipitationAmount
                && TextUtils.equals(precipitationUnit, c.precipitationUnit)
                && TextUtils.equals(precipitationOperator, c.precipitationOperator)
                && observationHours == c.observationHours
                && TextUtils.equals(observationPeriod, c.observationPeriod);
    }

    @Override
    public int hashCode() {
        // Uses only id and weatherTypes, both compared in equals, so equal conditions always hash
        // equal; conditions differing only in other fields share a hash.
        return id * 31 + weatherTypes.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must be the read order in the Parcel constructor; a new field has
        // to be added at the same place in both.
        dest.writeInt(id);
        dest.writeInt(alarmId);
        // Booleans go as single bytes, read back with 1 as true.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (cancel ? 1 : 0));
        dest.writeInt(timeAdjustmentAmount);
        dest.writeString(timeAdjustmentLength);
        dest.writeString(timeAdjustmentAdjustment);
        dest.writeStringList(weatherTypes);
        dest.writeString(weatherMatching);
        dest.writeDouble(precipitationAmount);
        dest.writeString(precipitationUnit);
        dest.writeString(precipitationOperator);
        dest.writeInt(observationHours);
        dest.writeString(observationPeriod);
    }

    public WeatherCondition(Parcel in) {
        id = in.readInt();
        alarmId = in.readInt();
        enabled = in.readByte() == 1;
        cancel = in.readByte() == 1;
        timeAdjustmentAmount = in.readInt();
        timeAdjustmentLength = in.readString();
        timeAdjustmentAdjustment = in.readString();
        // readStringList fills the list made by the field initializer, which runs before this
        // body; the types come back in the written order, already sorted when they were set
        // through setWeatherTypes.
        in.readStringList(weatherTypes);
        weatherMatching = in.readString();
        precipitationAmount = in.readDouble();
        precipitationUnit = in.readString();
        precipitationOperator = in.readString();
        observationHours = in.readInt();
        observationPeriod = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild conditions from
     * a Parcel.
     */
    public static final Parcelable.Creator<WeatherCondition> CREATOR = new Parcelable.Creator<WeatherCondition>() {
        @Override
        public WeatherCondition createFromParcel(Parcel source) {
            return new WeatherCondition(source);
        }

        @Override
        public WeatherCondition[] newArray(int size) {
            return new WeatherCondition[size];
        }
    };
}
