/*
 * Loads one notification-usage tone into a single-stream SoundPool. initSoundPool must run first;
 * until then play does nothing, and it also does nothing for any code except 1.
 */
package com.bririlin.bibicargo.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.bririlin.bibicargo.R;

/**
 * The short tone played after a server answer. Sound 1 is res/raw/beep.
 */
public class UtilSound {
    private static SoundPool soundPool;
    private static int beep;

    public static void initSoundPool(Context context) {
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()).build();
        // load returns the sample id at once while decoding continues, so a play right after init
        // may be silent.
        beep = soundPool.load(context, R.raw.beep, 1);
    }

    public static void play(int sound) {
        if (soundPool != null && sound == 1) {
            soundPool.play(beep, 1, 1, 0, 0, 1);
        }
    }
}
