/*
 * Lets the user add a new alarm or edit an existing one. The alarm's time, one-time date and
 * weekday check boxes are edited here, along with its weather conditions, and the alarm is
 * returned to the caller in a result bundle under "alarm". Sound, volume, vibration and snooze
 * settings pass through default SharedPreferences instead. The activity seeds those keys: defaults
 * when adding, the alarm's own values when editing. The nested preference fragment edits the same
 * keys, and buildAlarmFromForm reads them back on commit. timePickerHour, timePickerMinute and
 * selectedDate are kept current by listeners and feed computeNextAlarmDate and updateDateLabel.
 * Any change to the weather list makes back and up ask before discarding.
 */
package uma.multi.alarmclock.manager.android.simplealarm.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.adapters.WeatherConditionAdapter;
import app.ads.AdsApplication;
import uma.multi.alarmclock.manager.android.simplealarm.base.BaseActivity;
import uma.multi.alarmclock.manager.android.simplealarm.decorations.AlarmDividerDecoration;
import uma.multi.alarmclock.manager.android.simplealarm.dialogs.DatePickerFragment;
import uma.multi.alarmclock.manager.android.simplealarm.helpers.AlarmPositionResolver;
import uma.multi.alarmclock.manager.android.simplealarm.helpers.HelpPopup;
import uma.multi.alarmclock.manager.android.simplealarm.helpers.SoundPreviewPlayer;
import app.listeners.CheckedChangeListener;
import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmSource;
import alarm.weather.model.WeatherCondition;
import uma.multi.alarmclock.manager.android.simplealarm.preferences.VibrationPreference;
import uma.multi.alarmclock.manager.android.simplealarm.preferences.VolumeRangePreference;
import app.preference.ChainedPreferenceChangeListener;
import uma.multi.alarmclock.manager.android.simplealarm.splash.activity.LauncherActivity;
import uma.multi.alarmclock.manager.android.simplealarm.utils.NumberUtils;
import app.util.ParcelHelper;
import uma.multi.alarmclock.manager.android.simplealarm.utils.PermissionHelper;
import uma.multi.alarmclock.manager.android.simplealarm.utils.PreferenceUtils;
import uma.multi.alarmclock.manager.android.simplealarm.views.RangeBar;
import uma.multi.alarmclock.manager.android.simplealarm.views.ScrollView;

public class AlarmActivity extends BaseActivity {

    /**
     * Serves two purposes: the request code for starting WeatherConditionActivity and the
     * permission request code for location, so both onActivityResult and
     * onRequestPermissionsResult match on it.
     */
    static final int WEATHER_CONDITION_REQUEST = 1;
    /**
     * Only checked in onActivityResult, where a result under this code must also carry a
     * "listPosition" extra saying which row to replace.
     */
    static final int WEATHER_CONDITION_REPLACEMENT_REQUEST = 2;

    /**
     * Mode values. mode stays 0 until initAlarmFromIntent or saved state sets it, and a 0 runs
     * neither mode branch in onCreate.
     */
    static final int MODE_ADD = 1;
    static final int MODE_EDIT = 2;

    public int mode = 0;
    /**
     * The alarm being edited. The check box listener, the weather condition methods and
     * buildAlarmFromForm all change this one object in place, and this same object is returned to
     * the caller.
     */
    public Alarm alarm;

    public TimePicker timePicker;
    /**
     * Copy of the picker's hour and minute, updated by the time listener. computeNextAlarmDate
     * reads these copies rather than the picker, so they must be set before it runs.
     */
    public int timePickerHour = 0;
    public int timePickerMinute = 0;
    /**
     * The chosen one-time date, always at midnight. When no weekday is checked, updateDateLabel
     * moves it forward so it is never earlier than computeNextAlarmDate.
     */
    public Calendar selectedDate;

    /**
     * Full weekday name, short month, day and four-digit year in the device locale. formatDate
     * uses it after any today/tomorrow prefix.
     */
    public SimpleDateFormat dateFormat;

    public TextView dateSelectedText;
    public CheckBox sundayCheckBox;
    public CheckBox mondayCheckBox;
    public CheckBox tuesdayCheckBox;
    public CheckBox wednesdayCheckBox;
    public CheckBox thursdayCheckBox;
    public CheckBox fridayCheckBox;
    public CheckBox saturdayCheckBox;
    public Button addWeatherConditionButton;
    public Button getMoreWeatherConditionsButton;

    public HelpPopup helpPopupSchedule;
    public HelpPopup helpPopupWeatherAdjustments;

    public WeatherConditionAdapter weatherConditionAdapter;

    public InterstitialAd interstitialAd;
    public Resources resources;
    /**
     * Set by any add, replace or remove of a weather condition and kept across recreation. Only
     * this flag triggers the discard confirmation; time and day edits do not.
     */
    public boolean weatherConditionsModified = false;

    // intent para criar um novo alarme
    public static Intent newAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.putExtra("bundle", new Bundle());
        return intent;
    }

    // intent para editar um alarme existente
    public static Intent editAlarmIntent(Context context, Alarm alarm) {
        Intent intent = new Intent(context, AlarmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm", alarm);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * State is settled first (mode, alarm and possibly selectedDate), because every later branch
     * depends on mode and alarm. Views are then looked up, the form is filled, and listeners are
     * attached last, so filling the form fires none of them.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle b) {
        super.onCreate(b);
        resources = getResources();

        // verificar estado/argumentos

        if (b != null) {
            this.mode = b.getInt("mMode");
            this.alarm = (Alarm) b.getSerializable("mAlarm");
            this.selectedDate = (Calendar) b.getSerializable("mLastSelectedDate");
            this.weatherConditionsModified = b.getBoolean("mWeatherConditionsWereModified");

        } else if (!initAlarmFromIntent()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_alarm);
        AdsApplication.loadFacebookBanner(this, findViewById(R.id.fb_banner));
        // The ad object must exist before loadInterstitialAd, which does nothing while
        // interstitialAd is null.
        setupInterstitialAd(this);
        loadInterstitialAd();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Later code sets the title through the action bar, so without one the screen closes
        // instead.
        if (actionBar == null) {
            finish();
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);

        ScrollView scrollView = findViewById(R.id.scrollView);
        // Two separate popups share the scroll view, one for each help icon, so each keeps its own
        // state.
        helpPopupSchedule = new HelpPopup(this, scrollView);
        helpPopupWeatherAdjustments = new HelpPopup(this, scrollView);
        Button actionCommit = findViewById(R.id.actionCommitAlarm);
        LinearLayout dateContainer = findViewById(R.id.dateContainer);
        addWeatherConditionButton = findViewById(R.id.buttonAddWeatherCondition);
        getMoreWeatherConditionsButton = findViewById(R.id.buttonGetMoreWeatherConditions);

        // Must be created before updateDateLabel or the date picker callback calls formatDate.
        dateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.getDefault());

        timePicker = findViewById(R.id.timePicker);

        dateSelectedText = findViewById(R.id.dateSelected);

        sundayCheckBox = findViewById(R.id.checkboxRepeatSunday);
        mondayCheckBox = findViewById(R.id.checkboxRepeatMonday);
        tuesdayCheckBox = findViewById(R.id.checkboxRepeatTuesday);
        wednesdayCheckBox = findViewById(R.id.checkboxRepeatWednesday);
        thursdayCheckBox = findViewById(R.id.checkboxRepeatThursday);
        fridayCheckBox = findViewById(R.id.checkboxRepeatFriday);
        saturdayCheckBox = findViewById(R.id.checkboxRepeatSaturday);
        // configurar UI de acordo com o modo

        if (mode == MODE_ADD) {
            actionBar.setTitle(R.string.activityTitleAddAlarm);
            actionCommit.setText(resources.getString(R.string.toolbarActionMenuTextAddAlarm));
            actionCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // buildAlarmFromForm overwrites fields of this.alarm and returns the same
                    // object, so the check below sees the form's values.
                    alarm = buildAlarmFromForm();

                    // An alarm whose time has already passed is rejected with a toast, and the
                    // screen stays open.
                    if (alarm.isExpired()) {
                        Toast.makeText(AlarmActivity.this,
                                AlarmActivity.this.resources.getString(R.string.textErrorAlarmIsAlreadyPassed), Toast.LENGTH_SHORT).show();

                    } else {
                        Intent returnIntent = new Intent();
                        Bundle b = new Bundle();
                        b.putParcelable("alarm", alarm);
                        returnIntent.putExtra("bundle", b);
                        setResult(RESULT_OK, returnIntent);
                        // finish is called first and the ad second, so the result is already set
                        // whatever the ad does; edit mode has no ad call.
                        finish();
                        showInterstitialAd();
                    }
                }
            });

            // Only on a fresh start, the time is rounded up to the next multiple of five minutes.
            // At 7:42, 5 - 2 = 3 gives 7:45. At 7:45, 5 - 0 = 5 gives 7:50, never the current
            // minute. At 23:57 the add rolls over to hour 0.
            if (b == null) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, (5 - (cal.get(Calendar.MINUTE) % 5)));
                timePickerHour = cal.get(Calendar.HOUR_OF_DAY);
                timePickerMinute = cal.get(Calendar.MINUTE);
            }

            // A default of today at midnight. updateDateLabel later moves it to tomorrow if the
            // chosen time has already passed today.
            if (selectedDate == null) {
                selectedDate = Calendar.getInstance();
                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                selectedDate.set(Calendar.MINUTE, 0);
                selectedDate.set(Calendar.SECOND, 0);
                selectedDate.set(Calendar.MILLISECOND, 0);
            }

            // Puts the default sound, vibration, snooze and volume values into the shared
            // preference keys on a fresh start only; restored state keeps the user's picks.
            if (b == null) {
                resetAlarmPreferences();
            }

        } else if (mode == MODE_EDIT) {
            actionBar.setTitle(R.string.activityTitleEditAlarm);
            actionCommit.setText(resources.getString(R.string.toolbarActionMenuTextEditAlarm));
            actionCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alarm = buildAlarmFromForm();

                    if (alarm.isExpired()) {
                        Toast.makeText(AlarmActivity.this,
                                AlarmActivity.this.resources.getString(R.string.textErrorAlarmIsAlreadyPassed), Toast.LENGTH_SHORT).show();

                    } else {
                        Intent returnIntent = new Intent();
                        Bundle b = new Bundle();
                        b.putParcelable("alarm", alarm);
                        returnIntent.putExtra("bundle", b);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            });

            // On a fresh start the picker begins at the alarm's own time. A restored state
            // overrides this below.
            if (b == null) {
                timePickerHour = alarm.getHour();
                timePickerMinute = alarm.getMinute();
            }

            // An expired alarm moves to the next possible date. Otherwise the alarm's stored date
            // is used: its month is 1-based, so 3 becomes Calendar month 2. That date is then
            // clamped so it is never before the next possible date.
            if (selectedDate == null) {
                if (alarm.isExpired()) {
                    selectedDate = computeNextAlarmDate();

                } else {
                    Calendar next = computeNextAlarmDate();
                    selectedDate = Calendar.getInstance();
                    selectedDate.set(alarm.getYear(), alarm.getMonth() - 1, alarm.getDay(),
                            0, 0, 0);
                    selectedDate.set(Calendar.MILLISECOND, 0);

                    if (selectedDate.before(next)) {
                        selectedDate = next;
                    }
                }
            }

            // Copies the alarm's settings into the shared preference keys so the fragment shows
            // them, on a fresh start only; restored state keeps the user's unsaved picks.
            if (b == null) {
                saveAlarmToPreferences();
            }
        }

        // The boxes are set before their listener is attached further down, so this does not write
        // back to the alarm or refresh the label.
        sundayCheckBox.setChecked(alarm.isSunday());
        mondayCheckBox.setChecked(alarm.isMonday());
        tuesdayCheckBox.setChecked(alarm.isTuesday());
        wednesdayCheckBox.setChecked(alarm.isWednesday());
        thursdayCheckBox.setChecked(alarm.isThursday());
        fridayCheckBox.setChecked(alarm.isFriday());
        saturdayCheckBox.setChecked(alarm.isSaturday());

        // Saved picker values replace the defaults chosen in the mode branches, which keeps the
        // user's unsaved time across recreation.
        if (b != null) {
            timePickerHour = b.getInt("mTimePickerHour");
            timePickerMinute = b.getInt("mTimePickerMinute");
        }

        // definir valores do alarme na UI

        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        // Set before the time listener is attached, so this does not trigger updateDateLabel.
        timePicker.setCurrentHour(timePickerHour);
        timePicker.setCurrentMinute(timePickerMinute);

        // Decides which of the two weather buttons is visible for the alarm as it stands.
        updateWeatherButtons();

        // configurar listeners

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                AlarmActivity.this.timePickerHour = hour;
                AlarmActivity.this.timePickerMinute = minute;
                AlarmActivity.this.updateDateLabel();
            }
        });

        // The picker cannot go earlier than the next possible date for the chosen time. For
        // example, if 7:00 has already passed today, its earliest date is tomorrow.
        dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.setSelectedDate(AlarmActivity.this.selectedDate);
                datePicker.setMinDate(computeNextAlarmDate());

                datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are 0-based, as Calendar.set expects. Time fields are
                        // zeroed so the date matches the midnight form used everywhere else.
                        Calendar selected = Calendar.getInstance();
                        selected.set(year, month, day, 0, 0, 0);
                        selected.set(Calendar.MILLISECOND, 0);
                        // A one-time date and repeat days exclude each other, so every day is
                        // cleared. Each box that actually changes fires the shared listener, which
                        // updates the alarm and redraws the label from the old selectedDate. The
                        // text and selectedDate are therefore set after these calls, so they win.
                        sundayCheckBox.setChecked(false);
                        mondayCheckBox.setChecked(false);
                        tuesdayCheckBox.setChecked(false);
                        wednesdayCheckBox.setChecked(false);
                        thursdayCheckBox.setChecked(false);
                        fridayCheckBox.setChecked(false);
                        saturdayCheckBox.setChecked(false);
                        dateSelectedText.setText(formatDate(selected.getTime()));
                        selectedDate = selected;
                    }
                });

                datePicker.show(AlarmActivity.this.getSupportFragmentManager(), "datePicker");
            }
        });

        // If location permission is already granted, the weather condition screen opens at once.
        // Otherwise the launch happens from onRequestPermissionsResult under the same request code
        // once permission arrives.
        addWeatherConditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPermissionGranted = PermissionHelper.checkOrRequest(Manifest.permission
                        .ACCESS_FINE_LOCATION, AlarmActivity.this, resources.getString(R.string.permissionUtilsRationaleLocation),
                        WEATHER_CONDITION_REQUEST);
                if (isPermissionGranted) {
                    startActivityForResult(WeatherConditionActivity.createIntent(AlarmActivity.this, alarm),
                            WEATHER_CONDITION_REQUEST);
                }
            }
        });

        getMoreWeatherConditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Ignores which box changed and copies all seven boxes into the alarm each time, so the
        // alarm's days always match the form. It then redraws the label.
        CheckedChangeListener checkChangeListener = new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlarmActivity.this.alarm.setSunday(sundayCheckBox.isChecked());
                AlarmActivity.this.alarm.setMonday(mondayCheckBox.isChecked());
                AlarmActivity.this.alarm.setTuesday(tuesdayCheckBox.isChecked());
                AlarmActivity.this.alarm.setWednesday(wednesdayCheckBox.isChecked());
                AlarmActivity.this.alarm.setThursday(thursdayCheckBox.isChecked());
                AlarmActivity.this.alarm.setFriday(fridayCheckBox.isChecked());
                AlarmActivity.this.alarm.setSaturday(saturdayCheckBox.isChecked());
                AlarmActivity.this.updateDateLabel();
            }
        };

        this.sundayCheckBox.setOnCheckedChangeListener(checkChangeListener);
        this.mondayCheckBox.setOnCheckedChangeListener(checkChangeListener);
        this.tuesdayCheckBox.setOnCheckedChangeListener(checkChangeListener);
        this.wednesdayCheckBox.setOnCheckedChangeListener(checkChangeListener);
        this.thursdayCheckBox.setOnCheckedChangeListener(checkChangeListener);
        this.fridayCheckBox.setOnCheckedChangeListener(checkChangeListener);
        this.saturdayCheckBox.setOnCheckedChangeListener(checkChangeListener);

        ImageView helpImage = findViewById(R.id.helpImageSchedule);

        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence helpText = Html.fromHtml(resources
                        .getString(R.string.textHelpAlarmScheduleMessage));
                AlarmActivity.this.helpPopupSchedule.show(v, helpText, Gravity.LEFT);
            }
        });

        helpImage = findViewById(R.id.helpImageWeatherAdjustments);

        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence helpText = Html.fromHtml(resources
                        .getString(R.string.textHelpAlarmWeatherAdjustmentsMessage));
                AlarmActivity.this.helpPopupWeatherAdjustments.show(v, helpText, Gravity.LEFT);
            }
        });

        // Runs after mode setup so selectedDate is not null and can be clamped. The weather list
        // is built last, from the alarm's current conditions.
        updateDateLabel();
        setupWeatherConditions();
    }

    /**
     * Reloads the ad when it is closed, so a later commit can show a fresh one. The ad unit id
     * comes from LauncherActivity.adConfig.
     */
    public final void setupInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * Requests a new ad only when none is loaded, so repeated calls do not replace an ad that is
     * ready.
     */
    public final void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);
        }
    }

    /**
     * Does nothing if no ad has finished loading. The commit never waits for one.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Returns false only when the intent has no "bundle" extra. An "alarm" entry means edit mode,
     * with its settings copied to preferences. No entry means a new default Alarm in add mode,
     * with preferences reset to defaults.
     */
    public final boolean initAlarmFromIntent() {
        Intent i = getIntent();
        Bundle b = i.getBundleExtra("bundle");
        if (b == null) {
            return false;
        }

        this.alarm = b.getParcelable("alarm");

        if (this.alarm != null) {
            saveAlarmToPreferences();
            mode = MODE_EDIT;

        } else {
            this.alarm = new Alarm();
            mode = MODE_ADD;
            resetAlarmPreferences();
        }

        return true;
    }

    /**
     * True only for exactly Monday through Friday. Any weekend day checked, or any weekday
     * missing, gives false.
     */
    public final boolean isWeekdays() {
        return (!sundayCheckBox.isChecked()) && (mondayCheckBox.isChecked()) && (tuesdayCheckBox.isChecked()) && (wednesdayCheckBox.isChecked()) && (thursdayCheckBox.isChecked()) && (fridayCheckBox.isChecked()) && (!saturdayCheckBox.isChecked());
    }

    /**
     * True only for exactly Saturday and Sunday.
     */
    public final boolean isWeekendOnly() {
        return (sundayCheckBox.isChecked()) && (!mondayCheckBox.isChecked()) && (!tuesdayCheckBox.isChecked()) && (!wednesdayCheckBox.isChecked()) && (!thursdayCheckBox.isChecked()) && (!fridayCheckBox.isChecked()) && (saturdayCheckBox.isChecked());
    }

    public final boolean isEveryDay() {
        return sundayCheckBox.isChecked() && mondayCheckBox.isChecked()
                && tuesdayCheckBox.isChecked() && wednesdayCheckBox.isChecked()
                && thursdayCheckBox.isChecked() && fridayCheckBox.isChecked()
                && saturdayCheckBox.isChecked();
    }

    public final boolean isAnyDayChecked() {
        return sundayCheckBox.isChecked() || mondayCheckBox.isChecked()
                || tuesdayCheckBox.isChecked() || wednesdayCheckBox.isChecked()
                || thursdayCheckBox.isChecked() || fridayCheckBox.isChecked()
                || saturdayCheckBox.isChecked();
    }

    /**
     * Label rules are checked in order: all seven days, exactly the weekdays, exactly the weekend,
     * then any other set joined with ", " in Sunday-first order. For Monday, Wednesday and Friday
     * that gives the three short names separated by commas. With no day checked, the label shows
     * the one-time date.
     */
    public final void updateDateLabel() {
        ArrayList<String> days = new ArrayList<>();

        if (sundayCheckBox.isChecked()) {
            days.add(resources.getString(R.string.textSundayShort));
        }

        if (mondayCheckBox.isChecked()) {
            days.add(resources.getString(R.string.textMondayShort));
        }

        if (tuesdayCheckBox.isChecked()) {
            days.add(resources.getString(R.string.textTuesdayShort));
        }

        if (wednesdayCheckBox.isChecked()) {
            days.add(resources.getString(R.string.textWednesdayShort));
        }

        if (thursdayCheckBox.isChecked()) {
            days.add(resources.getString(R.string.textThursdayShort));
        }

        if (fridayCheckBox.isChecked()) {
            days.add(resources.getString(R.string.textFridayShort));
        }

        if (saturdayCheckBox.isChecked()) {
            days.add(resources.getString(R.string.textSaturdayShort));
        }

        if (isEveryDay()) {
            dateSelectedText.setText(resources.getString(R.string.textEveryDay));

        } else if (isWeekdays()) {
            dateSelectedText.setText(resources.getString(R.string.textWeekdays));

        } else if (isWeekendOnly()) {
            dateSelectedText.setText(resources.getString(R.string.textWeekends));

        } else if (isAnyDayChecked()) {
            // Puts the separator before every item except the first, so there is no trailing
            // comma.
            int index = 0;
            StringBuilder sb = new StringBuilder();

            for (String day : days) {
                if (index != 0) {
                    sb.append(", ");
                }

                sb.append(day);
                ++index;
            }

            dateSelectedText.setText(sb.toString());

        } else {
            // Only moves the date forward. If the chosen time has passed today and selectedDate is
            // today, it becomes tomorrow; a later date is kept as is.
            Calendar next = computeNextAlarmDate();

            if (selectedDate.before(next)) {
                selectedDate = next;
            }

            dateSelectedText.setText(formatDate(selectedDate.getTime()));
        }
    }

    /**
     * Returns midnight of the first day the chosen time can still ring. At 14:30, picker 14:31
     * gives today, picker 14:30 gives tomorrow (an equal minute counts as passed), and picker 9:00
     * gives tomorrow.
     */
    @SuppressLint("WrongConstant")
    public final Calendar computeNextAlarmDate() {
        Calendar currentDate = Calendar.getInstance();
        int currentHour = currentDate.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentDate.get(Calendar.MINUTE);

        // o dia de hoje já passou se a hora selecionada for menor
        // que a hora atual ou se a hora selecionada
        // for a hora atual, mas o minuto selecionado for menor ou igual ao minuto atual

        if (timePickerHour < currentHour || (timePickerHour == currentHour && timePickerMinute <= currentMinute)) {
            currentDate.add(Calendar.DAY_OF_MONTH, 1);
        }

        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);

        return currentDate;
    }

    /**
     * Prefixes the text with today or tomorrow plus " - " when the date matches either. Year,
     * month and day are compared separately, and adding one day through Calendar handles month and
     * year ends.
     */
    @SuppressLint("WrongConstant")
    public final String formatDate(Date date) {
        StringBuilder sb = new StringBuilder();
        Calendar currentDate = Calendar.getInstance();
        int currentYear = currentDate.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH);
        int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);

        currentDate.add(Calendar.DATE, 1);
        int tomorrowYear = currentDate.get(Calendar.YEAR);
        int tomorrowMonth = currentDate.get(Calendar.MONTH);
        int tomorrowDay = currentDate.get(Calendar.DAY_OF_MONTH);

        // The same Calendar is reused for the formatted date, so it is read only after today's and
        // tomorrow's fields have been taken.
        currentDate.setTime(date);
        int dateYear = currentDate.get(Calendar.YEAR);
        int dateMonth = currentDate.get(Calendar.MONTH);
        int dateDay = currentDate.get(Calendar.DAY_OF_MONTH);

        if (currentYear == dateYear && currentMonth == dateMonth && currentDay == dateDay) {
            sb.append(resources.getString(R.string.textToday)).append(" - ");

        } else if (tomorrowYear == dateYear && tomorrowMonth == dateMonth && tomorrowDay == dateDay) {
            sb.append(resources.getString(R.string.textTomorrow)).append(" - ");
        }

        sb.append(dateFormat.format(currentDate.getTime()));
        return sb.toString();
    }

    /**
     * Fills this.alarm from the form and the shared preference keys, then returns it.
     * disable(true) runs first. Time is read straight from the picker. The month is stored
     * 1-based, undoing the -1 used in onCreate.
     */
    @SuppressLint("WrongConstant")
    public Alarm buildAlarmFromForm() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Index 0 is the range's low value and index 1 its high one. They go into setVolumeLow
        // and setVolumeHigh, the same values that saveAlarmToPreferences writes back as the
        // range, so a save and rebuild keep them.
        ArrayList<Integer> volumeValues = VolumeRangePreference.getValues(defaultSharedPreferences,
                resources.getString(R.string.prefKeyAlarmAlarmVolume),
                resources.getInteger(R.integer.alarmVolumeDefaultValueLow),
                resources.getInteger(R.integer.alarmVolumeDefaultValueHigh));

        this.alarm.disable(true);
        this.alarm.setHour(timePicker.getCurrentHour());
        this.alarm.setMinute(timePicker.getCurrentMinute());

        this.alarm.setYear(selectedDate.get(Calendar.YEAR));
        this.alarm.setMonth(selectedDate.get(Calendar.MONTH) + 1);
        this.alarm.setDay(selectedDate.get(Calendar.DAY_OF_MONTH));

        this.alarm.setSunday(this.sundayCheckBox.isChecked());
        this.alarm.setMonday(this.mondayCheckBox.isChecked());
        this.alarm.setTuesday(this.tuesdayCheckBox.isChecked());
        this.alarm.setWednesday(this.wednesdayCheckBox.isChecked());
        this.alarm.setThursday(this.thursdayCheckBox.isChecked());
        this.alarm.setFriday(this.fridayCheckBox.isChecked());
        this.alarm.setSaturday(this.saturdayCheckBox.isChecked());

        // Each value comes from the key that saveAlarmToPreferences fills from the matching
        // getter. Missing keys give "" or, for the boolean, true.
        this.alarm.setLabel(defaultSharedPreferences.getString(resources.getString(R.string.prefKeyAlarmAlarmName), ""));
        this.alarm.setRingtone(defaultSharedPreferences.getString(resources.getString(R.string.prefKeyAlarmAlarmSound), ""));

        this.alarm.setVolumeLow(volumeValues.get(0));
        this.alarm.setVolumeHigh(volumeValues.get(1));

        this.alarm.setVibration(defaultSharedPreferences.getString(resources.getString(R.string.prefKeyAlarmAlarmVibration), ""));
        this.alarm.setSnoozeEnabled(defaultSharedPreferences.getBoolean(resources.getString(R.string.prefKeyAlarmSnoozeEnabled), true));
        this.alarm.setSnoozeDuration(defaultSharedPreferences.getString(resources.getString(R.string.prefKeyAlarmSnoozeInterval), ""));
        this.alarm.setRepeatMode(defaultSharedPreferences.getString(resources.getString(R.string.prefKeyAlarmSnoozeRepeat), ""));

        return this.alarm;
    }

    /**
     * Keys are removed and then set again in one editor, so a new alarm starts from fixed
     * defaults: empty name, system default alarm sound, "none" vibration, snooze on, "5_minutes"
     * and "3_times". commit writes synchronously, so the values are in place when the fragment
     * reads them.
     */
    @SuppressLint("ApplySharedPref")
    public final void resetAlarmPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        String alarmNameKey = resources.getString(R.string.prefKeyAlarmAlarmName);
        String alarmSoundKey = resources.getString(R.string.prefKeyAlarmAlarmSound);
        String alarmVolumeKey = resources.getString(R.string.prefKeyAlarmAlarmVolume);
        String alarmVibrateKey = resources.getString(R.string.prefKeyAlarmAlarmVibration);
        String snoozeEnabledKey = resources.getString(R.string.prefKeyAlarmSnoozeEnabled);
        String snoozeIntervalKey = resources.getString(R.string.prefKeyAlarmSnoozeInterval);
        String snoozeRepeatKey = resources.getString(R.string.prefKeyAlarmSnoozeRepeat);

        editor.remove(alarmNameKey);
        editor.remove(alarmSoundKey);
        editor.remove(alarmVolumeKey);
        editor.remove(alarmVibrateKey);
        editor.remove(snoozeEnabledKey);
        editor.remove(snoozeIntervalKey);
        editor.remove(snoozeRepeatKey);

        editor.putString(alarmNameKey, "");
        editor.putString(alarmSoundKey, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
        editor.putString(alarmVibrateKey, "none");
        editor.putBoolean(snoozeEnabledKey, true);
        editor.putString(snoozeIntervalKey, "5_minutes");
        editor.putString(snoozeRepeatKey, "3_times");

        // The volume range is stored through VolumeRangePreference on its own, not through this
        // editor, using the default low and high values from resources.
        VolumeRangePreference.saveValues(PreferenceManager.getDefaultSharedPreferences(this), alarmVolumeKey,
                resources.getInteger(R.integer.alarmVolumeDefaultValueLow),
                resources.getInteger(R.integer.alarmVolumeDefaultValueHigh));

        editor.commit();
    }

    /**
     * The mirror of buildAlarmFromForm: each alarm getter is written to the key that method reads
     * back. The volume range is stored from the volume getters.
     */
    @SuppressLint("ApplySharedPref")
    public void saveAlarmToPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        String alarmNameKey = resources.getString(R.string.prefKeyAlarmAlarmName);
        String alarmSoundKey = resources.getString(R.string.prefKeyAlarmAlarmSound);
        String alarmVolumeKey = resources.getString(R.string.prefKeyAlarmAlarmVolume);
        String alarmVibrateKey = resources.getString(R.string.prefKeyAlarmAlarmVibration);
        String snoozeEnabledKey = resources.getString(R.string.prefKeyAlarmSnoozeEnabled);
        String snoozeIntervalKey = resources.getString(R.string.prefKeyAlarmSnoozeInterval);
        String snoozeRepeatKey = resources.getString(R.string.prefKeyAlarmSnoozeRepeat);

        editor.putString(alarmNameKey, alarm.getLabel());
        editor.putString(alarmSoundKey, alarm.getRingtone());
        editor.putString(alarmVibrateKey, alarm.getVibration());
        editor.putBoolean(snoozeEnabledKey, alarm.isSnoozeEnabled());
        editor.putString(snoozeIntervalKey, alarm.getSnoozeDuration());
        editor.putString(snoozeRepeatKey, alarm.getRepeatMode());

        VolumeRangePreference.saveValues(prefs, alarmVolumeKey, alarm.getVolumeLow(), alarm.getVolumeHigh());
        editor.commit();
    }

    /**
     * Exactly one of the two buttons is visible. AlarmPositionResolver decides whether this alarm
     * may take another weather condition.
     */
    @SuppressLint("WrongConstant")
    public void updateWeatherButtons() {
        boolean addButtonVisible = new AlarmPositionResolver(this, stateManager,
                new AlarmSource(this)).canAddWeatherCondition(alarm);

        addWeatherConditionButton.setVisibility(addButtonVisible ? View.VISIBLE : View.GONE);
        getMoreWeatherConditionsButton.setVisibility(addButtonVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * The divider decoration is added only when the list has none, so calling this again does not
     * stack dividers. A new adapter is always bound to the current alarm.
     */
    public final void setupWeatherConditions() {
        RecyclerView weatherConditionContainer = findViewById(R.id.weatherConditionContainer);

        if (weatherConditionContainer.getItemDecorationCount() == 0) {
            weatherConditionContainer.addItemDecoration(new AlarmDividerDecoration(this,
                    ParcelHelper.ThemeUtils.resolveColor(this, R.attr.dividerColor),
                    ParcelHelper.DensityUtils.roundToInt(resources.getDimension(R.dimen.dividerThickness)),
                    true));
        }

        weatherConditionAdapter = new WeatherConditionAdapter(this, alarm);
        weatherConditionContainer.setAdapter(weatherConditionAdapter);
        weatherConditionContainer.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Appends to the alarm's list and then passes the new last index (size - 1) to the adapter.
     */
    public void addWeatherCondition(WeatherCondition weatherCondition) {
        weatherConditionsModified = true;
        alarm.getWeatherConditions().add(weatherCondition);
        weatherConditionAdapter.notifyItemInserted(alarm.getWeatherConditions().size() - 1);
    }

    /**
     * Replaces in place at position. An index outside the list makes List.set throw.
     */
    public void replaceWeatherCondition(WeatherCondition weatherCondition, int position) {
        weatherConditionsModified = true;
        alarm.getWeatherConditions().set(position, weatherCondition);
        weatherConditionAdapter.notifyItemChanged(position);
    }

    /**
     * Removes the first condition equal to the given one, then passes the removed position and
     * every later index to the adapter. With four items and position 1 removed, size becomes 3 and
     * indices 1 and 2 are passed.
     */
    public void removeWeatherCondition(WeatherCondition weatherCondition, int position) {
        weatherConditionsModified = true;
        alarm.getWeatherConditions().remove(weatherCondition);
        weatherConditionAdapter.notifyItemRemoved(position);

        int weatherConditionsSize = alarm.getWeatherConditions().size();

        for (int i = position; i < weatherConditionsSize; ++i) {
            weatherConditionAdapter.notifyItemChanged(i);
        }
    }

    /**
     * Lets other code raise the discard-confirmation flag without changing the list here.
     */
    public void markWeatherConditionsModified() {
        this.weatherConditionsModified = true;
    }

    /**
     * Returns early on cancel or missing data. Add results are appended and the buttons refreshed.
     * Replacement results need a "listPosition" extra, where -1 (missing) gives an error toast
     * instead. Any other non-OK result also gives an error toast.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode == RESULT_CANCELED) {
            return;
        }

        Bundle b = data.getBundleExtra("bundle");

        if (requestCode == WEATHER_CONDITION_REQUEST) {
            if (resultCode == RESULT_OK) {
                WeatherCondition weatherCondition = b.getParcelable("weatherCondition");
                addWeatherCondition(weatherCondition);
                updateWeatherButtons();

            } else {
                Toast.makeText(this, resources.getString(R.string.textErrorSomethingWentWrong),
                        Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == WEATHER_CONDITION_REPLACEMENT_REQUEST) {
            if (resultCode == RESULT_OK) {
                int replacePosition = data.getIntExtra("listPosition", -1);

                if (replacePosition == -1) {
                    Toast.makeText(this, resources.getString(R.string.textErrorSomethingWentWrong),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                WeatherCondition weatherCondition = b.getParcelable("weatherCondition");
                replaceWeatherCondition(weatherCondition, replacePosition);

            } else {
                Toast.makeText(this, resources.getString(R.string.textErrorSomethingWentWrong),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Keys match those read at the start of onCreate. The alarm is stored as Serializable and read
     * back the same way.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mTimePickerHour", timePickerHour);
        outState.putInt("mTimePickerMinute", timePickerMinute);
        outState.putSerializable("mLastSelectedDate", selectedDate);
        outState.putInt("mMode", mode);
        outState.putSerializable("mAlarm", alarm);
        outState.putBoolean("mWeatherConditionsWereModified", weatherConditionsModified);
    }

    /**
     * The up button asks for confirmation only when weather conditions changed. Otherwise it gets
     * the normal handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (weatherConditionsModified) {
                confirmDiscardChanges();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back behaves like up: it asks only if the weather list changed. Otherwise it leaves without
     * setting a result.
     */
    @Override
    public void onBackPressed() {
        if (weatherConditionsModified) {
            confirmDiscardChanges();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Yes closes the screen without setting a result, so nothing is returned. No has a null
     * listener, so the dialog just closes.
     */
    public final void confirmDiscardChanges() {
        new AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.dialogTitleDiscardChanges))
                .setMessage(resources.getString(R.string.dialogMessageDiscardWeatherConditionChanges))
                .setPositiveButton(R.string.textYes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AlarmActivity.this.finish();
                            }
                        }).setNegativeButton(R.string.textNo, null).show();
    }

    /**
     * When location is granted, the weather condition screen is launched, as the add button would
     * have. When it is denied and no rationale should be shown, a snackbar with a 15000 ms
     * duration offers a settings action. That action opens this app's details page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case WEATHER_CONDITION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(WeatherConditionActivity.createIntent(AlarmActivity.this, alarm),
                            WEATHER_CONDITION_REQUEST);
                } else {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.ACCESS_FINE_LOCATION);

                    if (!showRationale) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.alarmActivityLayout), resources.getString(R.string.permissionUtilsRationaleLocationSnackbar), 15000);
                        snackbar.setAction(resources.getString(R.string.snackbarSettings), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", AlarmActivity.this.getPackageName(), null));
                                AlarmActivity.this.startActivity(intent);
                            }
                        });
                        snackbar.show();
                    }
                }

                break;
        }
    }

    /**
     * Preference screen from pref_alarm that edits the sound, volume range and vibration keys
     * which the activity seeds and reads. It hides vibration when unsupported and hides volume
     * when the sound is "none". It also plays a preview while a range-bar thumb is held.
     */
    @TargetApi(11)
    public static class PrefFragmentAlarm extends PreferenceFragment {
        /**
         * Guards creation and release of previewPlayer and the restore of savedVolume, so a start
         * and a stop cannot overlap.
         */
        public final Object lock = new Object();

        public AlarmActivity activity;
        public Resources resources;

        public ListPreference soundPreference;
        public VolumeRangePreference volumePreference;
        public VibrationPreference vibrationPreference;
        public PreferenceCategory alarmCategory;
        /**
         * True while the volume preference is removed from the category. It keeps remove and add
         * from running twice.
         */
        public boolean noneSelected = false;
        public SoundPreviewPlayer previewPlayer;
        /**
         * Alarm stream volume taken before the first preview and restored on every release. It
         * stays null until then and is taken only once per fragment.
         */
        public Float savedVolume;
        /**
         * Ends of the range bar's scale, used to map a range value onto a player volume of 0.0 to
         * 1.0.
         */
        public int minVolume;
        public int maxVolume;
        /**
         * Cleared by stopPreview and rechecked under the lock in startPreview, so a stop that
         * arrives first prevents a player from being created.
         */
        public boolean previewPlaying = false;
        public View preferenceView;
        public ListView listView;

        /**
         * Runs after the activity's views exist. It finds the fragment's container there and
         * styles its list with no padding, no scroll bar and the app divider.
         */
        @SuppressLint("ResourceType")
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            preferenceView = activity.findViewById(R.id.preferenceFragmentAlarm);
            listView = preferenceView.findViewById(android.R.id.list);
            listView.setPadding(0, 0, 0, 0);
            listView.setVerticalScrollBarEnabled(false);
            Drawable divider = ContextCompat.getDrawable(activity, R.drawable.line_divider);

            if (divider != null) {
                listView.setDivider(divider);
            }

            ParcelHelper.DensityUtils.adjustView(activity, preferenceView, 0);
        }

        /**
         * activity and resources must be set before anything below uses them. The cast assumes the
         * host is an AlarmActivity and throws otherwise.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_alarm);
            activity = (AlarmActivity) getActivity();
            resources = activity.getResources();
            minVolume = resources.getInteger(R.integer.alarmVolumeMinValue);
            maxVolume = resources.getInteger(R.integer.alarmVolumeMaxValue);

            alarmCategory = (PreferenceCategory) findPreference(resources.getString(R.string.prefKeyAlarmAlarmCategory));
            soundPreference = (ListPreference) findPreference(resources.getString(R.string.prefKeyAlarmAlarmSound));
            volumePreference = (VolumeRangePreference) findPreference(resources.getString(R.string.prefKeyAlarmAlarmVolume));
            vibrationPreference = (VibrationPreference) findPreference(resources.getString(R.string.prefKeyAlarmAlarmVibration));

            // On devices without vibration support the vibration preference is removed from the
            // screen.
            if (!vibrationPreference.isVibrationSupported()) {
                alarmCategory.removePreference(vibrationPreference);
            }

            PreferenceScreen screen = getPreferenceScreen();
            PreferenceUtils.setupScreen(screen, screen.getRootAdapter());
            // Sets the volume preference's visibility from the stored sound before any change has
            // happened.
            updateVolumeVisibility(soundPreference.getValue());
            bindSoundPreferenceListener();
            attachRangeBarListeners();
        }

        /**
         * Always returns true, so the new value is accepted. When the sound preference changes, it
         * updates volume visibility from the new value.
         */
        public final Preference.OnPreferenceChangeListener soundChangeListener
                = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                if (preference.equals(soundPreference)) {
                    updateVolumeVisibility((String) o);
                }
                return true;
            }
        };

        /**
         * Wraps the sound preference's existing listener together with the visibility listener, so
         * both run on a change and the existing one is not replaced.
         */
        public final void bindSoundPreferenceListener() {
            ChainedPreferenceChangeListener listener = new ChainedPreferenceChangeListener();
            listener.addListener(soundChangeListener);
            listener.addListener(soundPreference.getOnPreferenceChangeListener());
            soundPreference.setOnPreferenceChangeListener(listener);
        }

        /**
         * For each thumb of the range bar, touching it starts a preview at that value, dragging
         * changes the preview volume, and letting go stops it.
         */
        public final void attachRangeBarListeners() {
            volumePreference.setOnLowValueFocusedListener(new RangeBar.OnLowValueFocusedListener() {
                @Override
                public void onValueFocused(int lowValue) {
                    startPreview(lowValue);
                }
            });

            volumePreference.setOnLowValueChangedListener(new RangeBar.OnLowValueChangedListener() {
                @Override
                public void onValueChanged(int lowValue) {
                    updatePreviewVolume(lowValue);
                }
            });

            volumePreference.setOnLowValueUnfocusedListener(new RangeBar.OnLowValueUnfocusedListener() {
                @Override
                public void onValueUnfocused(int lowValue) {
                    stopPreview();
                }
            });

            volumePreference.setOnHighValueFocusedListener(new RangeBar.OnHighValueFocusedListener() {
                @Override
                public void onValueFocused(int highValue) {
                    startPreview(highValue);
                }
            });

            volumePreference.setOnHighValueChangedListener(new RangeBar.OnHighValueChangedListener() {
                @Override
                public void onValueChanged(int highValue) {
                    updatePreviewVolume(highValue);
                }
            });

            volumePreference.setOnHighValueUnfocusedListener(new RangeBar.OnHighValueUnfocusedListener() {
                @Override
                public void onValueUnfocused(int highValue) {
                    stopPreview();
                }
            });
        }

        /**
         * value must not be null. Choosing "none" once removes the volume preference. Choosing
         * "none" again does nothing. Any other sound adds it back only if it was removed.
         */
        public final void updateVolumeVisibility(String value) {
            String noneValue = resources.getString(R.string.ringtonePrefNoneValue);

            if (!noneSelected && value.equals(noneValue)) {
                alarmCategory.removePreference(volumePreference);
                noneSelected = true;

            } else if (noneSelected && !value.equals(noneValue)) {
                alarmCategory.addPreference(volumePreference);
                noneSelected = false;
            }
        }

        /**
         * Restores savedVolume on each release but keeps it, so each later preview restores the
         * same original level.
         */
        public final void releasePreview() {
            synchronized (lock) {
                if (previewPlayer != null) {
                    previewPlayer.release();
                    previewPlayer = null;
                }

                if (savedVolume != null) {
                    SoundPreviewPlayer.setStreamVolume(activity, AudioManager.STREAM_ALARM, savedVolume);
                }
            }
        }

        /**
         * Sets previewPlaying before releasing so a stop that lands meanwhile wins. Any running
         * player is released first, so only one plays. The original stream volume is captured only
         * once, after a restore.
         */
        public final void startPreview(int volume) {
            previewPlaying = true;
            releasePreview();

            if (savedVolume == null) {
                savedVolume = SoundPreviewPlayer.getStreamVolume(activity, AudioManager.STREAM_ALARM);
            }

            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setLegacyStreamType(AudioManager.STREAM_ALARM)
                    .build();

            synchronized (lock) {
                // Checked again under the lock, because stopPreview may have cleared it since the
                // start of this method.
                if (previewPlaying) {
                    previewPlayer = new SoundPreviewPlayer(activity);

                    previewPlayer.setSound(soundPreference.getValue());

                    previewPlayer.setAudioAttributes(audioAttributes);
                    previewPlayer.setStreamType(AudioManager.STREAM_ALARM);
                    previewPlayer.setLooping(false);
                    previewPlayer.setFadeIn(false);
                    // Looping is off, but the completion callback restarts the player while it
                    // still exists, so the sound repeats until the preview is released.
                    previewPlayer.setDuration(-1);
                    // The player volume is the range value mapped by NumberUtils.mapRange from
                    // minVolume..maxVolume onto 0.0..1.0. The stream is set to 1.0f just below, so
                    // the player volume alone sets loudness.
                    previewPlayer.setVolume((float) NumberUtils.mapRange(volume, minVolume,
                            maxVolume, 0.0, 1.0));
                    previewPlayer.setOnCompletion(new Runnable() {
                        @Override
                        public void run() {
                            if (previewPlayer != null) {
                                previewPlayer.restart();
                            }
                        }
                    });

                    SoundPreviewPlayer.setStreamVolume(activity, AudioManager.STREAM_ALARM, 1.0f);
                    previewPlayer.prepare();
                    previewPlayer.play();
                }
            }
        }

        /**
         * Clears the flag before releasing, so a startPreview that is already running will not
         * create a new player afterward.
         */
        public final void stopPreview() {
            previewPlaying = false;
            releasePreview();
        }

        /**
         * Reads previewPlayer into a local once, so a release that sets the field to null between
         * the check and the call cannot cause a null dereference.
         */
        public final void updatePreviewVolume(int volume) {
            SoundPreviewPlayer player = previewPlayer;
            if (player != null) {
                player.setVolume((float) NumberUtils.mapRange(volume, minVolume,
                        maxVolume, 0.0, 1.0));
            }
        }

    }
}
