package app.alarm.clock.weather.core.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;

import uma.multi.alarmclock.manager.android.simplealarm.R;

/**
 * The time between two instants in days, hours and minutes, as text.
 */
public class TimeRange {
    public final Context context;
    public final long from;
    public final long to;

    public TimeRange(Context context, long from, long to) {
        this.context = context;
        this.from = from;
        this.to = to;
    }

    /**
     * For example "1 day, 2 hours and 5 minutes"; empty under a minute.
     */
    public String getLabel() {
        Resources resources = context.getResources();
        long minutes = Math.max(0, (to - from) / 60000);
        ArrayList<String> parts = new ArrayList<>();
        int days = (int) (minutes / 1440);
        int hours = (int) (minutes % 1440 / 60);
        int rest = (int) (minutes % 60);
        if (days > 0) parts.add(resources.getQuantityString(R.plurals.timeRangeDays, days, days));
        if (hours > 0) parts.add(resources.getQuantityString(R.plurals.timeRangeHours, hours, hours));
        if (rest > 0) parts.add(resources.getQuantityString(R.plurals.timeRangeMinutes, rest, rest));
        if (parts.size() < 2) return TextUtils.join("", parts);
        String last = parts.remove(parts.size() - 1);
        return resources.getString(R.string.formatTimeRangeAnd, TextUtils.join(", ", parts), last);
    }

    /**
     * The time left, as a list row shows it: "in 2 hours and 5 minutes".
     */
    @Override
    public String toString() {
        String label = getLabel();
        return label.isEmpty() ? context.getString(R.string.timeSpanInAFewSeconds)
                : context.getString(R.string.formatTimeRangeIn, label);
    }
}
