/*
 * Combines several preference change listeners into one, so a preference with a single listener
 * slot can run them all in the order they were added.
 */
package app.preference;

import android.preference.Preference;

import java.util.ArrayList;

public class ChainedPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    public final ArrayList<Preference.OnPreferenceChangeListener> listeners = new ArrayList<>();

    public void addListener(Preference.OnPreferenceChangeListener listener) {
        listeners.add(listener);
    }

    // Accepts the change only if every registered listener accepts it.
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        for (Preference.OnPreferenceChangeListener listener : listeners) {
            // Stops at the first rejection, so listeners added after it are not called for that
            // change.
            if (!listener.onPreferenceChange(preference, newValue)) return false;
        }
        // An empty chain accepts every change.
        return true;
    }
}
