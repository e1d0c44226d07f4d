package app.alarm.clock.simple.core.lib.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen's orientation and the height, in dp, available to a window.
 */
public class ScreenInfo {
    public final Context context;

    public ScreenInfo(Context context) {
        this.context = context;
    }

    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    public int getAvailableHeight() {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.screenHeightDp;
    }
}
