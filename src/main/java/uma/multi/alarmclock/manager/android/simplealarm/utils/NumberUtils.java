package uma.multi.alarmclock.manager.android.simplealarm.utils;

public final class NumberUtils {
    /**
     * Maps value from the range inMin..inMax linearly onto outMin..outMax.
     */
    public static double mapRange(double value, double inMin, double inMax, double outMin, double outMax) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }
}
