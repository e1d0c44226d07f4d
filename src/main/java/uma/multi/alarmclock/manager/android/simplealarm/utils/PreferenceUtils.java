/*
 * Turns preference values into visible summaries across a whole preference tree. setupScreen walks
 * the groups depth first and gives each leaf preference a listener. That listener calls showValue
 * and then refreshes the root adapter so the list redraws the new summary. After attaching the
 * listener, it shows the current value once, but only for list, text and multi-select preferences.
 * showValue is the single place where a raw value becomes summary text, so both the initial
 * display and later changes render the same way.
 */
package uma.multi.alarmclock.manager.android.simplealarm.utils;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Set;

/**
 * Binds each preference's summary to its value: every preference of the screen gets a change
 * listener that shows the new value, and later code may chain onto that listener.
 */
public final class PreferenceUtils {
    /**
     * rootAdapter is passed unchanged into every recursive call, so a change in any nested group
     * refreshes the one top-level list.
     */
    public static void setupScreen(PreferenceGroup group, final ListAdapter rootAdapter) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Groups get no listener and no summary of their own; only their leaves do.
            if (preference instanceof PreferenceGroup) {
                setupScreen((PreferenceGroup) preference, rootAdapter);
                continue;
            }

            Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    showValue(preference, newValue);
                    // Summaries live in the adapter's rows, so without this refresh the row keeps
                    // showing the old text; adapters that are not a BaseAdapter are left as they
                    // are.
                    if (rootAdapter instanceof BaseAdapter) {
                        ((BaseAdapter) rootAdapter).notifyDataSetChanged();
                    }
                    // Returning true lets the preference store the value after the summary is
                    // updated.
                    return true;
                }
            };
            preference.setOnPreferenceChangeListener(listener);

            // Other leaf types, such as two-state preferences, keep the listener but get no
            // summary here.
            if (preference instanceof ListPreference) {
                showValue(preference, ((ListPreference) preference).getValue());
            } else if (preference instanceof EditTextPreference) {
                showValue(preference, ((EditTextPreference) preference).getText());
            } else if (preference instanceof MultiSelectListPreference) {
                showValue(preference, ((MultiSelectListPreference) preference).getValues());
            }
        }
    }

    public static void showValue(Preference preference, Object value) {
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            // The value is looked up among the entry values and shown as the matching entry label.
            // For example, with entry values {a, b} and the value "b", index 1 gives the second
            // entry; an unknown or null value gives -1 and clears the summary.
            int index = list.findIndexOfValue((String) value);
            list.setSummary(index >= 0 ? list.getEntries()[index] : null);
        } else if (preference instanceof MultiSelectListPreference) {
            MultiSelectListPreference list = (MultiSelectListPreference) preference;
            ArrayList<CharSequence> entries = new ArrayList<>();
            CharSequence[] values = list.getEntryValues();
            for (int i = 0; i < values.length; i++) {
                // Matching goes by entry value, so labels come out in entry order rather than
                // selection order, and an empty set yields an empty summary.
                if (((Set<?>) value).contains(values[i].toString())) entries.add(list.getEntries()[i]);
            }
            list.setSummary(TextUtils.join(", ", entries));
        } else if (preference instanceof EditTextPreference) {
            // The text itself is the summary; a value that is not a String throws
            // ClassCastException.
            preference.setSummary((String) value);
        }
    }
}
