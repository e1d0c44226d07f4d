/*
 * Settings screen with a toolbar, an about dialog and a Google Mobile Ads native content ad, plus
 * a nested preference fragment that hosts the settings list. The fragment loads preferences from
 * XML and watches shared preferences for changes. A theme change recreates the activity. A
 * language change also resets and refreshes the exact alarms under the new locale first. The
 * upcoming-alarm and system-icon settings reschedule every stored alarm. The minutes preference is
 * screened by a validator that rejects values that are not integers or are above 1440 before any
 * listener that was already attached gets them.
 */
package uma.multi.alarmclock.manager.android.simplealarm.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import uma.multi.alarmclock.manager.android.simplealarm.base.BaseActivity;
import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import app.alarm.clock.core.android.common.scheduling.AlarmScheduler;
import app.alarm.clock.core.android.common.utils.ExactAlarmHelper;
import app.util.LanguageContext;
import app.util.ParcelHelper;
import uma.multi.alarmclock.manager.android.simplealarm.utils.PreferenceUtils;
import app.util.ThemePrefs;

import java.util.ArrayList;
import java.util.List;

import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.application._App;
import uma.multi.alarmclock.manager.android.simplealarm.splash.activity.LauncherActivity;

public class SettingsActivity extends BaseActivity
{
    public Resources resources;

    /**
     * Keeps the default back behaviour, which finishes the settings screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Starts the ad load before the rest of the setup; the ad is added to the frame layout
        // later, when it arrives.
        loadNativeAd(this, findViewById(R.id.admob_native));
        resources = getResources();

        // set up toolbar and action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // Without an action bar there is no up navigation, so the screen closes instead of showing
        // a toolbar that does not work.
        if (actionBar == null)
        {
            finish();
            return;
        }

        // Shows the up arrow in the toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // attach events

        LinearLayout termsAndConditionsContainer = findViewById(R.id.settingsTermsAndConditionsContainer);
        // The terms row is made clickable, but its click handler has no body.
        termsAndConditionsContainer.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            }
        });

        // Tapping the about row opens the about dialog.
        LinearLayout aboutContainer = findViewById(R.id.settingsAboutContainer);
        aboutContainer.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) { showAboutDialog(); }
        });
    }

    /**
     * Plain explicit intent with no extras or flags.
     */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, SettingsActivity.class);
    }

    @SuppressLint("InflateParams")
    public final void showAboutDialog()
    {
        // create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container once builder.setView
        // is called.
        View content = inflater.inflate(R.layout.layout_dialog_about, null);

        builder.setView(content);

        // make the entire dialog clickable so it can be dismissed on click
        LinearLayout container = content.findViewById(R.id.aboutContainer);

        // find text views
        TextView version = content.findViewById(R.id.aboutVersion);
        TextView twitter = content.findViewById(R.id.aboutTwitter);
        ImageView accuweatherLogo = content.findViewById(R.id.aboutAccuWeatherLogo);

        // change accuweather logo if in dark theme
        ThemePrefs themePrefs = new ThemePrefs(this);
        // "light" is the default when no theme is stored; any value other than "dark" picks the
        // orange logo on a light background.
        String theme = themePrefs.getTheme("light");

        if (theme.equals("dark"))
            accuweatherLogo.setImageResource(R.drawable.ic_accuweather_logo_orange_white_791dp_121dp);
        else
            accuweatherLogo.setImageResource(R.drawable.ic_accuweather_logo_orange_791dp_121dp);

        // make hyperlinks clickable
        twitter.setOnClickListener(new View.OnClickListener()
        {
            // Opens the profile link in a browser through a plain VIEW intent.
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://twitter.com/ExampleDev"));
                startActivity(intent);
            }
        });

        // The logo links to the weather provider's site the same way.
        accuweatherLogo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("https://m.accuweather.com/"));
                startActivity(intent);
            }
        });

        // add version text
        try
        {
            // Flag 0 asks for no extra package data; only versionName is needed.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the exception is swallowed and the version view keeps
            // its layout text.
            version.setText(String.format(resources.getString(R.string.formatTextVersion), pInfo.versionName));
        }
        catch (PackageManager.NameNotFoundException ignored) {}

        // show() both builds and displays the dialog, and returns it so the container listener
        // below can cancel it.
        final AlertDialog dialog = builder.show();

        // close dialog on click
        container.setOnClickListener(new View.OnClickListener()
        {
            // A tap anywhere on the dialog body closes it.
            public void onClick(View view) { dialog.cancel(); }
        });
    }

    /**
     * Hosts the settings list inside SettingsActivity and casts getActivity() to it, so it only
     * works when attached to that activity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PrefFragment extends PreferenceFragment
    {
        /**
         * Cached in onCreate; onActivityCreated and both listeners use it to reach views,
         * preferences and resources.
         */
        public SettingsActivity settingsActivity;

        public View container;
        public ListView listView;
        public PreferenceScreen preferenceScreen;
        /**
         * Whatever change listener the minutes preference had before hookMinutesPreference
         * replaced it; the validator calls it after its own check passes.
         */
        public Preference.OnPreferenceChangeListener previousChangeListener;

        /**
         * The order matters: preferences must be inflated before setupScreen and before
         * hookMinutesPreference looks up the minutes preference.
         */
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // get a reference to the basectivity
            settingsActivity = (SettingsActivity)getActivity();

            // load preferences from xml
            addPreferencesFromResource(R.xml.pref_settings);

            // set binding callbacks
            preferenceScreen = getPreferenceScreen();
            PreferenceUtils.setupScreen(preferenceScreen, preferenceScreen.getRootAdapter());
            hookMinutesPreference();

            // listen for changes to the preferences
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(settingsActivity);
            // SharedPreferences keeps only a weak reference to registered listeners, so the
            // listener is held in a final field to keep it alive for as long as the fragment
            // lives.
            sharedPrefs.registerOnSharedPreferenceChangeListener(sharedPrefListener);
        }

        @SuppressLint("ResourceType")
        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            // Views are looked up here rather than in onCreate because the activity layout is only
            // guaranteed to exist once the activity has been created.
            super.onActivityCreated(savedInstanceState);

            // extend list view to fill free space
            container = settingsActivity.findViewById(R.id.preferenceFragmentSettings);
            // The list is found inside the activity's fragment container under the platform list
            // id that PreferenceFragment uses.
            listView = container.findViewById(android.R.id.list);
            listView.setPadding(0, 0, 0, 0);
            listView.setVerticalScrollBarEnabled(false);

            // change list divider
            Drawable divider = ContextCompat.getDrawable(settingsActivity, R.drawable.line_divider);

            // The custom divider is only applied when the drawable resolves; otherwise the default
            // divider stays.
            if (divider != null)
                listView.setDivider(divider);

            // Passes the fragment container with an argument of 0 to the density helper after the
            // list has been restyled.
            ParcelHelper.DensityUtils.adjustView(settingsActivity, container, 0);
        }

        // fired when the value of a preference is changed
        public final SharedPreferences.OnSharedPreferenceChangeListener sharedPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            // Callbacks can arrive after the fragment is detached; isAdded guards the getResources
            // calls and the activity access below.
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
            {
                if (!isAdded()) return;

                if (key.equals(getResources().getString(R.string.prefKeySettingsPreferencesTheme)))
                {
                    // recreate the activity to apply theme changes
                    settingsActivity.recreate();
                }
                else if (key.equals(getResources().getString(R.string.prefKeySettingsPreferencesLanguage)))
                {
                    // "systemDefault" means the language has not been chosen, and it is mapped to
                    // the language the app recorded from the system. Example: a stored
                    // "systemDefault" becomes _App.systemLanguage, while a stored explicit
                    // language code is used as is.
                    String loc = settingsActivity.preferences.getLanguage("systemDefault");
                    loc = loc.equals("systemDefault") ? _App.systemLanguage : loc;

                    // change the locale
                    Context context = LanguageContext.wrap(settingsActivity, loc);

                    // The wrapped context carries the new locale, so any alarm text rebuilt by
                    // reset and refresh uses the new language.
                    ExactAlarmHelper.reset(context);
                    ExactAlarmHelper.refresh(context);

                    // recreate the activity to apply locale changes
                    settingsActivity.recreate();
                }
                else if (key.equals(getResources().getString(R.string.prefKeySettingsPreferencesShowSystemAlarmIcon)) ||
                        key.equals(getResources().getString(R.string.prefKeySettingsPreferencesUpcomingAlarmsNotificationMinutes)))
                {
                    // Either setting changes what is shown for every alarm, so all stored alarms
                    // are rescheduled and their notifications refreshed, not only enabled ones.
                    ArrayList<Alarm> alarms = new AlarmDao(settingsActivity).getAllAlarms();
                    AlarmScheduler.rescheduleAll(settingsActivity, alarms);
                    AlarmScheduler.refreshNotifications(settingsActivity, alarms);
                }
            }
        };

        // add validation for preferences that require a numerical input
        public final void hookMinutesPreference()
        {
            // Looks up the minutes preference by its resource key; it must exist in pref_settings
            // for this hook to work.
            String key = settingsActivity.getResources().getString(R.string.prefKeySettingsPreferencesUpcomingAlarmsNotificationMinutes);
            Preference pref = findPreference(key);

            // Saves the current listener before installing the validator so that behaviour is
            // chained, not lost.
            previousChangeListener = pref.getOnPreferenceChangeListener();
            pref.setOnPreferenceChangeListener(minutesChangeListener);
        }

        // listen for changes to the minutes preference and enforce input restrictions
        public final Preference.OnPreferenceChangeListener minutesChangeListener = new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // check that minutes is numeric and is less or equal to 24 hours in minutes
                String val = ((String)newValue);
                // Accepts integers up to 1440 (24 × 60). Example: "90" passes, "1441" and "abc"
                // fail.
                boolean success = ParcelHelper.NumberValidator.isInteger(val) && Integer.parseInt(val) <= 1440;

                // Returning false rejects the edit, so the stored value stays as it was and the
                // change listeners do not fire.
                if (!success) return false;

                // A valid value is still passed to the earlier listener, which can still reject
                // it.
                if (previousChangeListener != null)
                    return previousChangeListener.onPreferenceChange(preference, newValue);

                // no previous listener, so accept the value
                return true;
            }
        };
    }

    /**
     * The ad unit id comes from the launcher's shared ad config, so that config must be loaded
     * before this screen opens. The context must be an Activity because the loaded ad is inflated
     * with its layout inflater.
     */
    public static void loadNativeAd(final Context context, final FrameLayout flNativeAd) {
        AdLoader.Builder builder = new AdLoader.Builder(context, LauncherActivity.adConfig.getAdMobNative());

        // Only content-format native ads are requested; the callback runs when one has loaded.
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                Activity activity = (Activity) context;
                NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater().inflate(R.layout.setting_admob_native, null);
                bindNativeAd(contentAd, adView);

                // Any earlier ad or placeholder is cleared, so the frame never shows more than one
                // ad.
                flNativeAd.removeAllViews();
                flNativeAd.addView(adView);
            }
        });

        // Video ads in the native ad start with sound on.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(false).build()).build();

        builder.withNativeAdOptions(adOptions);

        // Load failures are accepted silently; the frame simply stays as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        }).build();

        // Sends a default request with no targeting.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each asset view must be registered on the ad view before setNativeAd so the SDK can attach
     * clicks and impressions to them.
     */
    public static void bindNativeAd(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        // Only the first image is used; an empty list leaves the image view as inflated.
        List<NativeAd.Image> images = contentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();

        // A missing logo is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(contentAd);
    }


}
