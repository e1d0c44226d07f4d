/*
 * Checks how weather decides an alarm, first end to end and then at the rule level. In the
 * end-to-end tests, serve writes hourly weather for Lisbon and Porto, timed relative to the
 * current clock, to a JSON file. It serves that file over HTTP, stores the server's URL in
 * preferences and places the phone near Lisbon. alarmWith then saves an alarm through the editor,
 * and the tests fire scheduled alarms, checking the stored action, the next trigger and the
 * ringer. serve must run before alarmWith and updateWeather, and stop closes the server after each
 * test. The rule tests skip the server: hours builds an in-memory WeatherProvider and fulfilled
 * calls WeatherCondition.isFulfilled directly.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import alarm.weather.model.LocationDao;
import alarm.weather.model.TimeProvider;
import alarm.weather.model.WeatherCondition;
import alarm.weather.model.WeatherProvider;
import uma.multi.alarmclock.manager.android.simplealarm.activities.AlarmActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.RingerActivity;
import uma.multi.alarmclock.manager.android.simplealarm.activities.WeatherConditionActivity;
import uma.multi.alarmclock.manager.android.simplealarm.services._RingerService;
import weatherservice.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherDecidesTest {
    /**
     * serve sets this. The rule tests never call serve, which is why stop checks for null.
     */
    public WeatherServer server;

    /**
     * Serves Lisbon with the given hours, each {hours from now, type, precipitation in mm}, and
     * Porto with a clear sky; the phone is in Lisbon.
     */
    public void serve(Object[]... hours) throws Exception {
        // Times are absolute milliseconds from the current clock: an offset of -1.5 hours becomes
        // now minus 5,400,000 ms.
        JSONArray hourly = new JSONArray();
        long now = System.currentTimeMillis();
        for (Object[] hour : hours) {
            hourly.put(new JSONObject().put("time", now + Math.round(((Number) hour[0]).doubleValue() * 3600000))
                    .put("type", hour[1]).put("precipitationMm", hour[2]));
        }
        // Whatever Lisbon is given, Porto always gets one clear hour 30 minutes ahead with no
        // precipitation.
        JSONObject data = new JSONObject()
                .put("locations", new JSONArray().put(new JSONObject().put("key", "lisbon").put("name", "Lisbon").put("latitude", 38.7223).put("longitude", -9.1393))
                        .put(new JSONObject().put("key", "porto").put("name", "Porto").put("latitude", 41.1579).put("longitude", -8.6291)))
                .put("hourly", new JSONObject().put("lisbon", hourly).put("porto", new JSONArray()
                        .put(new JSONObject().put("time", now + 1800000).put("type", "clear").put("precipitationMm", 0))));
        Path file = Files.createTempFile("weather", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server = new WeatherServer(file);
        Context app = AppDriver.app();
        // The URL is stored under the app's own key, and commit writes it before the app's first
        // fetch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefKeyWeatherServiceUrl), server.url()).commit();
        AppDriver.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone starts close to the Lisbon entry's coordinates.
        moveTo(38.70, -9.15);
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * Adds an alarm in an hour through the app, with one condition from the given preset.
     */
    public Alarm alarmWith(String preset, int... days) {
        // The alarm is saved through the main screen and the editor, so its condition rows are
        // written as a user's would be; the days are handed on as given.
        MainActivity main = AppDriver.startMain();
        AlarmActivity editor = AppDriver.openEditor(main, R.id.floatingActionButton).get();
        WeatherConditionActivity form = WeatherConditionTest.openAdd(editor);
        AppDriver.choose(WeatherConditionTest.form(form).presetPreference, preset);
        WeatherConditionTest.commit(editor, form);
        // The ring is 60 minutes away, so served hours at +0.5 and +1.5 fall just before and just
        // after it.
        Calendar at = AppDriver.inMinutes(60);
        AppDriver.commit(main, editor, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), days);
        // Each test saves a single alarm, so it is the first one stored. Conditions are loaded
        // separately so that the returned alarm carries them for later checks.
        Alarm alarm = new AlarmDao(main).getAllAlarms().get(0);
        alarm.loadWeatherConditions(main);
        return alarm;
    }

    public void updateWeather() {
        // The first scheduled alarm to fire must be the weather update. It is complete once
        // exactly one location, Lisbon, has been stored for the phone's position.
        assertEquals("update", AppDriver.fireNextAlarm().getStringExtra("action"));
        AppDriver.waitFor(() -> new LocationDao(AppDriver.app()).getAllLocations().size() == 1);
        assertEquals("Lisbon", new LocationDao(AppDriver.app()).getAllLocations().get(0).getDetails().getName());
    }

    public static String action(Alarm alarm) {
        // The alarm is read again from storage because firing changes its stored intent, while the
        // caller's object stays as it was created.
        return Alarm.getActionExtra(new AlarmDao(AppDriver.app()).getAlarmById(alarm.getAlarmId()).getAlarmIntent());
    }

    public static RingerActivity ring() {
        // The ringer screen is taken from the ringing service that AppDriver returns.
        return AppDriver.screen(AppDriver.ring()).get();
    }

    /**
     * Right after saving, before any weather is fetched, the earlier condition already sets the
     * ring 20 minutes before the plain trigger, which is 40 minutes from now. The rain 1.5 hours
     * ago then meets the condition, so the ringer shows the condition's description.
     */
    @Test
    public void fulfilledEarlierConditionRingsEarlier() throws Exception {
        serve(new Object[] { -1.5, "rain", 0.5 }, new Object[] { -0.5, "cloudy", 0 });
        Alarm alarm = alarmWith("wakeUpEarlyRainyRoads");
        assertEquals("earlierWeatherCondition", action(alarm));
        long early = alarm.getNextAlarmTime().getTimeInMillis();
        assertEquals(alarm.computeNextTrigger(null).getTimeInMillis() - 20 * 60000, early);

        updateWeather();
        RingerActivity screen = ring();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ringerAdjustmentDescription).getVisibility());
        assertEquals(alarm.getWeatherConditions().get(0).getDescription(screen),
                ((TextView) screen.findViewById(R.id.ringerAdjustmentDescription)).getText().toString());
    }

    /**
     * With only clear hours the earlier condition fails. Firing the early alarm therefore switches
     * back to the plain action at the normal trigger, and the ringer shows that nothing was
     * adjusted.
     */
    @Test
    public void unfulfilledEarlierConditionRingsOnTime() throws Exception {
        serve(new Object[] { -1.5, "clear", 0 }, new Object[] { -0.5, "clear", 0 });
        Alarm alarm = alarmWith("wakeUpEarlyRainyRoads");
        updateWeather();
        AppDriver.fireNextAlarm();
        AppDriver.waitFor(() -> action(alarm).equals("alarm"));
        assertEquals(alarm.computeNextTrigger(null).getTimeInMillis(), AppDriver.alarms().peekNextScheduledAlarm().getTriggerAtMs());
        RingerActivity screen = ring();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ringerNoAdjustment).getVisibility());
    }

    /**
     * A later condition is saved as a plain alarm. Only once the coming hours meet it does firing
     * move the ring 45 minutes past the normal trigger.
     */
    @Test
    public void fulfilledLaterConditionMovesTheRingLater() throws Exception {
        serve(new Object[] { 0.5, "showers", 1 }, new Object[] { 1.5, "rain", 1 }, new Object[] { 2.5, "rain", 1 });
        Alarm alarm = alarmWith("wakeUpLateGloomyDayAhead");
        assertEquals("alarm", action(alarm));
        updateWeather();
        AppDriver.fireNextAlarm();
        AppDriver.waitFor(() -> action(alarm).equals("laterWeatherCondition"));
        assertEquals(alarm.computeNextTrigger(null).getTimeInMillis() + 45 * 60000, AppDriver.alarms().peekNextScheduledAlarm().getTriggerAtMs());
        RingerActivity screen = ring();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ringerAdjustmentTitle).getVisibility());
    }

    /**
     * Rain in the coming hours meets the cancel preset, so firing disables the alarm and sends no
     * ringing command.
     */
    @Test
    public void fulfilledCancelConditionSkipsTheRing() throws Exception {
        serve(new Object[] { 0.5, "rain", 2 }, new Object[] { 1.5, "rain", 2 });
        Alarm alarm = alarmWith("cancelAlarmTooMuchRain");
        updateWeather();
        AppDriver.fireNextAlarm();
        AppDriver.waitFor(() -> !new AlarmDao(AppDriver.app()).getAlarmById(alarm.getAlarmId()).isEnabled());
        assertNull(RingingTest.command());
    }

    public static void moveTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Robolectric's LocationManager shadow returns this as the last known GPS fix.
        shadowOf(AppDriver.app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    public static long nextRing(Alarm alarm) {
        return new AlarmDao(AppDriver.app()).getAlarmById(alarm.getAlarmId()).getNextAlarmTime().getTimeInMillis();
    }

    /**
     * The alarm repeats every day, so each handled firing leaves a later next ring; waiting for
     * that change is how each day knows it is done. The served hours stay the same throughout, so
     * only the phone's position changes the outcome.
     */
    @Test
    public void conditionsAreJudgedWhereThePhoneIsOnEachDay() throws Exception {
        serve(new Object[] { 0.5, "rain", 2 }, new Object[] { 1.5, "rain", 2 });
        Alarm alarm = alarmWith("cancelAlarmTooMuchRain", Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
                Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY);
        LocationDao dao = new LocationDao(AppDriver.app());
        // Day 1 in Lisbon: its rain cancels the ring.
        updateWeather();
        long day1 = nextRing(alarm);
        AppDriver.fireNextAlarm();
        AppDriver.waitFor(() -> nextRing(alarm) > day1);
        assertNull(RingingTest.command());
        // Day 2 in Porto, more than 10 km away: Porto is stored, and its clear sky lets the alarm ring.
        moveTo(41.15, -8.62);
        // Each day the update fires first, so the new position's location is fetched and stored
        // before the ring is judged.
        assertEquals("update", AppDriver.fireNextAlarm().getStringExtra("action"));
        AppDriver.waitFor(() -> dao.getAllLocations().size() == 2);
        _RingerService ringer = AppDriver.ring();
        assertTrue(ringer.isRinging());
        RingingTest.deliver(ringer, _RingerService.createTurnOffIntent(AppDriver.app(), alarm, true));
        // Day 3 back in Lisbon: the stored Lisbon is reused and its rain cancels the ring again.
        moveTo(38.70, -9.15);
        long day3 = nextRing(alarm);
        assertEquals("update", AppDriver.fireNextAlarm().getStringExtra("action"));
        AppDriver.fireNextAlarm();
        AppDriver.waitFor(() -> nextRing(alarm) > day3);
        assertNull(RingingTest.command());
        assertEquals(2, dao.getAllLocations().size());
        // A stored row reads back with its dates, so it can be updated; Porto is deleted by name.
        assertEquals(1, dao.updateLocation(dao.getAllLocations().get(1)));
        assertTrue(dao.deleteByName("Porto"));
        assertEquals(1, dao.getAllLocations().size());
        assertEquals("Lisbon", dao.getAllLocations().get(0).getDetails().getName());
    }

    /**
     * Weather for the rule tests: each hour is {hours from now, type, precipitation in mm}.
     */
    public static WeatherProvider hours(Object[]... hours) {
        // now is read once, when the provider is built, so the offsets stay fixed however long the
        // test runs.
        long now = System.currentTimeMillis();
        return new WeatherProvider(AppDriver.app()) {
            @Override
            public List<Hour> getHours(long from, long to) {
                ArrayList<Hour> result = new ArrayList<>();
                for (Object[] hour : hours) {
                    long time = now + Math.round(((Number) hour[0]).doubleValue() * 3600000);
                    // An hour counts only inside the half-open window, so an hour exactly at to is
                    // left out.
                    if (time >= from && time < to) result.add(new Hour(time, (String) hour[1], ((Number) hour[2]).doubleValue()));
                }
                return result;
            }
        };
    }

    public static boolean fulfilled(WeatherCondition wc, WeatherProvider weather) {
        // Judged at the current moment, using the app's TimeProvider. The hours come only from the
        // given provider, with no server involved.
        return wc.isFulfilled(Calendar.getInstance(), weather, new TimeProvider(AppDriver.app()));
    }

    /**
     * Three historical hours see both entries. atLeastOneMatch needs one hour of a listed type,
     * always needs every hour listed, and never needs none. With no hours at all, never is not
     * fulfilled.
     */
    @Test
    public void matchingRulesJudgeTheHoursTypes() {
        WeatherCondition wc = new WeatherCondition();
        wc.setWeatherTypes(Arrays.asList("clear", "mostlyClear"));
        wc.setObservationHours(3);
        wc.setObservationPeriod("historical");
        WeatherProvider mixed = hours(new Object[] { -2.5, "clear", 0 }, new Object[] { -1.5, "cloudy", 0 });
        WeatherProvider allClear = hours(new Object[] { -2.5, "clear", 0 }, new Object[] { -1.5, "mostlyClear", 0 });
        wc.setWeatherMatching("atLeastOneMatch");
        assertTrue(fulfilled(wc, mixed));
        wc.setWeatherMatching("always");
        assertFalse(fulfilled(wc, mixed));
        assertTrue(fulfilled(wc, allClear));
        wc.setWeatherMatching("never");
        assertFalse(fulfilled(wc, mixed));
        assertTrue(fulfilled(wc, hours(new Object[] { -1, "cloudy", 0 })));
        assertFalse(fulfilled(wc, hours()));
    }

    /**
     * Over two hours, forecast sees the clear hour at +1 but not the one at +3, while historical
     * sees only the cloudy hour at -1. In the last call, -3 lies outside the two past hours,
     * leaving only the clear -1.
     */
    @Test
    public void historicalAndForecastLookAtTheirOwnHours() {
        WeatherCondition wc = new WeatherCondition();
        wc.setWeatherTypes(Arrays.asList("clear"));
        wc.setObservationHours(2);
        WeatherProvider clearAhead = hours(new Object[] { 1, "clear", 0 }, new Object[] { -1, "cloudy", 0 }, new Object[] { 3, "clear", 0 });
        wc.setObservationPeriod("forecast");
        assertTrue(fulfilled(wc, clearAhead));
        wc.setObservationPeriod("historical");
        assertFalse(fulfilled(wc, clearAhead));
        assertTrue(fulfilled(wc, hours(new Object[] { -3, "cloudy", 0 }, new Object[] { -1, "clear", 0 })));
    }

    /**
     * With the default period both past rain hours count, and together they make 5.08 mm, which is
     * 0.2 in at 25.4 mm per inch, or 0.508 cm. So 0.2 in passes gte and 0.21 in fails it, 0.5 cm
     * passes gt and fails lte, and 6 mm passes lt.
     */
    @Test
    public void precipitationIsComparedInTheChosenUnit() {
        WeatherCondition wc = new WeatherCondition();
        wc.setWeatherTypes(Arrays.asList("rain"));
        wc.setObservationHours(3);
        WeatherProvider rain = hours(new Object[] { -2, "rain", 3.0 }, new Object[] { -1, "rain", 2.08 });
        wc.setPrecipitationUnit("in");
        wc.setPrecipitationOperator("gte");
        wc.setPrecipitationAmount(0.2);
        assertTrue(fulfilled(wc, rain));
        wc.setPrecipitationAmount(0.21);
        assertFalse(fulfilled(wc, rain));
        wc.setPrecipitationUnit("cm");
        wc.setPrecipitationAmount(0.5);
        wc.setPrecipitationOperator("gt");
        assertTrue(fulfilled(wc, rain));
        wc.setPrecipitationOperator("lte");
        assertFalse(fulfilled(wc, rain));
        wc.setPrecipitationUnit("mm");
        wc.setPrecipitationAmount(6);
        wc.setPrecipitationOperator("lt");
        assertTrue(fulfilled(wc, rain));
    }
}
