/*
 * Lets the user create or change one weather condition of an alarm on a preference screen, then
 * returns the result to the calling activity. The launching intent carries the alarm. When
 * editing, it also carries the condition and its list position. loadFromIntent picks a preset and
 * applyPreset writes its values into the default SharedPreferences, under the keys the
 * PrefFragment's preferences use. The fragment keeps the preset choice and the individual fields
 * in step, and checks time and observation edits through the activity's validators. On commit,
 * readWeatherCondition rebuilds the condition from the same keys, the activity validates it again
 * and returns it with RESULT_OK.
 */
package uma.multi.alarmclock.manager.android.simplealarm.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import alarm.weather.model.Alarm;
import alarm.weather.model.WeatherCondition;
import app.preference.ChainedPreferenceChangeListener;
import uma.multi.alarmclock.manager.android.simplealarm.base.BaseActivity;
import alarm.weather.util.DoubleFormatter;
import app.util.ParcelHelper;
import uma.multi.alarmclock.manager.android.simplealarm.utils.PreferenceUtils;
import alarm.weather.util.WeatherTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import uma.multi.alarmclock.manager.android.simplealarm.R;

/**
 * Activity for adding or editing a {@link WeatherCondition}
 */
public class WeatherConditionActivity extends BaseActivity {

    /**
     * Preference screen for the form, found through the activity's view. It reads and writes the
     * same default SharedPreferences keys that applyPreset fills and readWeatherCondition reads,
     * so it holds no condition object of its own.
     */
    @TargetApi(11)
    public static class PrefFragment extends PreferenceFragment {
        /**
         * Host activity, cast in onCreate. Used for the presets and for the validation methods,
         * which show their own error toasts.
         */
        public WeatherConditionActivity activity;
        public Resources resources;
        public View view;
        /**
         * Only set in onActivityCreated; null before that.
         */
        public ListView listView;
        public PreferenceScreen screen;

        /**
         * These categories are removed from and re-added to the screen as the cancel switch and
         * the weather types change. They are cached here because a removed preference can no
         * longer be found through findPreference.
         */
        public Preference timeAdjustmentCategory;
        public Preference precipitationCategory;

        /**
         * The value "custom" means no built-in preset; any other value is one of the PRESET_*
         * names that fillPreset handles.
         */
        public ListPreference presetPreference;
        /**
         * Set of weather type keys; whether it holds any precipitation type decides if the
         * precipitation category is shown.
         */
        public MultiSelectListPreference weatherTypePreference;
        public ListPreference weatherMatchingPreference;
        /**
         * When checked, the condition cancels the alarm, so the time adjustment category is hidden
         * and the time validation passes at once.
         */
        public SwitchPreference cancelBehaviorPreference;
        public EditTextPreference timeAdjustmentAmountPreference;
        public ListPreference timeAdjustmentLengthPreference;
        public ListPreference timeAdjustmentAdjustmentPreference;
        public ListPreference precipitationOperatorPreference;
        public EditTextPreference precipitationAmountPreference;
        public ListPreference precipitationUnitPreference;
        /**
         * Hours and period are always checked as a pair by validateObservationPeriod, whichever of
         * the two changes.
         */
        public EditTextPreference observationHoursPreference;
        public ListPreference observationPeriodPreference;

        // Determines whether to ignore changes while updating preferences.
        public boolean updating = false;

        /**
         * First link of every preference's chained listener. Picking a preset other than "custom"
         * copies its values into all fields. A hand edit of any other field (updating false)
         * switches the preset back to "custom". The cancel switch and the weather types also
         * toggle their categories here, using newValue because the stored value is not updated yet
         * when the listener runs.
         */
        public final Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.equals(presetPreference)) {
                    String preset = (String) newValue;
                    // For "custom" nothing is loaded, since the fields already hold the user's own
                    // values.
                    if (!preset.equals("custom")) {
                        loadPreset(preset);
                        // loadPreset sets the widgets directly, so the categories are refreshed
                        // from the widgets' new state rather than from newValue, which here is
                        // only the preset name.
                        setTimeAdjustmentCategoryShown(cancelBehaviorPreference.isChecked());
                        updatePrecipitationCategory(weatherTypePreference.getValues());
                    }
                } else {
                    // Skipped during loadPreset, which sets every field in turn and would
                    // otherwise reset the very preset it is applying to "custom".
                    if (!updating) {
                        presetPreference.setValue("custom");
                        // setValue does not fire listeners, so the preset's chain is run by hand
                        // with the same value; its own changeListener link then takes the "custom"
                        // branch and loads nothing.
                        presetPreference.getOnPreferenceChangeListener().onPreferenceChange(presetPreference, "custom");
                    }

                    if (preference.equals(cancelBehaviorPreference)) {
                        // A SwitchPreference passes its new state as a Boolean.
                        setTimeAdjustmentCategoryShown((Boolean) newValue);
                    } else if (preference.equals(weatherTypePreference)) {
                        // Unchecked cast; a MultiSelectListPreference passes its new selection as
                        // a Set of strings.
                        updatePrecipitationCategory((Set<String>) newValue);
                    }
                }
                // This link always accepts the value.
                return true;
            }
        };

        /**
         * Order matters here. The screen must be inflated before its preferences can be found.
         * attachChangeListeners must wrap the existing listeners before wrapPreferenceListeners
         * puts changeListener in front of them. The categories are shown or hidden last, from the
         * values already stored.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Inflates the screen from XML; its keys are the ones applyPreset writes and
            // readWeatherCondition reads.
            this.addPreferencesFromResource(R.xml.pref_weather_conditions);

            // The cast throws unless the fragment is hosted by WeatherConditionActivity.
            this.activity = (WeatherConditionActivity) getActivity();
            this.resources = this.getResources();

            // Cache categories.
            this.timeAdjustmentCategory = this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentCategory));
            this.precipitationCategory = this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsCategory));

            this.screen = this.getPreferenceScreen();
            // Runs before the listeners are captured below, so any listener it attaches becomes
            // the inner listener that the validators and the chains forward to.
            PreferenceUtils.setupScreen(this.screen, this.screen.getRootAdapter());

            // Cache preferences.
            this.presetPreference = (ListPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsPresetPreset));
            this.weatherTypePreference = (MultiSelectListPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsWeatherType));
            this.weatherMatchingPreference = (ListPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsWeatherMatching));
            this.cancelBehaviorPreference = (SwitchPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsAlarmBehaviorCancel));
            this.timeAdjustmentAmountPreference = (EditTextPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAmount));
            this.timeAdjustmentLengthPreference = (ListPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentLength));
            this.timeAdjustmentAdjustmentPreference = (ListPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAdjustment));
            this.precipitationOperatorPreference = (ListPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsOperator));
            this.precipitationAmountPreference = (EditTextPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsAmount));
            this.precipitationUnitPreference = (ListPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsMeasurementUnit));
            this.observationHoursPreference = (EditTextPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsObservationPeriodHours));
            this.observationPeriodPreference = (ListPreference) this.findPreference(this.resources.getString(R.string.prefKeyWeatherConditionsObservationPeriodPeriod));

            this.attachChangeListeners();
            this.wrapPreferenceListeners();
            // The stored values were written by applyPreset in the activity's onCreate before
            // setContentView, so the initial visibility matches the loaded preset.
            this.setTimeAdjustmentCategoryShown(this.cancelBehaviorPreference.isChecked());
            this.updatePrecipitationCategory(this.weatherTypePreference.getValues());
        }

        @SuppressLint("ResourceType")
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            // Styles the list. The bottom padding, with clipToPadding off, lets the last rows
            // scroll up past the padding instead of being cut off at its edge; the vertical scroll
            // bar is hidden.
            super.onActivityCreated(savedInstanceState);

            // Pad the bottom of the list view.
            this.view = this.activity.findViewById(R.id.preferenceFragmentWeatherConditions);
            this.listView = this.view.findViewById(android.R.id.list);
            this.listView.setPadding(0, 0, 0, this.resources.getDimensionPixelSize(R.dimen.activityBottomPadding));
            this.listView.setVerticalScrollBarEnabled(false);
            this.listView.setClipToPadding(false);

            // Use the custom list divider.
            Drawable drawable = ContextCompat.getDrawable(this.activity, R.drawable.line_divider);
            // getDrawable may return null; in that case the list keeps its default divider.
            if (drawable != null) {
                this.listView.setDivider(drawable);
            }
        }

        /**
         * Wraps the five time adjustment and observation period preferences with validators. Each
         * validator checks the proposed value together with the other fields as currently stored,
         * with newValue replacing only its own field. A passing value is forwarded to the listener
         * the preference had before, and the change is accepted. A failed check or a non-numeric
         * number returns false, so the stored value stays. While updating is set, every value is
         * accepted unchecked.
         */
        public final void attachChangeListeners() {
            // Read when a change happens, so the validators see the values as last saved; the
            // changed preference's own new value is not stored yet.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);

            // Intercept preference value changes.
            final Preference.OnPreferenceChangeListener timeAdjustmentAmountPreferenceListener = this.timeAdjustmentAmountPreference.getOnPreferenceChangeListener();
            final Preference.OnPreferenceChangeListener timeAdjustmentLengthPreferenceListener = this.timeAdjustmentLengthPreference.getOnPreferenceChangeListener();
            final Preference.OnPreferenceChangeListener timeAdjustmentAdjustmentPreferenceListener = this.timeAdjustmentAdjustmentPreference.getOnPreferenceChangeListener();
            final Preference.OnPreferenceChangeListener observationHoursPreferenceListener = this.observationHoursPreference.getOnPreferenceChangeListener();
            final Preference.OnPreferenceChangeListener observationPeriodPreferenceListener = this.observationPeriodPreference.getOnPreferenceChangeListener();

            this.timeAdjustmentAmountPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // The amount comes from the new text; cancel, length and adjustment come
                        // from storage, defaulting to false, "minute" and "earlier". For example,
                        // with another non-cancel condition at 20 minutes earlier, typing 20 is
                        // rejected with a toast. Integer.parseInt throws on empty or non-numeric
                        // text, which is caught below.
                        if (updating || activity.validateTimeAdjustment(prefs.getBoolean(resources.getString(R.string.prefKeyWeatherConditionsAlarmBehaviorCancel), false), Integer.parseInt((String) newValue), prefs.getString(resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentLength), "minute"), prefs.getString(resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAdjustment), "earlier"))) {
                            // Reached only when accepted. The forwarded listener's result is
                            // ignored and true is returned regardless.
                            timeAdjustmentAmountPreferenceListener.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    } catch (NumberFormatException exception) {
                        // Ignored.
                        return false;
                    }
                    return false;
                }
            });
            this.timeAdjustmentLengthPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // Here the amount is parsed from storage, defaulting to "15", and the
                        // length is the new value; a changed length can turn a duplicate
                        // adjustment into a unique one or the reverse.
                        if (updating || activity.validateTimeAdjustment(prefs.getBoolean(resources.getString(R.string.prefKeyWeatherConditionsAlarmBehaviorCancel), false), Integer.parseInt(prefs.getString(resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAmount), "15")), (String) newValue, prefs.getString(resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAdjustment), "earlier"))) {
                            timeAdjustmentLengthPreferenceListener.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    } catch (NumberFormatException exception) {
                        // Ignored.
                        return false;
                    }
                    return false;
                }
            });
            this.timeAdjustmentAdjustmentPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // Same check with the direction ("earlier" or "later") taken from the new
                        // value; 20 minutes later passes next to an existing 20 minutes earlier.
                        if (updating || activity.validateTimeAdjustment(prefs.getBoolean(resources.getString(R.string.prefKeyWeatherConditionsAlarmBehaviorCancel), false), Integer.parseInt(prefs.getString(resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAmount), "15")), prefs.getString(resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentLength), "minute"), (String) newValue)) {
                            timeAdjustmentAdjustmentPreferenceListener.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    } catch (NumberFormatException exception) {
                        // Ignored.
                        return false;
                    }
                    return false;
                }
            });
            this.observationHoursPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // Hours come from the new text and the period from storage, defaulting to
                        // "historical"; with a historical period, 30 hours is rejected and 10
                        // accepted.
                        if (updating || activity.validateObservationPeriod(Integer.parseInt((String) newValue), prefs.getString(resources.getString(R.string.prefKeyWeatherConditionsObservationPeriodPeriod), "historical"))) {
                            observationHoursPreferenceListener.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    } catch (NumberFormatException exception) {
                        // Ignored.
                        return false;
                    }
                    return false;
                }
            });
            this.observationPeriodPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // Hours come from storage, defaulting to "8", and the period from the new
                        // value. Switching a stored 20 hour period to "forecast" is therefore
                        // rejected, since forecasts are capped at 12 hours.
                        if (updating || activity.validateObservationPeriod(Integer.parseInt(prefs.getString(resources.getString(R.string.prefKeyWeatherConditionsObservationPeriodHours), "8")), (String) newValue)) {
                            observationPeriodPreferenceListener.onPreferenceChange(preference, newValue);
                            return true;
                        }
                    } catch (NumberFormatException exception) {
                        // Ignored.
                        return false;
                    }
                    return false;
                }
            });
        }

        /**
         * Replaces each listed preference's listener with a ChainedPreferenceChangeListener.
         * changeListener is added first and the previous listener second; for five of the
         * preferences that previous listener is a validator from attachChangeListeners. This must
         * therefore run after attachChangeListeners. Later calls to getOnPreferenceChangeListener,
         * as in loadPreset and changeListener, return these chains.
         */
        public final void wrapPreferenceListeners() {
            Preference[] preferences = {
                    this.presetPreference,
                    this.weatherTypePreference,
                    this.weatherMatchingPreference,
                    this.cancelBehaviorPreference,
                    this.timeAdjustmentAmountPreference,
                    this.timeAdjustmentLengthPreference,
                    this.timeAdjustmentAdjustmentPreference,
                    this.precipitationOperatorPreference,
                    this.precipitationAmountPreference,
                    this.precipitationUnitPreference,
                    this.observationHoursPreference,
                    this.observationPeriodPreference
            };

            for (Preference preference : new ArrayList<>(Arrays.asList(preferences))) {
                ChainedPreferenceChangeListener wrappedListener = new ChainedPreferenceChangeListener();
                wrappedListener.addListener(this.changeListener);
                wrappedListener.addListener(preference.getOnPreferenceChangeListener());

                preference.setOnPreferenceChangeListener(wrappedListener);
            }
        }

        /**
         * The flag means hide: true removes the time adjustment category and false adds it back.
         * Callers pass the cancel switch's state, so a cancelling condition shows no time
         * adjustment fields. If the XML has no such category, the cached reference is null and
         * nothing happens.
         */
        public final void setTimeAdjustmentCategoryShown(boolean hidden) {
            PreferenceScreen screen = this.getPreferenceScreen();
            if (hidden) {
                if (this.timeAdjustmentCategory != null) {
                    screen.removePreference(this.timeAdjustmentCategory);
                }
            } else {
                if (this.timeAdjustmentCategory != null) {
                    screen.addPreference(this.timeAdjustmentCategory);
                }
            }
        }

        /**
         * Shows the precipitation category only when the given types include at least one entry of
         * WeatherTypes.getPrecipitationTypes(). The types are passed in because, during a change,
         * the new selection is not stored yet.
         */
        public final void updatePrecipitationCategory(Set<String> types) {
            PreferenceScreen screen = this.getPreferenceScreen();

            ArrayList<String> precipitationTypes = WeatherTypes.getPrecipitationTypes();
            Iterator<String> iterator = types.iterator();
            boolean precipitation = false;
            // The empty loop stops at the first precipitation type. precipitation holds the result
            // of the last test, so it stays false for an empty set or when no type matches. For
            // {clear, rain} with rain in the list, it ends true whichever order the set yields.
            while (iterator.hasNext() && !(precipitation = precipitationTypes.contains(iterator.next()))) {
            }

            if (this.precipitationCategory != null) {
                if (precipitation) {
                    screen.addPreference(this.precipitationCategory);
                } else {
                    screen.removePreference(this.precipitationCategory);
                }
            }
        }

        /**
         * Writes a preset's values into every field. fillPreset fills a fresh WeatherCondition,
         * and each value is converted to the form its widget stores and set on the widget. Each
         * widget's listener chain is then called by hand, because the setters do not fire it.
         * updating stays true throughout, so changeListener does not switch the preset to "custom"
         * and the validators accept the values unchecked.
         */
        public final void loadPreset(@NonNull String preset) {
            this.updating = true;
            WeatherCondition condition = new WeatherCondition();
            this.activity.fillPreset(preset, condition);

            // Cache preset values for first-time update.
            final Set<String> weatherTypes = new HashSet<>(condition.getWeatherTypes());
            final String weatherMatching = condition.getWeatherMatching();
            final boolean cancelBehavior = condition.isCancel();
            final String timeAdjustmentAmount = Integer.toString(condition.getTimeAdjustmentAmount());
            final String timeAdjustmentLength = condition.getTimeAdjustmentLength();
            final String timeAdjustmentAdjustment = condition.getTimeAdjustmentAdjustment();
            final String precipitationOperator = condition.getPrecipitationOperator();
            // Formatted by DoubleFormatter for the amount's text field.
            final String precipitationAmount = DoubleFormatter.format(condition.getPrecipitationAmount());
            final String precipitationUnit = condition.getPrecipitationUnit();
            final String observationHours = Integer.toString(condition.getObservationHours());
            final String observationPeriod = condition.getObservationPeriod();

            // Replicate the actions performed as if internal data was updated using the preferences.
            this.weatherTypePreference.setValues(weatherTypes);
            this.weatherMatchingPreference.setValue(weatherMatching);
            this.cancelBehaviorPreference.setChecked(cancelBehavior);
            this.timeAdjustmentAmountPreference.setText(timeAdjustmentAmount);
            this.timeAdjustmentLengthPreference.setValue(timeAdjustmentLength);
            this.timeAdjustmentAdjustmentPreference.setValue(timeAdjustmentAdjustment);
            this.precipitationOperatorPreference.setValue(precipitationOperator);
            this.precipitationAmountPreference.setText(precipitationAmount);
            this.precipitationUnitPreference.setValue(precipitationUnit);
            this.observationHoursPreference.setText(observationHours);
            this.observationPeriodPreference.setValue(observationPeriod);

            // Run after all the setters, so a listener that reads another widget or storage
            // already sees the new values. The cancel and weather type calls also toggle their
            // categories through changeListener.
            this.weatherTypePreference.getOnPreferenceChangeListener().onPreferenceChange(this.weatherTypePreference, weatherTypes);
            this.weatherMatchingPreference.getOnPreferenceChangeListener().onPreferenceChange(this.weatherMatchingPreference, weatherMatching);
            this.cancelBehaviorPreference.getOnPreferenceChangeListener().onPreferenceChange(this.cancelBehaviorPreference, cancelBehavior);
            this.timeAdjustmentAmountPreference.getOnPreferenceChangeListener().onPreferenceChange(this.timeAdjustmentAmountPreference, timeAdjustmentAmount);
            this.timeAdjustmentLengthPreference.getOnPreferenceChangeListener().onPreferenceChange(this.timeAdjustmentLengthPreference, timeAdjustmentLength);
            this.timeAdjustmentAdjustmentPreference.getOnPreferenceChangeListener().onPreferenceChange(this.timeAdjustmentAdjustmentPreference, timeAdjustmentAdjustment);
            this.precipitationOperatorPreference.getOnPreferenceChangeListener().onPreferenceChange(this.precipitationOperatorPreference, precipitationOperator);
            this.precipitationAmountPreference.getOnPreferenceChangeListener().onPreferenceChange(this.precipitationAmountPreference, precipitationAmount);
            this.precipitationUnitPreference.getOnPreferenceChangeListener().onPreferenceChange(this.precipitationUnitPreference, precipitationUnit);
            this.observationHoursPreference.getOnPreferenceChangeListener().onPreferenceChange(this.observationHoursPreference, observationHours);
            this.observationPeriodPreference.getOnPreferenceChangeListener().onPreferenceChange(this.observationPeriodPreference, observationPeriod);
            // Cleared only here, so later edits by the user are validated again and mark the
            // preset "custom" again.
            this.updating = false;
        }
    }

    // Names of the built-in presets.
    public static final String PRESET_WAKE_UP_EARLY_BEAUTIFUL_MORNING = "wakeUpEarlyBeautifulMorning";
    /**
     * Each name is a case in fillPreset and is tried, in this order, by detectPreset.
     */
    public static final String PRESET_WAKE_UP_LATE_GLOOMY_DAY_AHEAD = "wakeUpLateGloomyDayAhead";
    public static final String PRESET_WAKE_UP_EARLY_RAINY_ROADS = "wakeUpEarlyRainyRoads";
    public static final String PRESET_WAKE_UP_EARLY_SNOWY_NIGHT = "wakeUpEarlySnowyNight";
    public static final String PRESET_WAKE_UP_VERY_EARLY_ICY_NIGHT = "wakeUpVeryEarlyIcyNight";
    public static final String PRESET_CANCEL_ALARM_TOO_MANY_CLOUDS = "cancelAlarmTooManyClouds";
    public static final String PRESET_CANCEL_ALARM_TOO_MUCH_RAIN = "cancelAlarmTooMuchRain";

    /**
     * Values of mode. mode stays 0 until loadFromIntent or a restored state sets it; in any other
     * mode the commit button gets no click handler.
     */
    public static final int MODE_ADD = 1;
    public static final int MODE_EDIT = 2;

    /**
     * Alarm the condition belongs to; validateTimeAdjustment compares against its other conditions
     * to reject duplicate adjustments.
     */
    public Alarm alarm;
    /**
     * Condition being edited, or a fresh one when adding. readWeatherCondition writes the form's
     * values into this same object and returns it.
     */
    public WeatherCondition weatherCondition;
    /**
     * Index of the edited condition in the caller's list, kept at -1 when adding; it is echoed
     * back with the edit result.
     */
    public int listPosition = -1;

    // WeatherConditionActivity can act as "add" and "edit" mode.
    public int mode = 0;

    public Resources resources;

    /**
     * Same object as weatherCondition once readWeatherCondition has run, since that method returns
     * the field itself.
     */
    public WeatherCondition pendingWeatherCondition;

    /**
     * Intent for add mode: only the alarm, inside a Bundle under "bundle". loadFromIntent treats
     * the absence of a condition as add.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull Alarm alarm) {
        Intent intent = new Intent(context, WeatherConditionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm", alarm);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * Intent for edit mode: the condition joins the alarm in the bundle, and the position goes as
     * a top-level extra. A position of -1 would make loadFromIntent refuse the intent.
     */
    public static Intent createEditIntent(@NonNull Context context, @NonNull Alarm alarm, @NonNull WeatherCondition weatherCondition, int position) {
        Intent intent = new Intent(context, WeatherConditionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm", alarm);
        bundle.putParcelable("weatherCondition", weatherCondition);
        intent.putExtra("bundle", bundle);
        intent.putExtra("listPosition", position);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A restored state brings back mode, alarm, condition and position but does not run
        // applyPreset, so the form keeps what is already in SharedPreferences. Without a saved
        // state, loadFromIntent must succeed, or the activity finishes before any layout is set.
        // The commit button's label and handler then depend on mode.
        super.onCreate(savedInstanceState);
        this.resources = this.getResources();

        if (savedInstanceState != null) {
            // Restore state.
            this.mode = savedInstanceState.getInt("mMode");
            // Read back with getSerializable to match onSaveInstanceState, which stores these
            // objects with putSerializable, although the intent passes them as Parcelables.
            this.alarm = (Alarm) savedInstanceState.getSerializable("mAlarm");
            this.weatherCondition = (WeatherCondition) savedInstanceState.getSerializable("mWeatherCondition");
            this.listPosition = savedInstanceState.getInt("mListPosition");
        } else {
            // Add or edit a weather condition.
            if (!this.loadFromIntent()) {
                this.finish();
                return;
            }
        }

        this.setContentView(R.layout.activity_weather_condition);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        // The layout's toolbar must serve as the action bar; without one the activity finishes.
        if (actionBar == null) {
            this.finish();
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Customize toolbar based on mode.
        Button commitButton = this.findViewById(R.id.actionCommitWeatherCondition);
        if (this.mode == MODE_ADD) {
            actionBar.setTitle(R.string.activityTitleAddWeatherCondition);

            commitButton.setText(this.resources.getString(R.string.toolbarActionMenuTextAddWeatherCondition));
            commitButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    // Validate weather condition.
                    pendingWeatherCondition = readWeatherCondition();

                    if (pendingWeatherCondition.getWeatherTypes().size() == 0) {
                        Toast.makeText(WeatherConditionActivity.this, resources.getString(R.string.textErrorMustSelectWeatherCondition), Toast.LENGTH_LONG).show();
                    } else if (isValidWeatherCondition(pendingWeatherCondition)) {
                        Intent result = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("weatherCondition", pendingWeatherCondition);
                        result.putExtra("bundle", bundle);
                        WeatherConditionActivity.this.setResult(Activity.RESULT_OK, result);
                        WeatherConditionActivity.this.finish();
                    }
                }
            });
        } else if (this.mode == MODE_EDIT) {
            // The title shows a 1-based number: listPosition 0 appears as 1.
            actionBar.setTitle(String.format(this.resources.getString(R.string.activityTitleEditWeatherCondition), this.listPosition + 1));

            commitButton.setText(this.resources.getString(R.string.toolbarActionMenuTextEditWeatherCondition));
            commitButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    // Validate weather condition.
                    pendingWeatherCondition = readWeatherCondition();

                    if (pendingWeatherCondition.getWeatherTypes().size() == 0) {
                        Toast.makeText(WeatherConditionActivity.this, resources.getString(R.string.textErrorMustSelectWeatherCondition), Toast.LENGTH_LONG).show();
                    } else if (isValidWeatherCondition(pendingWeatherCondition)) {
                        Intent result = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("weatherCondition", pendingWeatherCondition);
                        result.putExtra("bundle", bundle);
                        // Unlike add mode, the result also carries listPosition, unchanged from
                        // the intent.
                        result.putExtra("listPosition", WeatherConditionActivity.this.listPosition);
                        WeatherConditionActivity.this.setResult(Activity.RESULT_OK, result);
                        WeatherConditionActivity.this.finish();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back and returns RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Always cancels without calling super, so back never returns the edited values; they stay
        // only in SharedPreferences.
        this.setResult(Activity.RESULT_CANCELED, new Intent());
        this.finish();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves only what onCreate needs to rebuild itself; the form's field values live in
        // SharedPreferences, not in this state.
        super.onSaveInstanceState(outState);
        outState.putInt("mMode", this.mode);
        outState.putSerializable("mAlarm", this.alarm);
        outState.putSerializable("mWeatherCondition", this.weatherCondition);
        outState.putInt("mListPosition", this.listPosition);
    }

    /**
     * Returns false when the bundle or the alarm is missing, or when a condition arrives without a
     * listPosition. In edit mode, detectPreset names a matching preset or "custom" and applyPreset
     * writes it; for "custom", fillPreset changes nothing, so the condition's own values are
     * written. In add mode, a new WeatherCondition gets the rainy-roads preset: 20 minutes
     * earlier, six rain-like types, 2 historical hours.
     */
    public final boolean loadFromIntent() {
        // From activity intent.
        Intent intent = this.getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            return false;
        }

        // Load alarm and weather condition.
        if ((this.alarm = bundle.getParcelable("alarm")) == null) {
            return false;
        }

        if ((this.weatherCondition = bundle.getParcelable("weatherCondition")) != null) {
            this.listPosition = intent.getIntExtra("listPosition", -1);
            // -1 is the default of getIntExtra here, so it is read as a missing position.
            if (this.listPosition == -1) {
                return false;
            }

            this.applyPreset(this.detectPreset(this.weatherCondition));
            this.mode = MODE_EDIT;
        } else {
            this.weatherCondition = new WeatherCondition();
            this.applyPreset(PRESET_WAKE_UP_EARLY_RAINY_ROADS);
            this.mode = MODE_ADD;
        }
        return true;
    }

    /**
     * The checks short-circuit, so at most one error toast appears; for example, a zero time
     * amount stops before the observation period is looked at.
     */
    public final boolean isValidWeatherCondition(WeatherCondition condition) {
        boolean valid = true;

        valid = valid && this.validateTimeAdjustment(condition.isCancel(), condition.getTimeAdjustmentAmount(), condition.getTimeAdjustmentLength(), condition.getTimeAdjustmentAdjustment());
        valid = valid && this.validateObservationPeriod(condition.getObservationHours(), condition.getObservationPeriod());
        return valid;
    }

    @SuppressLint("ApplySharedPref")
    public void applyPreset(@NonNull String preset) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        WeatherCondition condition = ParcelHelper.ParcelConverter.copy(this.weatherCondition, WeatherCondition.CREATOR);
        this.fillPreset(preset, condition);

        // Populate shared preferences.
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsPresetPreset), preset);
        editor.putBoolean(this.resources.getString(R.string.prefKeyWeatherConditionsAlarmBehaviorCancel), condition.isCancel());
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAmount), Integer.toString(condition.getTimeAdjustmentAmount()));
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentLength), condition.getTimeAdjustmentLength());
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAdjustment), condition.getTimeAdjustmentAdjustment());
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsWeatherMatching), condition.getWeatherMatching());
        // Double.toString gives "0.0" for 0 and "2.5" for 2.5.
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsAmount), Double.toString(condition.getPrecipitationAmount()));
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsMeasurementUnit), condition.getPrecipitationUnit());
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsOperator), condition.getPrecipitationOperator());
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsObservationPeriodHours), Integer.toString(condition.getObservationHours()));
        editor.putString(this.resources.getString(R.string.prefKeyWeatherConditionsObservationPeriodPeriod), condition.getObservationPeriod());
        // Stored as a string set, the form the weather type preference holds.
        editor.putStringSet(this.resources.getString(R.string.prefKeyWeatherConditionsWeatherType), new HashSet<>(condition.getWeatherTypes()));
        editor.commit();
    }

    public void fillPreset(@NonNull String preset, @NonNull WeatherCondition condition) {
        // Sets the same eleven fields for every built-in preset: cancel, the time amount, length
        // and direction, the types, matching, the precipitation amount, unit and operator, and the
        // observation hours and period. Fields it doesn't touch, such as enabled and id, keep
        // their values. A name with no case, including "custom", leaves the condition unchanged,
        // which applyPreset relies on.
        switch (preset) {
            case PRESET_WAKE_UP_EARLY_BEAUTIFUL_MORNING:
                condition.setCancel(false);
                condition.setTimeAdjustmentAmount(1);
                condition.setTimeAdjustmentLength("hour");
                condition.setTimeAdjustmentAdjustment("earlier");
                condition.setWeatherTypes(new ArrayList<>(Arrays.asList(
                        "clear",
                        "mostlyClear",
                        "partlyClear",
                        "intermittentClouds"
                )));
                condition.setWeatherMatching("always");
                condition.setPrecipitationAmount(0);
                condition.setPrecipitationUnit("in");
                condition.setPrecipitationOperator("gte");
                condition.setObservationHours(4);
                condition.setObservationPeriod("forecast");
                break;
            case PRESET_WAKE_UP_LATE_GLOOMY_DAY_AHEAD:
                condition.setCancel(false);
                condition.setTimeAdjustmentAmount(45);
                condition.setTimeAdjustmentLength("minute");
                condition.setTimeAdjustmentAdjustment("later");
                condition.setWeatherTypes(new ArrayList<>(Arrays.asList(
                        "clear",
                        "mostlyClear",
                        "partlyClear",
                        "intermittentClouds"
                )));
                condition.setWeatherMatching("never");
                condition.setPrecipitationAmount(0);
                condition.setPrecipitationUnit("in");
                condition.setPrecipitationOperator("gte");
                condition.setObservationHours(4);
                condition.setObservationPeriod("forecast");
                break;
            case PRESET_WAKE_UP_EARLY_RAINY_ROADS:
                condition.setCancel(false);
                condition.setTimeAdjustmentAmount(20);
                condition.setTimeAdjustmentLength("minute");
                condition.setTimeAdjustmentAdjustment("earlier");
                condition.setWeatherTypes(new ArrayList<>(Arrays.asList(
                        "showers",
                        "rain",
                        "thunderstorms",
                        "freezingRain",
                        "sleet",
                        "rainAndSnow"
                )));
                condition.setWeatherMatching("atLeastOneMatch");
                condition.setPrecipitationAmount(0);
                condition.setPrecipitationUnit("in");
                condition.setPrecipitationOperator("gte");
                condition.setObservationHours(2);
                condition.setObservationPeriod("historical");
                break;
            case PRESET_WAKE_UP_EARLY_SNOWY_NIGHT:
                condition.setCancel(false);
                condition.setTimeAdjustmentAmount(15);
                condition.setTimeAdjustmentLength("minute");
                condition.setTimeAdjustmentAdjustment("earlier");
                condition.setWeatherTypes(new ArrayList<>(Arrays.asList(
                        "snow",
                        "rainAndSnow",
                        "flurries"
                )));
                condition.setWeatherMatching("atLeastOneMatch");
                condition.setPrecipitationAmount(2.5);
                condition.setPrecipitationUnit("in");
                condition.setPrecipitationOperator("gte");
                condition.setObservationHours(8);
                condition.setObservationPeriod("historical");
                break;
            case PRESET_WAKE_UP_VERY_EARLY_ICY_NIGHT:
                condition.setCancel(false);
                condition.setTimeAdjustmentAmount(30);
                condition.setTimeAdjustmentLength("minute");
                condition.setTimeAdjustmentAdjustment("earlier");
                condition.setWeatherTypes(new ArrayList<>(Arrays.asList(
                        "freezingRain",
                        "rainAndSnow",
                        "rain"
                )));
                condition.setWeatherMatching("atLeastOneMatch");
                condition.setPrecipitationAmount(4);
                condition.setPrecipitationUnit("mm");
                condition.setPrecipitationOperator("gte");
                condition.setObservationHours(8);
                condition.setObservationPeriod("historical");
                break;
            // Only the two cancel presets set cancel to true, so validateTimeAdjustment passes
            // their time values without checking them.
            case PRESET_CANCEL_ALARM_TOO_MANY_CLOUDS:
                condition.setCancel(true);
                condition.setTimeAdjustmentAmount(15);
                condition.setTimeAdjustmentLength("minute");
                condition.setTimeAdjustmentAdjustment("earlier");
                condition.setWeatherTypes(new ArrayList<>(Arrays.asList(
                        "clear",
                        "mostlyClear",
                        "partlyClear",
                        "intermittentClouds"
                )));
                condition.setWeatherMatching("never");
                condition.setPrecipitationAmount(0);
                condition.setPrecipitationUnit("in");
                condition.setPrecipitationOperator("gte");
                condition.setObservationHours(5);
                condition.setObservationPeriod("forecast");
                break;
            case PRESET_CANCEL_ALARM_TOO_MUCH_RAIN:
                condition.setCancel(true);
                condition.setTimeAdjustmentAmount(15);
                condition.setTimeAdjustmentLength("minute");
                condition.setTimeAdjustmentAdjustment("earlier");
                condition.setWeatherTypes(new ArrayList<>(Arrays.asList(
                        "showers",
                        "rain",
                        "freezingRain",
                        "sleet",
                        "rainAndSnow"
                )));
                condition.setWeatherMatching("atLeastOneMatch");
                condition.setPrecipitationAmount(0.25);
                condition.setPrecipitationUnit("cm");
                condition.setPrecipitationOperator("gte");
                condition.setObservationHours(5);
                condition.setObservationPeriod("forecast");
                break;
        }
    }

    @NonNull
    public String detectPreset(@NonNull WeatherCondition condition) {
        for (String preset : new ArrayList<>(Arrays.asList(
                PRESET_WAKE_UP_EARLY_BEAUTIFUL_MORNING,
                PRESET_WAKE_UP_LATE_GLOOMY_DAY_AHEAD,
                PRESET_WAKE_UP_EARLY_RAINY_ROADS,
                PRESET_WAKE_UP_EARLY_SNOWY_NIGHT,
                PRESET_WAKE_UP_VERY_EARLY_ICY_NIGHT,
                PRESET_CANCEL_ALARM_TOO_MANY_CLOUDS,
                PRESET_CANCEL_ALARM_TOO_MUCH_RAIN
        ))) {
            WeatherCondition presetCondition = new WeatherCondition();
            this.fillPreset(preset, presetCondition);

            boolean match = true;
            match = match && condition.isCancel() == presetCondition.isCancel();
            match = match && condition.getTimeAdjustmentAmount() == presetCondition.getTimeAdjustmentAmount();
            match = match && condition.getTimeAdjustmentLength().equals(presetCondition.getTimeAdjustmentLength());
            match = match && condition.getTimeAdjustmentAdjustment().equals(presetCondition.getTimeAdjustmentAdjustment());
            match = match && condition.getWeatherTypes().equals(presetCondition.getWeatherTypes());
            match = match && condition.getWeatherMatching().equals(presetCondition.getWeatherMatching());
            match = match && condition.getPrecipitationAmount() == presetCondition.getPrecipitationAmount();
            match = match && condition.getPrecipitationUnit().equals(presetCondition.getPrecipitationUnit());
            match = match && condition.getPrecipitationOperator().equals(presetCondition.getPrecipitationOperator());
            match = match && condition.getObservationHours() == presetCondition.getObservationHours();
            match = match && condition.getObservationPeriod().equals(presetCondition.getObservationPeriod());

            if (match) {
                return preset;
            }
        }
        return "custom";
    }

    /**
     * Copies the stored form values into weatherCondition itself, sets enabled to true and returns
     * that same object. Number text that NumberValidator does not accept falls back to 0, which
     * validateTimeAdjustment rejects unless the condition cancels, and validateObservationPeriod
     * always rejects. Missing string keys become "" and a missing type set becomes empty, which
     * the commit handlers reject.
     */
    public WeatherCondition readWeatherCondition() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Only these three numeric fields fall back to the resource default values when their key
        // is missing.
        String amountText = prefs.getString(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAmount), this.resources.getString(R.string.prefWeatherConditionsTimeAdjustmentAmountDefaultValue));
        String hoursText = prefs.getString(this.resources.getString(R.string.prefKeyWeatherConditionsObservationPeriodHours), this.resources.getString(R.string.prefWeatherConditionsObservationPeriodHoursDefaultValue));
        String precipAmountStr = prefs.getString(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsAmount), this.resources.getString(R.string.prefWeatherConditionsPrecipitationConditionsAmountDefaultValue));

        int amount = ParcelHelper.NumberValidator.isInteger(amountText) ? Integer.parseInt(amountText) : 0;
        int hours = ParcelHelper.NumberValidator.isInteger(hoursText) ? Integer.parseInt(hoursText) : 0;
        double precipAmount = ParcelHelper.NumberValidator.isDecimal(precipAmountStr) ? Double.parseDouble(precipAmountStr) : 0;

        this.weatherCondition.setEnabled(true);
        this.weatherCondition.setCancel(prefs.getBoolean(this.resources.getString(R.string.prefKeyWeatherConditionsAlarmBehaviorCancel), false));
        this.weatherCondition.setTimeAdjustmentAmount(amount);
        this.weatherCondition.setTimeAdjustmentLength(prefs.getString(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentLength), ""));
        this.weatherCondition.setTimeAdjustmentAdjustment(prefs.getString(this.resources.getString(R.string.prefKeyWeatherConditionsTimeAdjustmentAdjustment), ""));
        this.weatherCondition.setWeatherMatching(prefs.getString(this.resources.getString(R.string.prefKeyWeatherConditionsWeatherMatching), ""));
        this.weatherCondition.setPrecipitationAmount(precipAmount);
        this.weatherCondition.setPrecipitationUnit(prefs.getString(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsMeasurementUnit), ""));
        this.weatherCondition.setPrecipitationOperator(prefs.getString(this.resources.getString(R.string.prefKeyWeatherConditionsPrecipitationConditionsOperator), ""));
        this.weatherCondition.setObservationHours(hours);
        this.weatherCondition.setObservationPeriod(prefs.getString(this.resources.getString(R.string.prefKeyWeatherConditionsObservationPeriodPeriod), ""));

        // The types come from a set, so their order in the list follows the set's iteration, not
        // the order in which they were picked.
        // setWeatherTypes sorts them, so detectPreset's ordered comparison does not depend on it.
        List<String> selectedTypes = new ArrayList();
        Set<String> weatherTypesSet = prefs.getStringSet(this.resources.getString(R.string.prefKeyWeatherConditionsWeatherType), new HashSet<String>());
        for (String type : weatherTypesSet) {
            selectedTypes.add(type);
        }
        this.weatherCondition.setWeatherTypes(selectedTypes);
        return this.weatherCondition;
    }

    @SuppressLint("WrongConstant")
    public final boolean validateTimeAdjustment(boolean cancel, int amount, String length, String adjustment) {
        if (cancel) {
            return true;
        }

        if (amount == 0) {
            Toast.makeText(this, this.resources.getString(R.string.textErrorTimeAdjustmentAmountCannotBeZero), Toast.LENGTH_LONG).show();
            return false;
        }
        for (WeatherCondition condition : this.alarm.getWeatherConditions()) {
            if (condition.getId() != this.weatherCondition.getId() && !condition.isCancel()) {
                boolean amountMatch = condition.getTimeAdjustmentAmount() == amount;
                boolean lengthMatch = condition.getTimeAdjustmentLength().equals(length);
                boolean adjustmentMatch = condition.getTimeAdjustmentAdjustment().equals(adjustment);

                if (amountMatch && lengthMatch && adjustmentMatch) {
                    Toast.makeText(this, this.resources.getString(R.string.textErrorSameAmountAdjustment), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressLint("WrongConstant")
    public final boolean validateObservationPeriod(int hours, String period) {
        if (hours == 0) {
            Toast.makeText(this, this.resources.getString(R.string.textErrorObservationPeriodHoursCannotBeZero), Toast.LENGTH_LONG).show();
            return false;
        }

        if (period.equals("forecast") && hours > 12) {
            Toast.makeText(this, this.resources.getString(R.string.textErrorForecastCannotBeMoreThan12Hours), Toast.LENGTH_LONG).show();
            return false;
        }

        if (period.equals("historical") && hours > 24) {
            Toast.makeText(this, this.resources.getString(R.string.textErrorHistoricalCannotBeMoreThan24Hours), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
}
