/*
 * Robolectric tests for the settings screen and what its preferences change across the app: theme,
 * language, the upcoming-alarm notification minutes, the system alarm icon, the about dialog, the
 * locale receiver, services and the share flow. openSettings reaches the settings screen through
 * the main menu and builds it from the intent the main activity started, and prefs returns the
 * preference fragment those tests drive through AppDriver.choose. dividerColor resolves the
 * theme's divider attribute, which the tests use to tell the light theme (dividerLight) from the
 * dark one (dividerDark). Analytics results are read from the event list the FirebaseAnalytics
 * instance exposes, and notifications and scheduled alarms from Robolectric shadows.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import app.receiver.ThemeReceiver;
import app.util.ParcelHelper;
import uma.multi.alarmclock.manager.android.simplealarm.activities.AlarmActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.SettingsActivity;
import uma.multi.alarmclock.manager.android.simplealarm.application._App;
import uma.multi.alarmclock.manager.android.simplealarm.services._RingerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    public static ActivityController<SettingsActivity> openSettings(MainActivity main) {
        // Selecting the settings item may post work, so the looper is idled before the started
        // activity is read; the intent must name SettingsActivity or the test fails here.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuActionSettings));
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the built activity through create, start and resume so its preference
        // fragment exists.
        return Robolectric.buildActivity(SettingsActivity.class, next).setup();
    }

    public static SettingsActivity.PrefFragment prefs(SettingsActivity settings) {
        // The fragment is looked up in the framework fragment manager under its layout id, not in
        // a support one.
        return (SettingsActivity.PrefFragment) settings.getFragmentManager().findFragmentById(R.id.preferenceFragmentSettings);
    }

    public static int dividerColor(Context context) {
        // The colour comes from the context's current theme, so the same call yields the light or
        // dark divider depending on which theme that context applied.
        return ParcelHelper.ThemeUtils.resolveColor(context, R.attr.dividerColor);
    }

    @Test
    public void settingsOpenAfterTheFailedInterstitialAndSwitchTheme() {
        MainActivity main = AppDriver.startMain();
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(main).events;
        // Only events logged after this point are searched, so analytics from startup cannot
        // satisfy the check.
        int before = events.size();
        ActivityController<SettingsActivity> controller = openSettings(main);
        // Opening settings passes through an interstitial that fails to load in this run; the
        // progress dialog must be gone and a "FbInterError" event logged.
        assertFalse(main.progressDialog.isShowing());
        boolean logged = false;
        for (Pair<String, ?> event : events.subList(before, events.size())) logged |= event.first.equals("FbInterError");
        assertTrue(logged);

        SettingsActivity settings = controller.get();
        assertEquals(settings.getColor(R.color.dividerLight), dividerColor(settings));
        AppDriver.choose(prefs(settings).findPreference("theme"), "dark");
        assertEquals("dark", settings.preferences.getTheme("light"));
        // Choosing "dark" makes the activity recreate itself; after idling, controller.get() is
        // read again and its divider must be the dark one.
        ShadowLooper.idleMainLooper();
        SettingsActivity recreated = controller.get();
        assertEquals(settings.getColor(R.color.dividerDark), dividerColor(recreated));
    }

    @Test
    public void darkAndPortugueseShowOnTheListAfterBack() {
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(60), Calendar.MONDAY, Calendar.FRIDAY);
        ActivityController<SettingsActivity> controller = openSettings(main);
        // The main activity is paused and stopped as it would be while settings cover it, so the
        // changes must reach it when it restarts.
        AppDriver.main.pause().stop();
        AppDriver.choose(prefs(controller.get()).findPreference("theme"), "dark");
        ShadowLooper.idleMainLooper();
        AppDriver.choose(prefs(controller.get()).findPreference("language"), "pt");
        ShadowLooper.idleMainLooper();
        // Switching to Portuguese also renames the "ringer" notification channel, not only the
        // screens.
        assertEquals("Alarmes a tocar", main.getSystemService(NotificationManager.class).getNotificationChannel("ringer").getName().toString());
        controller.get().onBackPressed();
        AppDriver.main.restart().start().resume();
        ShadowLooper.idleMainLooper();

        MainActivity shown = AppDriver.main.get();
        assertEquals(shown.getColor(R.color.dividerDark), dividerColor(shown));
        assertEquals("Alarme do Tempo", ((Toolbar) shown.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Configure o seu primeiro alarme", AlarmListTest.text(shown.findViewById(R.id.mainActivityLayout), R.id.buttonSetupFirstAlarm));
        View row = AppDriver.list(shown, R.id.alarmsContainer).getChildAt(0);
        // Monday and Friday are shown as short Portuguese day names joined by a comma, and the
        // conditions line counts 0 active and 0 inactive.
        assertEquals("Seg, Sex", AlarmListTest.text(row, R.id.alarmDays));
        assertEquals("Condições meteorológicas: 0 ativas, 0 inativas", AlarmListTest.text(row, R.id.alarmConditions));
    }

    @Test
    public void systemDefaultFollowsThePhonesLanguage() {
        AppDriver.startMain();
        // The phone's language changes in its own settings, while the list waits behind them.
        AppDriver.main.pause().stop();
        Configuration phone = new Configuration(AppDriver.app().getResources().getConfiguration());
        phone.setLocale(new Locale("pt"));
        // The configuration change is handed to the application object directly, as the system
        // would while the list is stopped.
        AppDriver.app().onConfigurationChanged(phone);
        AppDriver.main.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Alarme do Tempo", ((Toolbar) AppDriver.main.get().findViewById(R.id.toolbar)).getTitle().toString());
        // The editor opened from the floating button must also come up in Portuguese, not only the
        // list.
        AlarmActivity editor = AppDriver.openEditor(AppDriver.main.get(), R.id.floatingActionButton).get();
        assertEquals("Adicionar alarme", editor.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void minutesAreRefusedPastADayAndNotifyBeforeAlarms() {
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(60));
        SettingsActivity settings = openSettings(main).get();
        Preference minutes = prefs(settings).findPreference("upcomingAlarmsNotificationMinutes");
        // 1441 is one minute past a day (1440 minutes) and "soon" is not a number; after both
        // attempts the stored value reads "0".
        AppDriver.choose(minutes, "1441");
        AppDriver.choose(minutes, "soon");
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(settings).getString("upcomingAlarmsNotificationMinutes", ""));
        AppDriver.choose(minutes, "90");
        // 90 is accepted and shown as the summary; the alarm 60 minutes away falls inside that
        // window, so exactly one "Upcoming alarm" notification is posted at once.
        assertEquals("90", minutes.getSummary().toString());
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Upcoming alarm", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());

        AppDriver.choose(prefs(settings).findPreference("showSystemAlarmIcon"), true);
        // With the system icon on, the next scheduled alarm carries alarm-clock info and triggers
        // exactly at the alarm's own time.
        assertNotNull(AppDriver.alarms().peekNextScheduledAlarm().getAlarmClockInfo());
        Alarm alarm = new AlarmDao(main).getAllAlarms().get(0);
        assertEquals(alarm.getNextAlarmTime().getTimeInMillis(), AppDriver.alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void upcomingNotificationWaitsForItsTime() {
        // The 30-minute setting is stored before the app starts, so it applies from the first
        // scheduling.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putString("upcomingAlarmsNotificationMinutes", "30").commit();
        MainActivity main = AppDriver.startMain();
        AppDriver.addAlarm(main, AppDriver.inMinutes(120));
        Alarm alarm = new AlarmDao(main).getAllAlarms().get(0);
        // The upcoming notice is scheduled 30 minutes ahead: an alarm at time T gives a trigger at
        // T − 1,800,000 ms.
        assertEquals(alarm.getNextAlarmTime().getTimeInMillis() - 30 * 60000, AppDriver.alarms().peekNextScheduledAlarm().getTriggerAtMs());
        // The fired intent carries action "upcoming", yet no notification is posted after it
        // fires.
        assertEquals("upcoming", AppDriver.fireNextAlarm().getStringExtra("action"));
        assertEquals(0, shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void aboutDialogShowsVersionLogoAndLinks() {
        MainActivity main = AppDriver.startMain();
        SettingsActivity settings = openSettings(main).get();
        ShadowLooper.idleMainLooper();
        // After idling, the native ad container in settings has no children.
        assertEquals(0, ((FrameLayout) settings.findViewById(R.id.admob_native)).getChildCount());
        settings.findViewById(R.id.settingsAboutContainer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The about dialog shows the version text, the logo drawn from that drawable resource, and
        // a link view that starts an ACTION_VIEW intent.
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.aboutVersion)).getText().toString());
        assertEquals(R.drawable.ic_accuweather_logo_orange_791dp_121dp,
                shadowOf(((ImageView) dialog.findViewById(R.id.aboutAccuWeatherLogo)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.aboutTwitter).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        // Tapping the dialog's container dismisses it.
        dialog.findViewById(R.id.aboutContainer).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void themeReceiverAndServicesApplyTheStoredTheme() {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putString("theme", "dark").putString("language", "pt").commit();
        // The ThemeReceiver is found among the app's receivers registered for
        // ACTION_LOCALE_CHANGED and called directly with such an intent.
        List<BroadcastReceiver> receivers = shadowOf(AppDriver.app()).getReceiversForIntent(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ThemeReceiver receiver = null;
        for (BroadcastReceiver r : receivers) if (r instanceof ThemeReceiver) receiver = (ThemeReceiver) r;
        receiver.onReceive(AppDriver.app(), new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The receiver builds its own resources and themed context from the stored preferences:
        // Portuguese locale and dark divider.
        assertEquals("pt", receiver.resources.getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(AppDriver.app().getColor(R.color.dividerDark), dividerColor(receiver.themedContext));

        // With language set to "systemDefault", a newly created ringer service keeps the dark
        // theme but uses the app's default language.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putString("language", "systemDefault").commit();
        _RingerService service = Robolectric.buildService(_RingerService.class).create().get();
        assertEquals(AppDriver.app().getColor(R.color.dividerDark), dividerColor(service));
        assertEquals(_App.defaultLanguage, service.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void shareOffersTheChooserAndReportsTheChosenApp() throws Exception {
        MainActivity main = AppDriver.startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuActionShare));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent carrying the share text, and holds an IntentSender
        // under the chooser-result extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.textShareText), send.getStringExtra(Intent.EXTRA_TEXT));
        IntentSender sender = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        Intent chosen = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.example.mail", "Compose"));
        // Sending that IntentSender with a chosen component, as the system does after the user
        // picks an app, leads after idling to a "share" event whose "method" is the chosen package
        // name.
        sender.sendIntent(main, 0, chosen, null, null);
        ShadowLooper.idleMainLooper();
        Pair<String, Bundle> last = null;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(main).events) last = event;
        assertEquals("share", last.first);
        assertEquals("org.example.mail", last.second.getString("method"));
    }
}
