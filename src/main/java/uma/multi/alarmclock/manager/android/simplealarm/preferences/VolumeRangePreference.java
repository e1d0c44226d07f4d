/*
 * Shows a RangeBar in a preference row and keeps its two values in the preference's
 * SharedPreferences as one "low,high" string. The bar's bounds and defaults come from integer
 * resources. Listeners given to the preference are held until onBindView hands them to the bar.
 * From then on every change of the pair is written back through saveValues. The static getValues
 * and saveValues read and write the same format without needing a preference instance.
 */
package uma.multi.alarmclock.manager.android.simplealarm.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.views.RangeBar;

/**
 * A preference holding a RangeBar whose low and high values are stored together under the
 * preference's key as "low,high".
 */
public class VolumeRangePreference extends Preference {
    /**
     * Assigned only in onBindView, so it is null until the row has been bound.
     */
    public RangeBar rangeBar;
    /**
     * These listeners wait here until onBindView passes them to the bar, which lets callers set
     * them before the view exists.
     */
    public RangeBar.OnLowValueFocusedListener onLowValueFocusedListener;
    public RangeBar.OnLowValueChangedListener onLowValueChangedListener;
    public RangeBar.OnLowValueUnfocusedListener onLowValueUnfocusedListener;
    public RangeBar.OnHighValueFocusedListener onHighValueFocusedListener;
    public RangeBar.OnHighValueChangedListener onHighValueChangedListener;
    public RangeBar.OnHighValueUnfocusedListener onHighValueUnfocusedListener;

    public VolumeRangePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_volume_range);
    }

    /**
     * Returns a list of low then high. With nothing stored, the defaults are joined and split
     * again, so 20 and 80 give "20,80" and then [20, 80]. A stored string must hold two
     * comma-separated integers; parseInt throws on anything else.
     */
    public static ArrayList<Integer> getValues(SharedPreferences prefs, String key, int defaultLow, int defaultHigh) {
        ArrayList<Integer> values = new ArrayList<>();
        String[] stored = prefs.getString(key, defaultLow + "," + defaultHigh).split(",");
        values.add(Integer.parseInt(stored[0]));
        values.add(Integer.parseInt(stored[1]));
        return values;
    }

    public static void saveValues(SharedPreferences prefs, String key, int low, int high) {
        // commit writes the pair before returning, so a getValues call right after sees it.
        prefs.edit().putString(key, low + "," + high).commit();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        Context context = getContext();
        rangeBar = view.findViewById(R.id.volumeRangeBar);
        rangeBar.setMinValue(context.getResources().getInteger(R.integer.alarmVolumeMinValue));
        rangeBar.setMaxValue(context.getResources().getInteger(R.integer.alarmVolumeMaxValue));
        ArrayList<Integer> values = getValues(getSharedPreferences(), getKey(),
                context.getResources().getInteger(R.integer.alarmVolumeDefaultValueLow),
                context.getResources().getInteger(R.integer.alarmVolumeDefaultValueHigh));
        rangeBar.setValueHigh(values.get(1));
        rangeBar.setValueLow(values.get(0));
        // The bar receives the listeners held at bind time; a listener set later reaches the bar
        // only on the next bind.
        rangeBar.setOnLowValueFocusedListener(onLowValueFocusedListener);
        rangeBar.setOnLowValueChangedListener(onLowValueChangedListener);
        rangeBar.setOnLowValueUnfocusedListener(onLowValueUnfocusedListener);
        rangeBar.setOnHighValueFocusedListener(onHighValueFocusedListener);
        rangeBar.setOnHighValueChangedListener(onHighValueChangedListener);
        rangeBar.setOnHighValueUnfocusedListener(onHighValueUnfocusedListener);
        // Every change of the pair is saved under this preference's key, so the next bind or
        // getValues call reads the new values.
        rangeBar.setOnValuesChangedListener(new RangeBar.OnValuesChangedListener() {
            public void onValuesChanged(int low, int high) {
                saveValues(getSharedPreferences(), getKey(), low, high);
            }
        });
    }

    public void setOnLowValueFocusedListener(RangeBar.OnLowValueFocusedListener listener) {
        this.onLowValueFocusedListener = listener;
    }

    public void setOnLowValueChangedListener(RangeBar.OnLowValueChangedListener listener) {
        this.onLowValueChangedListener = listener;
    }

    public void setOnLowValueUnfocusedListener(RangeBar.OnLowValueUnfocusedListener listener) {
        this.onLowValueUnfocusedListener = listener;
    }

    public void setOnHighValueFocusedListener(RangeBar.OnHighValueFocusedListener listener) {
        this.onHighValueFocusedListener = listener;
    }

    public void setOnHighValueChangedListener(RangeBar.OnHighValueChangedListener listener) {
        this.onHighValueChangedListener = listener;
    }

    public void setOnHighValueUnfocusedListener(RangeBar.OnHighValueUnfocusedListener listener) {
        this.onHighValueUnfocusedListener = listener;
    }
}
