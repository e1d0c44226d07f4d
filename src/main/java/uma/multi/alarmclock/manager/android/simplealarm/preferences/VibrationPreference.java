package uma.multi.alarmclock.manager.android.simplealarm.preferences;

import android.content.Context;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The vibration pattern list, removed where the phone cannot vibrate.
 */
public class VibrationPreference extends ListPreference {
    public VibrationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isVibrationSupported() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    /**
     * The waveform of a stored pattern value; null for "none".
     */
    public static long[] patternOf(String value) {
        if ("short".equals(value)) return new long[] { 0, 400, 600 };
        if ("long".equals(value)) return new long[] { 0, 1500, 500 };
        return null;
    }
}
