/*
 * Robolectric tests of AlarmActivity, opened from the list through AppDriver.openEditor. They
 * check the date label and repeat-day names, the next-date computation, refusal of passed times
 * and the discard dialog, the sound and volume preview with its stored picks, vibration
 * availability, help popups, custom view attributes, and RangeBar's value-to-pixel math. prefs,
 * label and check read or change the editor's views. Most tests inspect the editor's result intent
 * directly instead of returning it to the list.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import alarm.weather.model.Alarm;
import alarm.weather.model.WeatherCondition;
import uma.multi.alarmclock.manager.android.simplealarm.activities.AlarmActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.dialogs.DatePickerFragment;
import uma.multi.alarmclock.manager.android.simplealarm.views.FlatButton;
import uma.multi.alarmclock.manager.android.simplealarm.views.RangeBar;
import uma.multi.alarmclock.manager.android.simplealarm.views.ScrollView;
import uma.multi.alarmclock.manager.android.simplealarm.views.SlidingButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The preference fragment lives in the framework fragment manager, while the date picker uses
     * the support one.
     */
    public static AlarmActivity.PrefFragmentAlarm prefs(AlarmActivity editor) {
        return (AlarmActivity.PrefFragmentAlarm) editor.getFragmentManager().findFragmentById(R.id.preferenceFragmentAlarm);
    }

    public static String label(AlarmActivity editor) {
        return ((TextView) editor.findViewById(R.id.dateSelected)).getText().toString();
    }

    /**
     * Each id is toggled rather than set, so naming the same box twice restores it.
     */
    public static void check(AlarmActivity editor, int... ids) {
        for (int id : ids) ((CheckBox) editor.findViewById(id)).setChecked(!((CheckBox) editor.findViewById(id)).isChecked());
    }

    @Test
    public void dateAndDaysSetTheLabelAndTheReturnedAlarm() {
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        // The label depends on whether the preset time is still ahead today.
        assertTrue(label(editor).startsWith("Today - ") || label(editor).startsWith("Tomorrow - "));

        editor.findViewById(R.id.dateContainer).performClick();
        // Pending transactions must run before the picker fragment can be found by its tag.
        editor.getSupportFragmentManager().executePendingTransactions();
        DatePickerFragment picker = (DatePickerFragment) editor.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // The picker's minimum date is the next possible alarm date, so earlier days cannot be
        // chosen.
        assertEquals(editor.computeNextAlarmDate().getTimeInMillis(), dialog.getDatePicker().getMinDate());
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 10);
        // Calendar months are passed zero-based, as DatePickerDialog expects.
        picker.onDateSetListener.onDateSet(dialog.getDatePicker(), date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        assertEquals(editor.dateFormat.format(date.getTime()), label(editor));

        // Monday to Friday gives "Weekdays"; adding Sunday and Saturday gives "Every day".
        // Removing Monday to Friday leaves "Weekends", and toggling Saturday off and Wednesday on
        // gives "Sun, Wed".
        check(editor, R.id.checkboxRepeatMonday, R.id.checkboxRepeatTuesday, R.id.checkboxRepeatWednesday, R.id.checkboxRepeatThursday, R.id.checkboxRepeatFriday);
        assertEquals("Weekdays", label(editor));
        check(editor, R.id.checkboxRepeatSunday, R.id.checkboxRepeatSaturday);
        assertEquals("Every day", label(editor));
        check(editor, R.id.checkboxRepeatMonday, R.id.checkboxRepeatTuesday, R.id.checkboxRepeatWednesday, R.id.checkboxRepeatThursday, R.id.checkboxRepeatFriday);
        assertEquals("Weekends", label(editor));
        check(editor, R.id.checkboxRepeatSaturday, R.id.checkboxRepeatWednesday);
        assertEquals("Sun, Wed", label(editor));

        editor.findViewById(R.id.actionCommitAlarm).performClick();
        // The editor returns the alarm as a parcelable named "alarm" inside a bundle extra named
        // "bundle".
        Alarm alarm = shadowOf(editor).getResultIntent().getBundleExtra("bundle").getParcelable("alarm");
        assertTrue(alarm.isSunday() && alarm.isWednesday() && !alarm.isMonday());
        // Untouched preferences give the defaults: three repeats, 5-minute snooze, and a volume
        // range of 20 to 80.
        assertEquals("3_times", alarm.getRepeatMode());
        assertEquals("5_minutes", alarm.getSnoozeDuration());
        assertEquals(20, alarm.getVolumeLow());
        assertEquals(80, alarm.getVolumeHigh());
    }

    @Test
    public void nextAlarmDateIsTodayOnlyWhileTheTimeIsAhead() {
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        Calendar today = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // The current minute is not ahead, so the next date is tomorrow.
        editor.timePickerHour = now.get(Calendar.HOUR_OF_DAY);
        editor.timePickerMinute = now.get(Calendar.MINUTE);
        Calendar next = editor.computeNextAlarmDate();
        today.add(Calendar.DATE, 1);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        // None of these fields can be negative, so a zero sum means tomorrow at midnight.
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY) + next.get(Calendar.MINUTE) + next.get(Calendar.MILLISECOND));
        // Two minutes ahead rings today, unless that is past midnight.
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.MINUTE, 2);
        editor.timePickerHour = ahead.get(Calendar.HOUR_OF_DAY);
        editor.timePickerMinute = ahead.get(Calendar.MINUTE);
        // Two minutes ahead lands on the day of ahead itself, which is tomorrow only when those
        // minutes cross midnight.
        assertEquals(ahead.get(Calendar.DAY_OF_YEAR), editor.computeNextAlarmDate().get(Calendar.DAY_OF_YEAR));
        editor.updateDateLabel();
        assertTrue(label(editor).startsWith(ahead.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) ? "Today - " : "Tomorrow - "));
    }

    @Test
    public void passedAlarmIsRefusedAndDiscardAsksAfterWeatherChanges() {
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        Calendar past = AppDriver.inMinutes(-2);
        editor.selectedDate = Calendar.getInstance();
        // Without the listener, setting the picker cannot recompute the date, so the passed date
        // assigned next stays in place for the commit.
        editor.timePicker.setOnTimeChangedListener(null);
        editor.timePicker.setHour(past.get(Calendar.HOUR_OF_DAY));
        editor.timePicker.setMinute(past.get(Calendar.MINUTE));
        editor.selectedDate = past;
        editor.findViewById(R.id.actionCommitAlarm).performClick();
        assertEquals(editor.getString(R.string.textErrorAlarmIsAlreadyPassed), ShadowToast.getTextOfLatestToast());
        // A refused commit shows the error and keeps the editor open.
        assertFalse(editor.isFinishing());

        // Adding a weather condition counts as a change, so leaving asks before discarding.
        editor.addWeatherCondition(new WeatherCondition());
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.dialogTitleDiscardChanges), shadowOf(dialog).getTitle().toString());
        // Confirming the discard finishes the editor with RESULT_CANCELED, so no alarm is
        // returned.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void soundVolumePreviewAndSummaries() {
        Context app = AppDriver.app();
        String sound = "content://settings/system/alarm_alert";
        // The shadow media player needs info for this source to prepare it: a duration of 3000 ms
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = AppDriver.startMain();
        ActivityController<AlarmActivity> controller = AppDriver.openEditor(main, R.id.floatingActionButton);
        AlarmActivity editor = controller.get();
        AudioManager audio = editor.getSystemService(AudioManager.class);
        // The alarm stream starts at 2, so the test can see the preview raise it and later restore
        // it.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        AlarmActivity.PrefFragmentAlarm fragment = prefs(editor);
        assertEquals("Default alarm sound", fragment.soundPreference.getSummary().toString());
        // The preference fragment's container gets a positive height.
        assertTrue(editor.findViewById(R.id.preferenceFragmentAlarm).getLayoutParams().height > 0);

        RangeBar bar = fragment.volumePreference.rangeBar;
        assertEquals(20, bar.getValueLow());
        assertEquals(80, bar.getValueHigh());
        // Focusing the high thumb at 80 starts the preview at 80/100 = 0.8 and raises the alarm
        // stream to its maximum.
        bar.getOnHighValueFocusedListener().onValueFocused(80);
        assertTrue(fragment.previewPlayer.playing);
        assertEquals(0.8f, fragment.previewPlayer.currentVolume, 0.001f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // Moving the thumb to 50 sets the preview volume to 0.5.
        bar.getOnHighValueChangedListener().onValueChanged(50);
        assertEquals(0.5f, fragment.previewPlayer.currentVolume, 0.001f);
        // Committing 20 and 50 and then releasing the thumb stops the preview, restores the stream
        // to 2, and stores the pair as "20,50".
        bar.getOnValuesChangedListener().onValuesChanged(20, 50);
        bar.getOnHighValueUnfocusedListener().onValueUnfocused(50);
        assertNull(fragment.previewPlayer);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("20,50", PreferenceManager.getDefaultSharedPreferences(app).getString("alarmVolume", ""));

        String none = editor.getString(R.string.ringtonePrefNoneValue);
        // Picking no sound shows "None" and removes the volume preference.
        AppDriver.choose(fragment.soundPreference, none);
        assertEquals("None", fragment.soundPreference.getSummary().toString());
        assertNull(fragment.findPreference("alarmVolume"));
        AppDriver.choose((ListPreference) fragment.findPreference("snoozeInterval"), "15_minutes");
        // The picks outlive the screen's recreation, as on a rotation.
        editor = controller.recreate().get();

        // The recreated editor still returns the silent ringtone, the high volume of 50 and the
        // 15-minute snooze.
        editor.findViewById(R.id.actionCommitAlarm).performClick();
        Alarm alarm = shadowOf(editor).getResultIntent().getBundleExtra("bundle").getParcelable("alarm");
        assertEquals(none, alarm.getRingtone());
        assertEquals(50, alarm.getVolumeHigh());
        assertEquals(15, alarm.getSnoozeMinutes());
    }

    @Test
    public void vibrationIsOfferedOnlyWhereThePhoneVibrates() {
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        // While the phone reports a vibrator, the preference is present and its summary reads
        // "None".
        assertEquals("None", prefs(editor).findPreference("alarmVibration").getSummary().toString());
        // Once the vibrator is gone, a newly opened editor leaves the preference out.
        shadowOf(AppDriver.app().getSystemService(Vibrator.class)).setHasVibrator(false);
        editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        assertNull(prefs(editor).findPreference("alarmVibration"));
    }

    @Test
    public void helpPopupsOpenAtTheirIconsAndCloseOnTapOrScroll() {
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        View icon = editor.findViewById(R.id.helpImageSchedule);
        icon.performClick();
        // The first click on the icon opens the popup and a second click closes it.
        assertTrue(editor.helpPopupSchedule.window.isShowing());
        assertTrue(editor.helpPopupSchedule.text.getText().toString().startsWith("Pick a date"));
        icon.performClick();
        assertFalse(editor.helpPopupSchedule.window.isShowing());

        editor.findViewById(R.id.helpImageWeatherAdjustments).performClick();
        assertTrue(editor.helpPopupWeatherAdjustments.window.isShowing());
        ((ScrollView) editor.findViewById(R.id.scrollView)).onScrollChanged(0, 10, 0, 0);
        assertFalse(editor.helpPopupWeatherAdjustments.window.isShowing());
    }

    @Test
    public void customViewsReadTheirAttributesFromLayouts() {
        Activity activity = AppDriver.startMain();
        // Inflating the layouts without a parent is enough for the custom views to read their
        // attributes.
        View ringer = LayoutInflater.from(activity).inflate(R.layout.activity_ringer, null);
        FlatButton snooze = ringer.findViewById(R.id.ringerSnoozeButton);
        SlidingButton turnOff = ringer.findViewById(R.id.ringerTurnOffButton);
        int text = activity.getColor(R.color.ringerText);
        assertEquals("Snooze", snooze.text);
        assertEquals(text, snooze.strokeColor);
        assertEquals(text, snooze.normalTextColor);
        assertEquals(activity.getColor(R.color.ringerBackground), snooze.pressedTextColor);
        assertEquals(activity.getColor(R.color.colorAccent), turnOff.onColor);
        assertEquals(text, turnOff.thumbColor);
        assertEquals(text, turnOff.textColor);
        RangeBar bar = LayoutInflater.from(activity).inflate(R.layout.preference_volume_range, null).findViewById(R.id.volumeRangeBar);
        assertEquals(activity.getColor(R.color.colorAccent), bar.barColor);
    }

    @Test
    public void rangeBarMapsValuesToPixelsAndRefusesValuesOutOfRange() {
        // At a measured width of 248, the track runs from 24 to 224, that is 200 pixels across the
        // range 0 to 100.
        RangeBar bar = new RangeBar(AppDriver.app());
        bar.setMaxValue(100);
        bar.setMinValue(0);
        bar.measure(View.MeasureSpec.makeMeasureSpec(248, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        assertEquals(24f, bar.valueToPixel(0), 0.001f);
        // 24 + 30 * 200 / 100 = 84, and 150 lies outside the range, so it clamps to the end at
        // 224.
        assertEquals(84f, bar.valueToPixel(30), 0.001f);
        assertEquals(224f, bar.valueToPixel(150), 0.001f);
        // (125 - 24) / 200 * 100 = 50.5, which rounds to 51; with an upper bound of 40, the result
        // is capped at 40.
        assertEquals(51, bar.pixelToValue(125, 0, 100));
        assertEquals(40, bar.pixelToValue(125, 0, 40));

        bar.setValueHigh(10);
        // A high value of 10 sits at 24 + 10 * 2 = 44.
        assertEquals(44f, bar.highThumbX, 0.001f);
        // A low value above the high one pushes the high value up to match, moving its thumb to
        // 84.
        bar.setValueLow(30);
        assertEquals(30, bar.getValueHigh());
        assertEquals(84f, bar.highThumbX, 0.001f);
        // Values outside 0 to 100 are refused, as is any min or max that would leave min not below
        // max.
        expectRefused(() -> bar.setValueHigh(101), () -> bar.setValueLow(101), () -> bar.setMinValue(100), () -> bar.setMaxValue(0));
        // Without equal values allowed, the high value must be at least low + 1, so a low of 30
        // pushes it to 31.
        bar.setAllowSameValues(false);
        bar.setValueLow(30);
        assertEquals(31, bar.getValueHigh());
        // A low of 100 leaves no room for a higher value, and a high of 0 leaves no room for a
        // lower one.
        expectRefused(() -> bar.setValueLow(-1), () -> bar.setValueLow(100), () -> bar.setValueHigh(0));
        // A new scale moves the thumbs: 30 of 0..200 lies at 54, and of 10..200 at 24 + 20 * 200 / 190.
        bar.setMaxValue(200);
        assertEquals(54f, bar.lowThumbX, 0.001f);
        bar.setMinValue(10);
        assertEquals(45.05f, bar.lowThumbX, 0.01f);
    }

    /**
     * Each call must throw IllegalArgumentException; a call that returns normally fails the test,
     * and any other exception propagates.
     */
    public static void expectRefused(Runnable... calls) {
        for (Runnable bad : calls) {
            try {
                bad.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
