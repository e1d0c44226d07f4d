/*
 * Wraps one MediaPlayer that plays a sound given as a URI string. Callers set sound, attributes,
 * looping, fade and volume, then call prepare, then play, and call release at the end. prepare
 * builds the player and sets its starting volume. play starts it and, when fading, posts fadeStep
 * on a main-thread handler once a second, raising the volume from fadeInStart to volume over a
 * minute. release cancels any pending steps and frees the player, so prepare must run again before
 * play does anything.
 */
package uma.multi.alarmclock.manager.android.simplealarm.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a whole sound through MediaPlayer with the given audio attributes, at a volume of 0.0 to
 * 1.0, optionally fading in from a start volume, calling back on completion.
 */
public class SoundPreviewPlayer {
    /**
     * The whole fade lasts this long, and fadeStep adjusts the volume once per FADE_IN_STEP_MS,
     * which gives about sixty steps.
     */
    public static final int FADE_IN_MS = 60000;
    public static final int FADE_IN_STEP_MS = 1000;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer;
    public String sound;
    public AudioAttributes audioAttributes;
    public boolean looping = false;
    public boolean fadeIn = false;
    public float fadeInStart = 0f;
    public float volume = 1f;
    /**
     * The volume last given to the player; during a fade it trails the target held in volume.
     */
    public float currentVolume = 1f;
    public Runnable onCompletion;
    public boolean playing = false;
    public long startedAt;

    public SoundPreviewPlayer(Context context) {
        this.context = context;
    }

    /**
     * Returns the stream's index as a fraction of its maximum, so index 5 of 15 gives about 0.33.
     */
    public static float getStreamVolume(Context context, int stream) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return (float) audioManager.getStreamVolume(stream) / audioManager.getStreamMaxVolume(stream);
    }

    public static void setStreamVolume(Context context, int stream, float volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Rounds the fraction to the nearest index, so 0.5 of a maximum of 7 gives 4; no flags are
        // passed.
        audioManager.setStreamVolume(stream, Math.round(volume * audioManager.getStreamMaxVolume(stream)), 0);
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setAudioAttributes(AudioAttributes audioAttributes) {
        this.audioAttributes = audioAttributes;
    }

    /**
     * The audio attributes, which every caller sets, choose the stream.
     */
    public void setStreamType(int streamType) {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setFadeInStart(float fadeInStart) {
        this.fadeInStart = fadeInStart;
    }

    /**
     * Every caller plays the whole sound (-1).
     */
    public void setDuration(int duration) {
    }

    public void setOnCompletion(Runnable onCompletion) {
        this.onCompletion = onCompletion;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // While a fade is running only the target changes, and the next fadeStep blends toward it;
        // otherwise the new volume applies at once.
        if (!fadeIn || !playing) applyVolume(volume);
    }

    public final void applyVolume(float value) {
        currentVolume = value;
        if (mediaPlayer != null) mediaPlayer.setVolume(value, value);
    }

    public void prepare() {
        mediaPlayer = new MediaPlayer();
        try {
            // Any failure during setup or prepare releases the player and leaves it null, so play
            // and restart then do nothing; currentVolume is still recorded below.
            mediaPlayer.setDataSource(context, Uri.parse(sound));
            mediaPlayer.setAudioAttributes(audioAttributes);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (onCompletion != null) onCompletion.run();
                }
            });
            mediaPlayer.prepare();
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A fading sound starts at fadeInStart, any other sound at the full volume.
        applyVolume(fadeIn ? fadeInStart : volume);
    }

    public void play() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        playing = true;
        // startedAt anchors the progress that fadeStep computes.
        startedAt = System.currentTimeMillis();
        if (fadeIn) handler.postDelayed(fadeStep, FADE_IN_STEP_MS);
    }

    public final Runnable fadeStep = new Runnable() {
        public void run() {
            // Progress is elapsed time divided by FADE_IN_MS, capped at 1. With fadeInStart 0.2
            // and volume 0.8, after 30 s the volume is 0.2 + 0.6 × 0.5 = 0.5; once progress
            // reaches 1 the step stops reposting itself.
            float progress = Math.min(1f, (float) (System.currentTimeMillis() - startedAt) / FADE_IN_MS);
            applyVolume(fadeInStart + (volume - fadeInStart) * progress);
            if (progress < 1f) handler.postDelayed(this, FADE_IN_STEP_MS);
        }
    };

    public void restart() {
        if (mediaPlayer == null) return;
        // Rewinds and starts again, leaving the fade and the playing state as they were.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }

    public void release() {
        // Removing pending steps first stops the fade from running on after release.
        handler.removeCallbacks(fadeStep);
        playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
