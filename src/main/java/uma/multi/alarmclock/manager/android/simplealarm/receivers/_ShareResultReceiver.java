/*
 * Logs a "share" analytics event carrying the content type, item id and source that createIntent
 * put into the broadcast, plus the package name of the app the user picked. The chooser adds
 * EXTRA_CHOSEN_COMPONENT when it delivers the broadcast, which needs API 22, the level isSupported
 * checks.
 */
package uma.multi.alarmclock.manager.android.simplealarm.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Receives the app the user chose in the share chooser and reports it to the app's analytics.
 */
public class _ShareResultReceiver extends BroadcastReceiver {
    /**
     * The three-argument chooser, which reports the chosen target, exists from API 22.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * onReceive reads these extras back under the same names.
     */
    public static Intent createIntent(Context context, String contentType, String source, String id) {
        Intent intent = new Intent(context, _ShareResultReceiver.class);
        intent.putExtra("contentType", contentType);
        intent.putExtra("source", source);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a chosen component, the method is logged as an empty string.
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        Bundle params = new Bundle();
        params.putString("content_type", intent.getStringExtra("contentType"));
        params.putString("item_id", intent.getStringExtra("id"));
        params.putString("source", intent.getStringExtra("source"));
        params.putString("method", chosen != null ? chosen.getPackageName() : "");
        FirebaseAnalytics.getInstance(context).logEvent("share", params);
    }
}
