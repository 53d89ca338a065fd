/*
 * Plays a raw resource sound through a new MediaPlayer on each call, unless the sound-effects
 * option is off in the app context's default shared preferences. playAfterDelay posts play to the
 * main looper, so the option is read when the sound starts, not when it is scheduled.
 */
package com.ixdaria.android.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.ixdaria.dependencies.DependencyInjector;

/**
 * A sound effect from a raw resource. It plays only while the "ASSoundEffectsOnKey" option is on
 * (the default).
 */
public class Sound {

    private static final String SoundEffectsOnKey = "ASSoundEffectsOnKey";

    private final int rawResourceId;

    public Sound(int rawResourceId) {
        this.rawResourceId = rawResourceId;
    }

    public void play() {
        Context context = (Context) DependencyInjector.getObjectWithGlobalId("AndroidAppContext");

        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SoundEffectsOnKey, true)) {
            return;
        }

        // MediaPlayer.create gives null when no player can be made; then nothing plays.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, rawResourceId);

        if (mediaPlayer != null) {
            // No reference to the player is kept, so it is released when its sound ends.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();
        }
    }

    public void playAfterDelay(float seconds) {
        // Seconds become milliseconds by truncation: 1.5 gives 1500, 0.0004 gives 0.
        new Handler(Looper.getMainLooper()).postDelayed(this::play, (long) (seconds * 1000.0f));
    }
}
