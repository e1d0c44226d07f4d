/*
 * Points the app's weather URL at a local server that serves a JSON file, then drives the launcher
 * into the main screen the way a real start would. It prints what the toolbar and setup button
 * show and renders the whole window to a PNG. The server must be up and its URL stored before any
 * activity starts, and it is stopped only once the image is written.
 */
package uma.multi.alarmclock.manager.android.simplealarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import weatherservice.WeatherServer;

import uma.multi.alarmclock.manager.android.simplealarm.activities.MainActivity;
import uma.multi.alarmclock.manager.android.simplealarm.splash.activity.LauncherActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches the app from LauncherActivity in Robolectric, follows it to
 * MainActivity, prints what the screen shows and writes it to target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        WeatherServer weather = new WeatherServer(Paths.get("stubs/weather-data.json"));
        // commit writes synchronously, so the URL is in place before the launcher first reads
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("weatherServiceUrl", weather.url()).commit();
        System.out.println("Weather service stand-in: " + weather.url());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Robolectric records activities an activity starts instead of launching them, so the
        // launcher's recorded intent is replayed here and MainActivity receives the same extras.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Button setup = main.findViewById(R.id.buttonSetupFirstAlarm);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Toolbar title: " + toolbar.getTitle());
        System.out.println("Button: " + setup.getText() + (setup.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));

        View decor = main.getWindow().getDecorView();
        // setup() has laid the window out, so the decor view has a real size, and createBitmap
        // rejects a zero width or height. The NATIVE graphics mode on the class is what makes draw
        // produce actual pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen-main.png");
        weather.stop();
    }
}
