/*
 * Test driver that moves through the app the way a user and the system would. launch builds
 * LauncherActivity, follows its intent to MainActivity, and keeps that controller in the static
 * main. returnResult relies on main to run the list's lifecycle around a result, so launch or
 * startMain must run before openEditor, commit or addAlarm. Alarms go from the shadow AlarmManager
 * through fireNextAlarm, ring and screen to the ringer service and its activity. waitFor bridges
 * work done off the main thread.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Set;
import java.util.function.BooleanSupplier;

import uma.multi.alarmclock.manager.android.simplealarm.activities.AlarmActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.RingerActivity;
import uma.multi.alarmclock.manager.android.simplealarm.services._RingerService;
import uma.multi.alarmclock.manager.android.simplealarm.splash.activity.LauncherActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, from LauncherActivity on.
 */
public final class AppDriver {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Replaced on every launch; returnResult compares activities against it to decide whether to
     * run the stop and restart cycle.
     */
    public static ActivityController<MainActivity> main;

    public static MainActivity startMain() {
        // The flag is static shadow state, so it is set before each launch to keep the list from
        // redirecting to the permission screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        return launch();
    }

    /**
     * Starts the app as the phone does: LauncherActivity, then the list it opens.
     */
    public static MainActivity launch() {
        // setup runs create, start and resume, after which the launcher has started the list's
        // intent.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        return main.get();
    }

    public static void grant(String permission) {
        shadowOf(app()).grantPermissions(permission);
    }

    /**
     * Clicks the add button with storage granted and opens the editor it asks for.
     */
    public static ActivityController<AlarmActivity> openEditor(MainActivity main, int viewId) {
        // Granting first lets the click go straight to the editor without a permission dialog.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(viewId).performClick();
        return openStarted(main, AlarmActivity.class);
    }

    /**
     * Returns to the list with the editor's result, as Android does: the list is stopped while
     * the editor shows, gets the result, then resumes.
     */
    public static void returnResult(Activity to, Activity from) {
        // Only the list kept in main gets the stop and restart cycle; any other activity just
        // receives the result.
        ActivityController<MainActivity> controller = to == main.get() ? main : null;
        if (controller != null) controller.pause().stop();
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        if (controller != null) controller.restart().start().resume();
        // Idling runs work that the result handling posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> type) {
        // This consumes the next started-for-result intent and fails if it targets another
        // activity.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /**
     * Sets the time and days in the editor and commits it; the result goes back to the list.
     */
    public static void commit(MainActivity main, AlarmActivity editor, int hour, int minute, int... days) {
        TimePicker picker = editor.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        // Indexed by Calendar day numbers minus one: SUNDAY (1) maps to index 0 and SATURDAY (7)
        // to index 6.
        int[] boxes = { R.id.checkboxRepeatSunday, R.id.checkboxRepeatMonday, R.id.checkboxRepeatTuesday,
                R.id.checkboxRepeatWednesday, R.id.checkboxRepeatThursday, R.id.checkboxRepeatFriday, R.id.checkboxRepeatSaturday };
        // Boxes are only ever checked; one that is already checked stays checked, and none are
        // cleared.
        for (int day : days) ((CheckBox) editor.findViewById(boxes[day - 1])).setChecked(true);
        editor.findViewById(R.id.actionCommitAlarm).performClick();
        ShadowActivity shadow = shadowOf(editor);
        // An editor that refuses the commit, for example for a passed time, fails here instead of
        // returning to the list.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        returnResult(main, editor);
    }

    /**
     * Lays the alarm list out and returns its rows.
     */
    public static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // The width is exactly 1080 and the height is at most 4000, which leaves room for several
        // rows to be laid out as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Negative minutes go back in time, and the result may fall on another day.
     */
    public static Calendar inMinutes(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        return at;
    }

    /**
     * Adds an alarm through the editor at the given time from now.
     */
    public static void addAlarm(MainActivity main, Calendar at, int... days) {
        AlarmActivity editor = openEditor(main, R.id.floatingActionButton).get();
        commit(main, editor, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), days);
    }

    /**
     * A user's pick in a preference: the change listeners decide, then the value is stored.
     */
    public static void choose(Preference preference, Object value) {
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        // If a listener vetoes the value, it is not stored, just as the framework behaves.
        if (listener != null && !listener.onPreferenceChange(preference, value)) return;
        if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
        else if (preference instanceof EditTextPreference) ((EditTextPreference) preference).setText((String) value);
        else if (preference instanceof TwoStatePreference) ((TwoStatePreference) preference).setChecked((Boolean) value);
        else if (preference instanceof MultiSelectListPreference) ((MultiSelectListPreference) preference).setValues((Set<String>) value);
    }

    /**
     * Runs the main looper until the condition holds, for work the app does off the main thread.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Polls against a 15-second wall-clock limit, sleeping 100 ms between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass runs the main-thread callbacks that the background work may have posted.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    /**
     * Fires the next scheduled alarm, as AlarmManager does at its time.
     */
    public static Intent fireNextAlarm() {
        ShadowAlarmManager.ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        // A fired alarm leaves AlarmManager.
        app().getSystemService(AlarmManager.class).cancel(next.operation);
        try {
            // AlarmManager.cancel removes the alarm without cancelling the PendingIntent, so it
            // can still be sent.
            next.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Returns the intent the alarm carried, for checks on its extras.
        return shadowOf(next.operation).getSavedIntent();
    }

    /**
     * Fires the alarm and starts the service with what the receiver asked for.
     */
    public static _RingerService ring() {
        fireNextAlarm();
        // The receiver may start the service from another thread, hence the wait.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent start = shadowOf(app()).getNextStartedService();
        // startCommand passes flags 0 and start id 1.
        _RingerService service = Robolectric.buildService(_RingerService.class, start).create().startCommand(0, 1).get();
        // Later bindService calls for this component connect to this very service's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), _RingerService.class), service.onBind(start));
        return service;
    }

    public static ActivityController<RingerActivity> screen(_RingerService ringer) {
        // The ringer service must have started RingerActivity; that intent is what builds the
        // screen.
        Intent intent = shadowOf(ringer).getNextStartedActivity();
        assertEquals(RingerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RingerActivity.class, intent).setup();
    }

    public static void grantResult(Activity activity, int requestCode, String permission) {
        grant(permission);
        // The permission is granted before the callback reports it, so checks made inside the
        // callback see it held.
        activity.onRequestPermissionsResult(requestCode, new String[] { permission }, new int[] { PackageManager.PERMISSION_GRANTED });
    }
}
