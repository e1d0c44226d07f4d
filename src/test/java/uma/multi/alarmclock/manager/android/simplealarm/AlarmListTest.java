/*
 * Robolectric tests that drive the alarm list through AppDriver and then check the results in
 * three places: AlarmDao storage, the shadow AlarmManager schedule, and the rendered RecyclerView
 * rows. They cover adding an alarm, the storage permission flow, editing with a recreated editor,
 * delete mode surviving recreation, and the exact-alarm permission check at launch. Each test
 * starts with startMain, which stores the list's controller in AppDriver.main. The delete-mode
 * test recreates the list through that static field.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import uma.multi.alarmclock.manager.android.simplealarm.activities.AlarmActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    /**
     * The id must name a TextView inside row, otherwise the cast fails.
     */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addStoresSchedulesAndListsTheAlarm() {
        // startMain allows exact alarms, so the list opens without redirecting to the exact-alarm
        // settings screen.
        MainActivity main = AppDriver.startMain();
        Calendar at = AppDriver.inMinutes(120);
        // Calendar.MONDAY is 2 and FRIDAY is 6, which commit maps to the second and sixth repeat
        // boxes.
        AppDriver.addAlarm(main, at, Calendar.MONDAY, Calendar.FRIDAY);

        ArrayList<Alarm> stored = new AlarmDao(main).getAllAlarms();
        assertEquals(1, stored.size());
        Alarm alarm = stored.get(0);
        assertEquals(at.get(Calendar.HOUR_OF_DAY), alarm.getHour());
        assertTrue(alarm.isEnabled() && alarm.isMonday() && alarm.isFriday() && !alarm.isSunday());

        // The one schedule must agree with both the stored next time and a fresh computation, so
        // neither value can drift from what AlarmManager holds.
        ShadowAlarmManager.ScheduledAlarm next = AppDriver.alarms().peekNextScheduledAlarm();
        assertEquals(alarm.getNextAlarmTime().getTimeInMillis(), next.getTriggerAtMs());
        assertEquals(alarm.computeNextTrigger(null).getTimeInMillis(), next.getTriggerAtMs());
        // The saved intent is the one wrapped by the PendingIntent; it carries the receiver's
        // action and the alarm id.
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertEquals("alarm", fired.getStringExtra("action"));
        assertEquals(alarm.getAlarmId(), fired.getIntExtra("alarmId", 0));

        // The toast text is also passed as the assertion message, so a mismatch reports what was
        // actually shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Alarm set for .* from now."));
        // list() measures and lays out the RecyclerView first; without that, getChildAt has no
        // rows to return.
        RecyclerView list = AppDriver.list(main, R.id.alarmsContainer);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(alarm.getFormattedTime(main), text(row, R.id.alarmTime));
        assertEquals("Mon, Fri", text(row, R.id.alarmDays));
        assertTrue(text(row, R.id.alarmTimeRange).startsWith("in "));
        // The alarm was added without weather conditions, so both counts are zero.
        assertEquals("0 active, 0 inactive weather conditions", text(row, R.id.alarmConditions));
        assertEquals(View.GONE, main.findViewById(R.id.buttonSetupFirstAlarm).getVisibility());
    }

    @Test
    public void addAsksForStorageAndOffersSettingsWhenRefusedForGood() {
        MainActivity main = AppDriver.startMain();
        // With a rationale due, the click shows the explanation dialog first instead of requesting
        // at once.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        main.findViewById(R.id.buttonSetupFirstAlarm).performClick();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permissionUtilsRationaleStorage), shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Request code 1 is the one the later permission results reuse.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        // Granting lets the pending add go on, so the editor is started for a result.
        AppDriver.grantResult(main, 1, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(AlarmActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A denial (-1 is PERMISSION_DENIED) with no rationale due is treated as refused for good,
        // which produces a snackbar with a settings action.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        main.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new int[] { -1 });
        ShadowLooper.idleMainLooper();
        View layout = main.findViewById(R.id.mainActivityLayout);
        // The snackbar is attached above the activity layout, so its action is looked up from the
        // root view by the Material id.
        TextView action = layout.getRootView().findViewById(com.google.android.material.R.id.snackbar_action);
        action.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app through a package: URI.
        assertEquals("package:" + main.getPackageName(), settings.getData().toString());
    }

    @Test
    public void editUpdatesTheRowAndReschedules() {
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(60));
        Alarm before = new AlarmDao(main).getAllAlarms().get(0);

        // Clicking a row opens the editor for the stored alarm, not a blank one.
        AppDriver.list(main, R.id.alarmsContainer).getChildAt(0).performClick();
        ActivityController<AlarmActivity> controller = AppDriver.openStarted(main, AlarmActivity.class);
        AlarmActivity editor = controller.get();
        // The editor's picker is preset from the stored alarm.
        assertEquals(before.getHour(), (int) editor.timePicker.getHour());
        assertEquals(main.getString(R.string.toolbarActionMenuTextEditAlarm), ((TextView) editor.findViewById(R.id.actionCommitAlarm)).getText().toString());
        // choose runs the screen's change listener before storing, just as a user's pick does.
        AppDriver.choose((ListPreference) EditorTest.prefs(editor).findPreference("snoozeInterval"), "15_minutes");
        // The pick outlives the screen's recreation, as on a rotation.
        editor = controller.recreate().get();
        Calendar later = AppDriver.inMinutes(180);
        AppDriver.commit(main, editor, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));

        ArrayList<Alarm> stored = new AlarmDao(main).getAllAlarms();
        assertEquals(1, stored.size());
        // Same id with a new hour means the alarm was updated rather than inserted again.
        assertEquals(before.getAlarmId(), stored.get(0).getAlarmId());
        assertEquals(later.get(Calendar.HOUR_OF_DAY), stored.get(0).getHour());
        assertEquals(15, stored.get(0).getSnoozeMinutes());
        // Exactly one schedule means the old trigger was replaced, not added to.
        assertEquals(1, AppDriver.alarms().getScheduledAlarms().size());
        assertEquals(stored.get(0).getNextAlarmTime().getTimeInMillis(), AppDriver.alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(stored.get(0).getFormattedTime(main), text(AppDriver.list(main, R.id.alarmsContainer).getChildAt(0), R.id.alarmTime));
    }

    @Test
    public void deleteModeSelectsDeletesAndLeaves() {
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(60));
        AppDriver.addAlarm(main, AppDriver.inMinutes(90));
        AppDriver.addAlarm(main, AppDriver.inMinutes(120));
        RecyclerView list = AppDriver.list(main, R.id.alarmsContainer);

        // A long click enters delete mode and selects that row.
        list.getChildAt(0).performLongClick();
        assertTrue(main.inDeleteMode);
        assertEquals("1 selected", main.getSupportActionBar().getTitle().toString());
        // Row 1 is selected, then row 2 is clicked twice, which toggles it back off, leaving rows
        // 0 and 1 selected.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        list.getChildAt(2).performClick();
        assertEquals("2 selected", main.getSupportActionBar().getTitle().toString());

        // recreate replaces the activity, so main must be fetched again; the mode and the
        // selection count must survive.
        AppDriver.main.recreate();
        main = AppDriver.main.get();
        assertTrue(main.inDeleteMode);
        assertEquals("2 selected", main.getSupportActionBar().getTitle().toString());

        // Deleting the two selected rows leaves one alarm stored and one scheduled, and it leaves
        // delete mode.
        main.findViewById(R.id.actionDeleteAlarms).performClick();
        assertEquals("2 alarms deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new AlarmDao(main).getAllAlarms().size());
        assertEquals(1, AppDriver.alarms().getScheduledAlarms().size());
        assertFalse(main.inDeleteMode);

        AppDriver.list(main, R.id.alarmsContainer).getChildAt(0).performLongClick();
        // The home item leaves delete mode and restores the normal title.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(main.inDeleteMode);
        assertEquals("Weather Alarm", main.getSupportActionBar().getTitle().toString());

        // Entering delete mode directly selects nothing, so deleting only shows the no-alarms
        // toast.
        main.enterDeleteMode();
        main.findViewById(R.id.actionDeleteAlarms).performClick();
        assertEquals(main.getString(R.string.textNoAlarmsToDelete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exactAlarmPermissionIsAskedUntilGranted() {
        // launch, unlike startMain, leaves this flag as set, so the list sends the user to the
        // exact-alarm permission screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        MainActivity main = AppDriver.launch();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(main).getNextStartedActivity().getAction());
        // Once exact alarms are allowed, a fresh launch starts no activity.
        main = AppDriver.startMain();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
