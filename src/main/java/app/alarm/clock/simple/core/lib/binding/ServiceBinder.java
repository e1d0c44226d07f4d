/*
 * Binds to _RingerService with flags 0, so the binding never starts the service: a connection
 * arrives only while something else keeps the service running. setCallback should come before
 * connect, since the service is handed over only inside onServiceConnected. The connected flag,
 * set and cleared by the connection, lets disconnect unbind only after a connection has been made.
 */
package app.alarm.clock.simple.core.lib.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import uma.multi.alarmclock.manager.android.simplealarm.services._RingerService;

/**
 * Binds a screen to the running _RingerService and hands the service to the callback.
 */
public class ServiceBinder {
    public interface Callback {
        void onServiceConnected(_RingerService service);
    }

    public final Context context;
    public Callback callback;
    public boolean connected = false;

    public final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other binder type is ignored and leaves the binder marked as not connected.
            if (!(binder instanceof _RingerService.LocalBinder)) return;
            connected = true;
            // With no callback set, the connection is still marked but the service object is
            // dropped.
            if (callback != null) callback.onServiceConnected(((_RingerService.LocalBinder) binder).getService());
        }

        public void onServiceDisconnected(ComponentName name) {
            connected = false;
        }
    };

    public ServiceBinder(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void connect() {
        context.bindService(new Intent(context, _RingerService.class), connection, 0);
    }

    public void disconnect() {
        // unbindService throws for a connection that is not bound, so unbinding happens only when
        // connected is set.
        if (connected) {
            context.unbindService(connection);
            connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
