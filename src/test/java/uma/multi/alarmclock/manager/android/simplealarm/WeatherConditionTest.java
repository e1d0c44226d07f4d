/*
 * Drives the alarm editor and its weather-condition form through the UI, then checks the list
 * rows, the stored rows and the alarm intents that result. WeatherDecidesTest also uses the static
 * helpers. openAdd grants location and opens a fresh form, and form reaches the form's preference
 * fragment. commit presses save, requires the form to finish and hands its result back to the
 * editor; this must happen before the editor's list is read. Two tests call the form's preset and
 * validation methods directly, and the last checks the paid allowance in AlarmPositionResolver.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import android.Manifest;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import alarm.weather.model.AlarmSource;
import alarm.weather.model.WeatherCondition;
import uma.multi.alarmclock.manager.android.simplealarm.activities.AlarmActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.WeatherConditionActivity;
import uma.multi.alarmclock.manager.android.simplealarm.helpers.AlarmPositionResolver;
import uma.multi.alarmclock.manager.android.simplealarm.helpers.FeatureManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherConditionTest {
    /**
     * The fragment is found through the framework FragmentManager by its container id and cast;
     * findFragmentById gives null if the form has not created it.
     */
    public static WeatherConditionActivity.PrefFragment form(WeatherConditionActivity activity) {
        return (WeatherConditionActivity.PrefFragment) activity.getFragmentManager().findFragmentById(R.id.preferenceFragmentWeatherConditions);
    }

    public static WeatherConditionActivity openAdd(AlarmActivity editor) {
        // Location is granted before the click. The first test shows the form opening only once
        // the editor's location request is answered.
        AppDriver.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        editor.findViewById(R.id.buttonAddWeatherCondition).performClick();
        return AppDriver.openStarted(editor, WeatherConditionActivity.class).get();
    }

    public static void commit(AlarmActivity editor, WeatherConditionActivity form) {
        form.findViewById(R.id.actionCommitWeatherCondition).performClick();
        // A form that is still open has refused the condition, so this fails at once instead of
        // passing nothing back to the editor.
        assertTrue(form.isFinishing());
        AppDriver.returnResult(editor, form);
    }

    /**
     * Only the screen's top-level entries are scanned, which suits the category keys asked for
     * here. A preference with a null key never matches, because equals is called on the given key.
     */
    public static boolean shown(WeatherConditionActivity.PrefFragment form, String key) {
        PreferenceScreen screen = form.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) return true;
        }
        return false;
    }

    @Test
    public void addedConditionsAreListedStoredAndShownAgain() {
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();

        // The editor's location request, code 1, is answered as granted, and the form the editor
        // then starts is picked up on the next line.
        AppDriver.grantResult(editor, 1, Manifest.permission.ACCESS_FINE_LOCATION);
        WeatherConditionActivity form = AppDriver.openStarted(editor, WeatherConditionActivity.class).get();
        WeatherConditionActivity.PrefFragment prefs = form(form);
        // A new form starts on the rainy-roads preset with a 20-minute adjustment, and that preset
        // shows the precipitation section.
        assertEquals("wakeUpEarlyRainyRoads", prefs.presetPreference.getValue());
        assertEquals("20", prefs.timeAdjustmentAmountPreference.getText());
        assertTrue(shown(prefs, "weatherConditionPrecipitationCategory"));
        commit(editor, form);

        form = openAdd(editor);
        prefs = form(form);
        // The gloomy-day preset has no precipitation section, so that category leaves the screen.
        AppDriver.choose(prefs.presetPreference, "wakeUpLateGloomyDayAhead");
        assertFalse(shown(prefs, "weatherConditionPrecipitationCategory"));
        // Moving one value away from the preset's own means detectPreset no longer finds a match.
        // The preset list falls back to custom, while the preset's other values, such as the later
        // direction, stay.
        AppDriver.choose(prefs.timeAdjustmentAmountPreference, "50");
        assertEquals("custom", prefs.presetPreference.getValue());
        commit(editor, form);

        RecyclerView rows = AppDriver.list(editor, R.id.weatherConditionContainer);
        // Both committed conditions are listed, with the rainy-roads one first, in the order they
        // were added.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(editor.alarm.getWeatherConditions().get(0).getDescription(editor),
                ((TextView) rows.getChildAt(0).findViewById(R.id.weatherConditionDescription)).getText().toString());
        assertTrue(editor.alarm.getWeatherConditions().get(0).getDescription(editor).startsWith("Ring 20 minutes earlier when an hour is"));
        // With two conditions, the add button is swapped for the one offering more; dropping back
        // to one condition shows the add button again.
        assertEquals(View.GONE, editor.addWeatherConditionButton.getVisibility());
        assertEquals(View.VISIBLE, editor.getMoreWeatherConditionsButton.getVisibility());

        // Saving the alarm two hours ahead writes its condition rows under the new alarm id, and
        // they are read back below.
        AppDriver.commit(main, editor, AppDriver.inMinutes(120).get(Calendar.HOUR_OF_DAY), AppDriver.inMinutes(120).get(Calendar.MINUTE));
        Alarm stored = new AlarmDao(main).getAllAlarms().get(0);
        ArrayList<WeatherCondition> rowsInDb = new AlarmSource(main).getWeatherConditions(stored.getAlarmId());
        assertEquals(2, rowsInDb.size());
        // The rainy-roads preset stores its weather types as this sorted list. The custom
        // condition keeps its 50 minutes and the later direction it took from the gloomy-day
        // preset.
        assertEquals(Arrays.asList("freezingRain", "rain", "rainAndSnow", "showers", "sleet", "thunderstorms"), rowsInDb.get(0).getWeatherTypes());
        assertEquals(50, rowsInDb.get(1).getTimeAdjustmentAmount());
        assertEquals("later", rowsInDb.get(1).getTimeAdjustmentAdjustment());
        // With an earlier-ringing condition present, the saved alarm carries a weather intent, and
        // its alarm intent's action extra is earlierWeatherCondition.
        assertNotNull(stored.getWeatherIntent());
        assertEquals("earlierWeatherCondition", Alarm.getActionExtra(stored.getAlarmIntent()));

        // Clicking the first alarm row reopens the editor, which has to load both conditions from
        // storage. The row itself sums them up as active and inactive counts.
        AppDriver.list(main, R.id.alarmsContainer).getChildAt(0).performClick();
        AlarmActivity reopened = AppDriver.openStarted(main, AlarmActivity.class).get();
        assertEquals(2, AppDriver.list(reopened, R.id.weatherConditionContainer).getAdapter().getItemCount());
        assertEquals("2 active, 0 inactive weather conditions",
                AlarmListTest.text(AppDriver.list(main, R.id.alarmsContainer).getChildAt(0), R.id.alarmConditions));
    }

    /**
     * Two default conditions are saved, then in one reopening the second is edited, then switched
     * off, and the first is removed. Storage must end up with just the edited row.
     */
    @Test
    public void editSwitchAndRemoveChangeTheListAndTheStoredRows() {
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        // Both forms are committed unchanged, so both conditions are rainy-roads presets.
        commit(editor, openAdd(editor));
        commit(editor, openAdd(editor));
        Calendar at = AppDriver.inMinutes(120);
        AppDriver.commit(main, editor, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        int alarmId = new AlarmDao(main).getAllAlarms().get(0).getAlarmId();
        assertEquals(2, new AlarmSource(main).getWeatherConditions(alarmId).size());

        AppDriver.list(main, R.id.alarmsContainer).getChildAt(0).performClick();
        editor = AppDriver.openStarted(main, AlarmActivity.class).get();
        RecyclerView rows = AppDriver.list(editor, R.id.weatherConditionContainer);
        // The second row opens the form on that condition, titled by its 1-based position.
        rows.getChildAt(1).performClick();
        WeatherConditionActivity form = AppDriver.openStarted(editor, WeatherConditionActivity.class).get();
        assertEquals("wakeUpEarlyRainyRoads", form(form).presetPreference.getValue());
        assertEquals("Weather condition 2", form.getSupportActionBar().getTitle().toString());
        // The cancel preset has no time adjustment, so that category is hidden and the condition
        // becomes a cancel.
        AppDriver.choose(form(form).presetPreference, "cancelAlarmTooMuchRain");
        assertFalse(shown(form(form), "weatherConditionTimeAdjustmentCategory"));
        commit(editor, form);
        assertTrue(editor.alarm.getWeatherConditions().get(1).isCancel());

        rows = AppDriver.list(editor, R.id.weatherConditionContainer);
        ((Switch) rows.getChildAt(1).findViewById(R.id.weatherConditionEnabled)).setChecked(false);
        rows.getChildAt(0).findViewById(R.id.weatherConditionRemove).performClick();
        assertTrue(editor.weatherConditionsModified);
        assertEquals(View.VISIBLE, editor.addWeatherConditionButton.getVisibility());
        // After saving at the same time, storage holds only the remaining row, with its cancel and
        // disabled state.
        AppDriver.commit(main, editor, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));

        ArrayList<WeatherCondition> stored = new AlarmSource(main).getWeatherConditions(alarmId);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).isCancel());
        assertFalse(stored.get(0).isEnabled());
    }

    /**
     * The form checks each value as it is chosen and again on the commit action. A refused value
     * shows a toast and keeps the old value, and a refused commit leaves the form open.
     */
    @Test
    public void formRefusesInvalidConditions() {
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        WeatherConditionActivity form = openAdd(editor);
        WeatherConditionActivity.PrefFragment prefs = form(form);

        // Zero minutes is refused, and the amount stays at its starting 20.
        AppDriver.choose(prefs.timeAdjustmentAmountPreference, "0");
        assertEquals(form.getString(R.string.textErrorTimeAdjustmentAmountCannotBeZero), ShadowToast.getTextOfLatestToast());
        assertEquals("20", prefs.timeAdjustmentAmountPreference.getText());
        // The hour limit depends on the period: forecast allows up to 12 and historical up to 24.
        // So 13 and 25 are both refused, and the hours stay at their starting 2.
        AppDriver.choose(prefs.observationPeriodPreference, "forecast");
        AppDriver.choose(prefs.observationHoursPreference, "13");
        assertEquals(form.getString(R.string.textErrorForecastCannotBeMoreThan12Hours), ShadowToast.getTextOfLatestToast());
        AppDriver.choose(prefs.observationPeriodPreference, "historical");
        AppDriver.choose(prefs.observationHoursPreference, "25");
        assertEquals(form.getString(R.string.textErrorHistoricalCannotBeMoreThan24Hours), ShadowToast.getTextOfLatestToast());
        assertEquals("2", prefs.observationHoursPreference.getText());

        // An empty type set is taken as a value but refused at commit.
        AppDriver.choose(prefs.weatherTypePreference, new HashSet<String>());
        form.findViewById(R.id.actionCommitWeatherCondition).performClick();
        assertEquals(form.getString(R.string.textErrorMustSelectWeatherCondition), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // The form's current values are read into a condition, given id 5 and added to the alarm,
        // and then the form is switched to a brand-new condition. The new one differs only in its
        // types, yet the commit is refused with the same-amount-adjustment message, so types alone
        // do not set the two apart.
        WeatherCondition stored = form.readWeatherCondition();
        stored.setId(5);
        form.alarm.getWeatherConditions().add(stored);
        form.weatherCondition = new WeatherCondition();
        AppDriver.choose(prefs.weatherTypePreference, new HashSet<>(Arrays.asList("rain")));
        form.findViewById(R.id.actionCommitWeatherCondition).performClick();
        assertEquals(form.getString(R.string.textErrorSameAmountAdjustment), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * Each preset filled into a blank condition is recognised again by detectPreset. A single
     * changed value, here a precipitation amount of 2.4, turns it into custom.
     */
    @Test
    public void presetsAreDetectedBackFromTheirValues() {
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        WeatherConditionActivity form = openAdd(editor);
        for (String preset : new String[] { "wakeUpEarlyBeautifulMorning", "wakeUpLateGloomyDayAhead", "wakeUpEarlyRainyRoads",
                "wakeUpEarlySnowyNight", "wakeUpVeryEarlyIcyNight", "cancelAlarmTooManyClouds", "cancelAlarmTooMuchRain" }) {
            WeatherCondition condition = new WeatherCondition();
            form.fillPreset(preset, condition);
            assertEquals(preset, form.detectPreset(condition));
        }
        WeatherCondition custom = new WeatherCondition();
        form.fillPreset("wakeUpEarlySnowyNight", custom);
        custom.setPrecipitationAmount(2.4);
        assertEquals("custom", form.detectPreset(custom));
    }

    /**
     * With paid set, an alarm that already has two conditions can still take more, and resolve
     * answers -1 for it.
     */
    @Test
    public void paidAllowanceHasNoLimit() {
        FeatureManager features = new FeatureManager();
        AlarmPositionResolver resolver = new AlarmPositionResolver(AppDriver.app(), features, new AlarmSource(AppDriver.app()));
        Alarm alarm = new Alarm();
        alarm.getWeatherConditions().addAll(Arrays.asList(new WeatherCondition(), new WeatherCondition()));
        features.paid = true;
        assertEquals(-1, resolver.resolve(alarm));
        assertTrue(resolver.canAddWeatherCondition(alarm));
    }
}
