package uma.multi.alarmclock.manager.android.simplealarm.helpers;

import android.content.Context;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmSource;

/**
 * How many weather conditions an alarm may keep: a fixed number while unpaid, no limit once paid.
 */
public class AlarmPositionResolver {
    public static final int FREE_WEATHER_CONDITIONS = 2;

    public final FeatureManager features;

    public AlarmPositionResolver(Context context, FeatureManager features, AlarmSource source) {
        this.features = features;
    }

    /**
     * -1 means no limit.
     */
    public int resolve(Alarm alarm) {
        return features.isPaid() ? -1 : FREE_WEATHER_CONDITIONS;
    }

    public boolean canAddWeatherCondition(Alarm alarm) {
        int limit = resolve(alarm);
        return limit == -1 || alarm.getWeatherConditions().size() < limit;
    }
}
