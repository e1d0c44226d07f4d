/*
 * Checks and requests the exact-alarm permission, keeps three notification channels and builds and
 * posts notifications on them. refresh creates the ringer channel at high importance and the
 * upcoming and general channels at default importance, and reset deletes all three so that a
 * following refresh creates them again. showNotification always posts on the general channel
 * through buildNotification, which other callers can also use with any channel id. No state is
 * kept apart from the channel-id constants, which create, delete and the builder must all use
 * alike.
 */
package app.alarm.clock.core.android.common.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import uma.multi.alarmclock.manager.android.simplealarm.R;

/**
 * The exact-alarm permission, the notification channels and the notifications the app posts.
 */
public final class ExactAlarmHelper {
    /**
     * Channel ids; reset deletes only these three, so a channel created under any other id stays
     * on the device.
     */
    public static final String CHANNEL_RINGER = "ringer";
    public static final String CHANNEL_UPCOMING = "upcoming";
    public static final String CHANNEL_GENERAL = "general";

    public static boolean hasPermission(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Before Android 12 (API S) exact alarms need no grant, so this is true without calling
        // canScheduleExactAlarms, which exists only from S on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
    }

    public static void requestPermission(Activity activity) {
        // Opens the system settings screen for this package; the user's choice is not reported
        // back here, so hasPermission has to be called again to learn it.
        activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /**
     * Drops the channels, so refresh makes them again with names in the current language.
     */
    public static void reset(Context context) {
        NotificationManager manager = context.getApplicationContext().getSystemService(NotificationManager.class);
        for (String channel : new String[] { CHANNEL_RINGER, CHANNEL_UPCOMING, CHANNEL_GENERAL }) {
            manager.deleteNotificationChannel(channel);
        }
    }

    public static void refresh(Context context) {
        NotificationManager manager = context.getApplicationContext().getSystemService(NotificationManager.class);
        // Once a channel exists its importance is fixed by the system, so creating it again under
        // the same id does not change its importance.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_RINGER,
                context.getString(R.string.notificationChannelRinger), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_UPCOMING,
                context.getString(R.string.notificationChannelUpcoming), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_GENERAL,
                context.getString(R.string.notificationChannelGeneral), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void showNotification(Context context, int id, long when, Intent intent, String title, String text) {
        // Posting again with the same id replaces the earlier notification instead of adding one.
        context.getApplicationContext().getSystemService(NotificationManager.class).notify(id,
                buildNotification(context, CHANNEL_GENERAL, when, intent, title, text));
    }

    public static android.app.Notification buildNotification(Context context, String channel, long when, Intent intent, String title, String text) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes intents that differ only in extras share
        // one PendingIntent, whose extras become those of the latest call; FLAG_IMMUTABLE is
        // required from Android 12 on.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setShowWhen shows the given time rather than the posting time, and auto-cancel removes
        // the notification when it is tapped.
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_smartalarm_logo_48dp)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(when)
                .setShowWhen(true)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
