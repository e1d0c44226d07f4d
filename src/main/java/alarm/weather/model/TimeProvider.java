package alarm.weather.model;

import android.content.Context;

import java.util.Calendar;

/**
 * What isFulfilled needs of time: the span of an observation period around a moment.
 */
public class TimeProvider {
    public TimeProvider(Context context) {
    }

    /**
     * The hours before now for "historical", the hours after now for "forecast", as
     * {from, to} in milliseconds.
     */
    public long[] getObservationPeriod(Calendar now, int hours, String period) {
        long time = now.getTimeInMillis();
        long span = hours * 3600000L;
        return period.equals("forecast") ? new long[] { time, time + span } : new long[] { time - span, time };
    }
}
