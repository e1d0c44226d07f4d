/*
 * Main screen that lists stored alarms, keeps them scheduled and refreshed, handles bulk deletion
 * and receives new and edited alarms from the alarm editor, alongside banner and interstitial ads.
 * onResume loads the alarms from the database with their weather conditions, reschedules and sorts
 * them, and binds a fresh adapter. It then starts a once-a-minute refresh loop that onPause stops.
 * Editor results arrive in onActivityResult, which persists, trims and schedules the alarm before
 * patching the shown list. Delete mode is state shared by toggleSelection, restoreSelection and
 * the delete button, and it survives recreation through onSaveInstanceState.
 */
package uma.multi.alarmclock.manager.android.simplealarm.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.clock.core.android.common.adapters.AlarmListAdapter;
import app.ads.AdsApplication;
import uma.multi.alarmclock.manager.android.simplealarm.base.BaseActivity;
import app.snackbar.AdController;
import alarm.weather.model.Alarm;
import alarm.weather.model.AlarmDao;
import alarm.weather.model.AlarmSource;
import uma.multi.alarmclock.manager.android.simplealarm.decorations.AlarmDividerDecoration;
import uma.multi.alarmclock.manager.android.simplealarm.helpers.AlarmPositionResolver;
import app.alarm.clock.core.android.common.scheduling.AlarmScheduler;
import app.alarm.clock.core.android.common.utils.ExactAlarmHelper;
import app.util.ParcelHelper;
import uma.multi.alarmclock.manager.android.simplealarm.utils.PermissionHelper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import uma.multi.alarmclock.manager.android.simplealarm.R;
import uma.multi.alarmclock.manager.android.simplealarm.receivers._ShareResultReceiver;
import uma.multi.alarmclock.manager.android.simplealarm.splash.activity.LauncherActivity;

@SuppressLint("WrongConstant")
public class MainActivity extends BaseActivity {
    /**
     * Shared database access for this screen; loadAlarms and the delete button open their own
     * AlarmDao instead.
     */
    public final AlarmDao alarmRepository = new AlarmDao(this);

    public Toolbar toolbar;
    public Resources resources;
    public ActionBar actionBar;
    public String toolbarTitle;
    public AlarmListAdapter adapter;
    /**
     * List the adapter shows. loadAlarms replaces it wholesale in onResume and onActivityResult,
     * while refreshAlarms, addAlarm, replaceAlarm and removeAlarmAt change it in place.
     */
    public ArrayList<Alarm> alarms;

    /**
     * Kept equal to selectedAlarms' size by toggleSelection and reset with it; it is also the
     * plural quantity in the selection title and the delete toast.
     */
    public int selectedCount = 0;
    /**
     * Alarms selected in delete mode, matched by equals in toggleSelection and by id in
     * restoreSelection; saved as a Serializable so it survives recreation.
     */
    public ArrayList<Alarm> selectedAlarms = new ArrayList<>();

    public boolean inDeleteMode = false;
    public Button deleteAlarmsButton;

    /**
     * Alarm to edit once the storage permission is granted under request code 2; if it is null, a
     * grant opens the new-alarm editor instead.
     */
    public Alarm pendingAlarm;

    public AdController adHelper;

    public FirebaseAnalytics analytics;
    public InterstitialAd admobInterstitial;
    /**
     * Reloads alarms from the database, disables expired ones and redraws, then reposts itself for
     * two seconds past the next minute. At second 45 the delay is (60 - 45 + 2) * 1000 = 17000 ms;
     * at second 0 it is 62000 ms. It reads handler only when run, by which time the later field
     * initializer has set it.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshAlarms();
            updateExpiredAlarms();

            // Notify adapter data changed to refresh UI.
            adapter.notifyDataSetChanged();

            // Re-run this task.
            handler.postDelayed(this, (60 - Calendar.getInstance().get(Calendar.SECOND) + 2) * 1000);
        }
    };

    /**
     * Created without a Looper, so it posts to the thread that constructs the activity; onPause
     * removes refreshTask from it.
     */
    public final Handler handler = new Handler();

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Undoes enterDeleteMode. The menu is inflated straight onto the toolbar because
     * enterDeleteMode cleared it, and the selection is emptied so the next delete mode starts at
     * zero.
     */
    public void exitDeleteMode() {
        inDeleteMode = false;

        // Reload toolbar menu.
        toolbar.inflateMenu(R.menu.menu_main);

        // Action bar state and title.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(toolbarTitle);

        // Delete button.
        deleteAlarmsButton.setVisibility(View.GONE);

        // Deletion selection.
        selectedCount = 0;
        selectedAlarms.clear();

        // Notify adapter data changed to refresh UI.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the toolbar menu so its actions can't run while alarms are selected;
     * onCreateOptionsMenu also skips inflating in this mode, which matters when delete mode is
     * restored in onCreate.
     */
    public void enterDeleteMode() {
        inDeleteMode = true;

        // Block toolbar interaction.
        toolbar.getMenu().clear();

        // Action bar state and title.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        // Starts at zero selected; toggleSelection rewrites this title with the live count.
        actionBar.setTitle(resources.getQuantityString(R.plurals.formatTextAlarmsSelected, 0, 0));

        // Delete button.
        deleteAlarmsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the ad helper if one was set; called before the share chooser opens.
     */
    public final void releaseAdHelper() {
        if (adHelper != null) {
            adHelper.release();
        }
    }

    /**
     * Request code 1 returns a new alarm and code 2 an edited one, both as the "alarm" parcelable
     * inside the "bundle" extra. Canceled results and missing intents are ignored. The list is
     * reloaded before either branch, so position lookups and inserts act on the current database
     * contents.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent == null || resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        Bundle data = intent.getBundleExtra("bundle");

        // If result is a newly created alarm.
        alarms = loadAlarms();
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Alarm newAlarm = data.getParcelable("alarm");

            // Validate alarm.
            if (newAlarm == null) {
                return;
            }

            // Enable alarm if needed.
            newAlarm.enable();
            // enable() runs before insertion so the stored row starts enabled; an insert result of
            // -1 ends handling without touching the list.
            if (alarmRepository.insertAlarm(newAlarm) == -1) {
                return;
            }

            // Trim weather conditions to the priority level.
            int priority = new AlarmPositionResolver(this, stateManager, new AlarmSource(this)).resolve(newAlarm);
            // The resolver's value caps how many weather conditions are kept, and -1 keeps them
            // all. With priority 2 and five conditions, subList(2, 5).clear() leaves the first
            // two. Trimming comes before syncWeatherConditions so only the kept conditions are
            // written.
            if (priority != -1 && newAlarm.getWeatherConditions().size() > priority) {
                newAlarm.getWeatherConditions().subList(
                        priority, newAlarm.getWeatherConditions().size()
                ).clear();
            }

            // Insert weather conditions for the newly created alarm.
            if (!newAlarm.syncWeatherConditions(this)) {
                return;
            }

            // Activate enabled alarms if needed.
            if (newAlarm.isEnabled() && !newAlarm.isExpired()) {
                AlarmScheduler scheduler = new AlarmScheduler(this, newAlarm);
                // On success the alarm is reported as set with its time-range label, or with a
                // fixed "in a few seconds" text when the label is empty.
                if (scheduler.schedule(null)) {
                    newAlarm.enable();

                    String timeSpan = newAlarm.getTimeRangeLabel(this);
                    if (timeSpan.length() == 0) {
                        timeSpan = resources.getString(R.string.timeSpanInAFewSeconds);
                    }

                    Toast.makeText(this, String.format(resources.getString(R.string.textAlarmIsNowSet), timeSpan), Toast.LENGTH_LONG).show();
                } else {
                    // A failed schedule disables the alarm and persists that, so the database
                    // doesn't keep an unscheduled alarm marked enabled.
                    newAlarm.disable(true);
                    alarmRepository.updateAlarm(newAlarm);
                }
            }

            // Append alarm instance to the current list and notify adapter.
            addAlarm(newAlarm);

            // Hide "zero" alarms button.
            updateEmptyState();
        }

        // If result is an updated alarm.
        else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Retrieve updated alarm object and validate it.
            Alarm existingAlarm = data.getParcelable("alarm");
            if (existingAlarm == null) {
                return;
            }

            // An edited alarm that is no longer in the reloaded list is dropped without any
            // message.
            int existingAlarmPos = indexOfAlarm(existingAlarm.getAlarmId());
            if (existingAlarmPos == -1) {
                return;
            }

            // Enable alarm if needed.
            existingAlarm.enable();
            alarmRepository.updateAlarm(existingAlarm);
            // Cancels through the list's copy, read from the database before updateAlarm, so the
            // old schedule is cleared before the edited alarm is scheduled below.
            cancelAlarm(alarms.get(existingAlarmPos));

            // Trim weather conditions to the priority level.
            int priority = new AlarmPositionResolver(this, stateManager, new AlarmSource(this)).resolve(existingAlarm);
            if (priority != -1 && existingAlarm.getWeatherConditions().size() > priority) {
                existingAlarm.getWeatherConditions().subList(
                        priority, existingAlarm.getWeatherConditions().size()
                ).clear();
            }

            // Sync weather conditions for the existing updated alarm.
            if (!existingAlarm.syncWeatherConditions(this)) {
                return;
            }

            // Activate enabled alarms if needed.
            if (existingAlarm.isEnabled() && !existingAlarm.isExpired()) {
                // Unlike the new-alarm path, success does not call enable() again, because
                // enable() already ran before updateAlarm above.
                AlarmScheduler scheduler = new AlarmScheduler(this, existingAlarm);
                if (scheduler.schedule(null)) {
                    String timeSpan = existingAlarm.getTimeRangeLabel(this);
                    if (timeSpan.length() == 0) {
                        timeSpan = resources.getString(R.string.timeSpanInAFewSeconds);
                    }

                    Toast.makeText(this, String.format(resources.getString(R.string.textAlarmIsNowSet), timeSpan), Toast.LENGTH_LONG).show();
                } else {
                    existingAlarm.disable(true);
                    alarmRepository.updateAlarm(existingAlarm);
                }
            }

            // Replace alarm in the main list and notify adapter.
            replaceAlarm(existingAlarm, existingAlarmPos);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the UI and ad objects, and leaves through finish() when no support action bar is
     * available. Delete-mode state is restored last, so the views it touches already exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ads Loading Please Wait....");

        analytics = FirebaseAnalytics.getInstance(this);
            // The AdMob interstitial is created and preloaded here, so showAdMobInterstitial can
            // have an ad ready by the first add tap.
            setupAdMobInterstitial(this);
        loadAdMobInterstitial();
      AdsApplication.loadAdMobBanner(this,findViewById(R.id.adView));
        resources = getResources();
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.getTitle().toString();
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar == null) {
            finish();
            return;
        } else {

            // Asks for the exact-alarm permission when it is missing; the screen carries on either
            // way.
            if (!ExactAlarmHelper.hasPermission(this)) {
                ExactAlarmHelper.requestPermission(this);
            }

            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(R.drawable.ic_smartalarm_logo_48dp);
        }

        // Finds Views
        deleteAlarmsButton = findViewById(R.id.actionDeleteAlarms);

        // OnClickListeners
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Check permissions
                String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                String rationale = resources.getString(R.string.permissionUtilsRationaleStorage);
                // checkOrRequest returns true when the storage permission is already held.
                // Otherwise the request comes back to onRequestPermissionsResult under code 1,
                // which opens the editor there.
                if (PermissionHelper.checkOrRequest(permission, MainActivity.this, rationale, 1)) {
                    // Start AlarmActivity if permission is granted.
                    startActivityForResult(AlarmActivity.newAlarmIntent(v.getContext()), 1);
                    // Shown after the editor is launched, and only if an AdMob interstitial has
                    // finished loading.
                    showAdMobInterstitial();

                }
            }
        };

        // Add activity launcher.
        FloatingActionButton fab = findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(onClickListener);
        findViewById(R.id.buttonSetupFirstAlarm).setOnClickListener(onClickListener);

        // Delete selected alarms.
        deleteAlarmsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The database delete runs first, and rows leave the list only when it succeeds.
                // Either way delete mode is exited afterwards, which clears the selection.
                if (selectedAlarms.size() == 0) {
                    Toast.makeText(MainActivity.this,
                            resources.getString(R.string.textNoAlarmsToDelete),
                            Toast.LENGTH_SHORT).show();
                } else {
                    boolean resultOk = new AlarmDao(MainActivity.this).deleteAlarms(selectedAlarms);
                    if (resultOk) {
                        removeAlarms(selectedAlarms);
                        // Reads selectedCount before exitDeleteMode resets it; three selected
                        // alarms give the "deleted" plural for 3.
                        Toast.makeText(MainActivity.this, resources.getQuantityString(R.plurals.formatTextAlarmsDeleted, selectedCount, selectedCount), Toast.LENGTH_SHORT).show();
                        // Handle empty state.
                        updateEmptyState();
                    } else {
                        Toast.makeText(MainActivity.this,
                                resources.getString(R.string.textErrorDeletingAlarms),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // Exit delete mode.
                exitDeleteMode();
            }
        });

        // Restores the selection, default title and delete mode written by onSaveInstanceState.
        // restoreSelection in onResume later maps the restored alarms onto current list entries by
        // id and drops any that no longer exist.
        if (savedInstanceState != null) {
            selectedAlarms = (ArrayList<Alarm>) savedInstanceState.getSerializable("mDeleteSelection");
            toolbarTitle = savedInstanceState.getString("mToolbarDefaultTitle");

            if (savedInstanceState.getBoolean("mIsInDeleteMode")) {
                enterDeleteMode();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Skipped in delete mode so a recreated activity does not show the actions that
        // enterDeleteMode cleared.
        if (!inDeleteMode) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuActionSettings) {
            // Settings is opened from the ad listener once the interstitial is dismissed or fails
            // to load; the progress dialog covers the wait.
            progressDialog.show();
            loadFbInterstitial();
            return true;
        }

            else if (id == R.id.menuActionUpgrade) {

        }
         else if (id == R.id.menuActionShare) {
            releaseAdHelper();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.textShareText));

            // When supported, the chooser gets an IntentSender for a broadcast to
            // _ShareResultReceiver, which reports the chosen target. Request code 0 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras on each share.
            if (_ShareResultReceiver.isSupported()) {
                Intent broadcastIntent = _ShareResultReceiver.createIntent(
                        this,
                        "text/plain",
                        "Share application from MainActivity Toolbar",
                        "1"
                );
                PendingIntent intent = PendingIntent.getBroadcast(
                        this,
                        0,
                        broadcastIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

                // Show chooser that reports the chosen target to the receiver.
                startActivity(Intent.createChooser(
                        sendIntent,
                        resources.getString(R.string.textShareSendTo),
                        intent.getIntentSender()
                ));
            } else {
                // Show native intent chooser.
                startActivity(Intent.createChooser(
                        sendIntent,
                        resources.getString(R.string.textShareSendTo)
                ));
            }

            return true;
        } else if (id == android.R.id.home) {
            // The home arrow is enabled only in delete mode, so it acts as cancel; the item still
            // falls through to the superclass.
            exitDeleteMode();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the refresh loop while paused; onResume restarts it by calling run() directly.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 1 (new alarm) and code 2 (edit pendingAlarm) are handled here.
        if (requestCode != 1 && requestCode != 2) {
            return;
        }

        // If permission is granted, launch activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant continues the action that asked for the permission; code 2 without a
            // pendingAlarm falls back to creating a new alarm.
            if (requestCode == 2 && pendingAlarm != null) {
                startActivityForResult(AlarmActivity.editAlarmIntent(MainActivity.this, pendingAlarm), 2);
            } else {
                startActivityForResult(AlarmActivity.newAlarmIntent(MainActivity.this), 1);
            }
        }

        // If user checks "Never ask again", suggest Settings.
        else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Reached on a denial when the system won't show a rationale. The snackbar offers this
            // app's details page in system settings for 15000 ms.
            Snackbar snackbar = Snackbar.make(
                    findViewById(R.id.mainActivityLayout),
                    resources.getString(R.string.permissionUtilsRationaleStorageSnackbar),
                    15000  // 15 seconds.
            );

            // Ask for Settings.
            snackbar.setAction(resources.getString(R.string.snackbarSettings), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    MainActivity.this.startActivity(intent);
                }
            });

            snackbar.show();
        }
    }

    /**
     * Order matters here. Alarms are reloaded, rescheduled and sorted, and the selection is
     * remapped onto the new instances. Only then does setupRecyclerView bind a new adapter to them
     * and refreshTask start the minute loop.
     */
    @Override
    public void onResume() {
        super.onResume();
        stateManager.refresh();
        // Validate alarms and reschedule the valid ones.
        alarms = loadAlarms();
        AlarmScheduler.rescheduleAll(this, alarms);

        // Sort list of alarms.
        sortAlarms();

        // Restore selection removing stale alarms first.
        restoreSelection();

        // Handle empty state, setup recycler view and start refresh loop.
        setupRecyclerView();
        refreshTask.run();

        if (stateManager.isReady() && !stateManager.isCompleted()) {
            stateManager.complete();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys are read back in onCreate.
        savedInstanceState.putBoolean("mIsInDeleteMode", inDeleteMode);
        savedInstanceState.putSerializable("mDeleteSelection", selectedAlarms);
        savedInstanceState.putString("mToolbarDefaultTitle", toolbarTitle);
    }

    /**
     * Each alarm that is expired and no longer scheduled has its schedule canceled, is disabled
     * with disable(true) and is saved, so the list stops showing it as active.
     */
    public final void updateExpiredAlarms() {
        for (Alarm alarm : alarms) {
            AlarmScheduler scheduler = new AlarmScheduler(this, alarm);
            if (alarm.isExpired() && !scheduler.isScheduled()) {
                scheduler.cancel();

                alarm.disable(true);
                alarmRepository.updateAlarm(alarm);
            }
        }
    }

    /**
     * Reads every alarm through a new AlarmDao and attaches its weather conditions, returning a
     * new list on each call.
     */
    public final ArrayList<Alarm> loadAlarms() {
        ArrayList<Alarm> alarms = new AlarmDao(this).getAllAlarms();
        for (Alarm a : alarms) {
            a.loadWeatherConditions(this);
        }

        return alarms;
    }

    public final void updateEmptyState() {
        Button requestAdd = findViewById(R.id.buttonSetupFirstAlarm);
        // Exactly one of the list and the first-alarm button is visible: the list when alarms is
        // non-empty, the button when it is empty.
        findViewById(R.id.alarmsContainer).setVisibility(
                alarms.size() > 0 ? View.VISIBLE : View.GONE
        );
        requestAdd.setVisibility(alarms.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on every onResume. The divider decoration is added only while none exists, but a new
     * adapter and layout manager are set each time over the current alarms list.
     */
    public final void setupRecyclerView() {
        // Render recyclerview.
        RecyclerView containerRecyclerView = findViewById(R.id.alarmsContainer);
        updateEmptyState();

        // Ensure the decorator gets added only once as this method
        // gets called on activity initialize and refresh.
        if (containerRecyclerView.getItemDecorationCount() == 0) {
            int lineColor = ParcelHelper.ThemeUtils.resolveColor(this, R.attr.dividerColor);
            int lineThickness = ParcelHelper.DensityUtils.roundToInt(resources.getDimension(R.dimen.dividerThickness));
            containerRecyclerView.addItemDecoration(new AlarmDividerDecoration(this, lineColor, lineThickness, false));
        }
        adapter = new AlarmListAdapter(this, alarms);

        containerRecyclerView.setAdapter(adapter);
        containerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

        /**
         * Recreated on every Settings tap by loadFbInterstitial; its listener drives the progress
         * dialog and the Settings launch.
         */
        public com.facebook.ads.InterstitialAd fbInterstitial;
        /**
         * Shown while the Settings interstitial loads and dismissed by that ad's listener.
         */
        public ProgressDialog progressDialog;

            /**
             * Requests a new AdMob ad only when the ad object exists and holds no loaded ad,
             * logging an analytics event with the ad unit id first.
             */
            public final void loadAdMobInterstitial() {
               if (admobInterstitial!=null){
           if (!admobInterstitial.isLoaded()){
            Bundle params = new Bundle();
            params.putString("adid",""+LauncherActivity.adConfig.getAdMobInter());
            analytics.logEvent("AdMobInterLoading", params);
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        } }
            }




             public final void loadFbInterstitial() {

           // Reads the ad unit id from LauncherActivity.adConfig, so that static must be set by
           // the time Settings is tapped.
           fbInterstitial = new com.facebook.ads.InterstitialAd(this, LauncherActivity.adConfig.getFbInter());
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
              // On load the dialog closes and the ad is shown at once; Settings opens later, when
              // the ad is dismissed.
              if (progressDialog.isShowing()){
            progressDialog.dismiss();
                }
            fbInterstitial.show();
                Bundle params = new Bundle();
                params.putString("adid",""+LauncherActivity.adConfig.getFbInter());
                analytics.logEvent("FbInterLoaded", params);
            }

            // On load failure the dialog closes and Settings opens directly, so the menu action
            // still completes without an ad.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad failed to load
            if (progressDialog.isShowing()){
            progressDialog.dismiss();
                }   startActivity(SettingsActivity.createIntent(MainActivity.this));
         Bundle params = new Bundle();
         params.putString("adid",""+LauncherActivity.adConfig.getFbInter());
         analytics.logEvent("FbInterError", params);


            }

            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {

            }

            // After a shown interstitial, dismissing it is the point where Settings opens.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (progressDialog.isShowing()){
            progressDialog.dismiss();
                }      startActivity(SettingsActivity.createIntent(MainActivity.this));
            }
        });
        // Loading starts after the listener is attached, so every callback above reaches it.
        fbInterstitial.loadAd();
          Bundle params = new Bundle();
          params.putString("adid",""+LauncherActivity.adConfig.getFbInter());
          analytics.logEvent("FbInterLoading", params);

              }

             /**
              * Does nothing unless an AdMob interstitial is loaded; otherwise it logs an analytics
              * event and shows the ad.
              */
             public final void showAdMobInterstitial() {
              if (admobInterstitial!=null) {
          if (admobInterstitial.isLoaded()){

           Bundle params = new Bundle();
                params.putString("adid",""+LauncherActivity.adConfig.getAdMobInter());
                analytics.logEvent("AdMobInterShow", params);
            admobInterstitial.show();
        }
         }
             }
           /**
            * Creates the AdMob interstitial for the configured ad unit. onAdClosed requests the
            * next ad so a later add tap has one ready; failures are left until another
            * loadAdMobInterstitial call.
            */
           public final void setupAdMobInterstitial(Context context) {

              admobInterstitial = new InterstitialAd(context);
                admobInterstitial.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());


                 admobInterstitial.setAdListener(new AdListener(){
                 @Override
                 public void onAdClosed() {
                 loadAdMobInterstitial();
                 }

                 @Override
                 public void onAdFailedToLoad(int i) {
                 super.onAdFailedToLoad(i);

                 }

                 @Override
                 public void onAdOpened() {


                 }

                 @Override
                 public void onAdLoaded() {
                   Bundle params = new Bundle();
                params.putString("adid",""+LauncherActivity.adConfig.getAdMobInter());
                analytics.logEvent("AdMobInterLoaded", params);
                 }
                 });
                 }

    /**
     * Replaces each list entry with a fresh database copy looked up by id and reloads its weather
     * conditions, keeping positions unchanged. It then remaps the selection onto the new objects.
     */
    public final void refreshAlarms() {
        // Take an iteration of current alarms and refresh them with database data.
        int length = alarms.size();
        for (int i = 0; i < length; i++) {
            Alarm alarm = alarms.get(i);
            alarm = alarmRepository.getAlarmById(alarm.getAlarmId());
            alarms.set(i, alarm);
            alarms.get(i).loadWeatherConditions(this);
        }

        // Restore selection removing stale alarms eventually.
        restoreSelection();
    }

    /**
     * Rebuilds the selection from the previous one. Each previously selected alarm that is still
     * present by id is re-selected through toggleSelection with the list's instance, which also
     * recounts selectedCount and updates the title. With [A, B] selected and B deleted, the result
     * is the list's A with a count of 1.
     */
    public final void restoreSelection() {
        // Get selected alarms.
        ArrayList<Alarm> tmpSelectedAlarms = selectedAlarms;
        // Reset selected alarms and count.
        selectedCount = 0;
        selectedAlarms = new ArrayList<>();

        for (Alarm selected : tmpSelectedAlarms) {
            int selectedPos = indexOfAlarm(selected.getAlarmId());
            if (selectedPos != -1) {
                toggleSelection(alarms.get(selectedPos));
            }
        }
    }

    public final void sortAlarms() {
        Collections.sort(alarms, new Comparator<Alarm>() {
            @Override
            public int compare(Alarm a, Alarm b) {
                // Enabled alarms come first, then the rest by hour and minute, ascending. An
                // enabled 22:00 sorts before a plain 06:30. Ties keep their order, because
                // Collections.sort is stable.
                if (a.isEnabled() && !b.isEnabled()) {
                    return -1;
                }

                if (!a.isEnabled() && b.isEnabled()) {
                    return 1;
                }

                if (a.getHour() < b.getHour()) {
                    return -1;
                }

                if (a.getHour() > b.getHour()) {
                    return 1;
                }

                if (a.getMinute() < b.getMinute()) {
                    return -1;
                }

                if (a.getMinute() > b.getMinute()) {
                    return 1;
                }

                return 0;
            }
        });
    }

    /**
     * Inserts at the top rather than in sorted order; the next onResume reloads and sorts the
     * list.
     */
    public final void addAlarm(Alarm alarm) {
        alarms.add(0, alarm);

        if (adapter != null) {
            adapter.notifyItemInserted(0);
        }
    }

    /**
     * position must index the current alarms list, as returned by indexOfAlarm.
     */
    public final void replaceAlarm(Alarm alarm, int position) {
        alarms.set(position, alarm);

        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Removes the alarm by equals but notifies the given position, so the caller must pass the
     * alarm's current index.
     */
    public final void removeAlarmAt(Alarm alarm, int position) {
        alarms.remove(alarm);

        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Adds the alarm when absent and removes it when present, both by equals, keeping
     * selectedCount in step. Selecting two alarms and then toggling one of them again gives a
     * count of 1 and the matching plural title.
     */
    public void toggleSelection(Alarm alarm) {
        if (selectedAlarms.contains(alarm)) {
            selectedAlarms.remove(alarm);
            selectedCount--;
        } else {
            selectedAlarms.add(alarm);
            selectedCount++;
        }

        // Update action bar title.
        actionBar.setTitle(
                resources.getQuantityString(R.plurals.formatTextAlarmsSelected, selectedCount, selectedCount)
        );
    }

    /**
     * Linear search by alarm id; returns -1 when no entry matches.
     */
    public int indexOfAlarm(int alarmId) {
        int length = alarms.size();

        for (int i = 0; i < length; i++) {
            if (alarms.get(i).getAlarmId() == alarmId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds a scheduler for the alarm only to cancel its pending schedule.
     */
    public final void cancelAlarm(Alarm alarm) {
        new AlarmScheduler(this, alarm).cancel();
    }

    /**
     * The parameter shadows the field, so this.alarms is the shown list. Each alarm's schedule is
     * canceled, then its position is looked up after the earlier removals. Deleting A and C from
     * [A, B, C] removes A at 0 and then C at 1.
     */
    public final void removeAlarms(ArrayList<Alarm> alarms) {
        // Drop every alarm marked as "selected".
        int currentPos;
        Alarm currentAlarm;

        int length = alarms.size();
        for (int i = 0; i < length; i++) {
            currentAlarm = alarms.get(i);
            cancelAlarm(currentAlarm);

            // Notify the adapter with the alarm's position in the shown list.
            currentPos = this.alarms.indexOf(currentAlarm);
            if (currentPos != -1) {
                removeAlarmAt(currentAlarm, currentPos);
            }
        }
    }


}
