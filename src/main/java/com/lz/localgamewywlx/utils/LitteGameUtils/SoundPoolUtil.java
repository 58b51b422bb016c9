/*
 * Plays the game's short sound effects through one lazily created SoundPool held by a singleton.
 * Each public method maps an event to a raw resource. play loads that resource on its first use
 * and remembers the sample id, so later calls play it at once. The SoundPool and the id map are
 * shared by all callers, and play is synchronized so the lazy set-up and the map stay consistent.
 */
package com.lz.localgamewywlx.utils.LitteGameUtils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lz.localgamewywlx.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The short sounds of the games. A sound is loaded on its first play and played once loaded.
 */
public class SoundPoolUtil {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SoundPoolUtil instance;

    private SoundPool mSoundPool;

    /** Raw resource id -> SoundPool sample id. */
    private final Map<Integer, Integer> mSoundIds = new HashMap<>();

    public static synchronized SoundPoolUtil getInstance() {
        if (instance == null) {
            instance = new SoundPoolUtil();
        }
        return instance;
    }

    /** A grid of the answer was picked. */
    public void playSelGrid(Context context) {
        play(context, R.raw.sel_grid);
    }

    /** A character was filled in. */
    public void playFillChar(Context context) {
        play(context, R.raw.fill_char);
    }

    /**
     * The fill was correct.
     */
    public void playFillOk(Context context) {
        play(context, R.raw.fill_ok);
    }

    /**
     * The fill was wrong.
     */
    public void playFillError(Context context) {
        play(context, R.raw.fill_error);
    }

    /**
     * A null context plays nothing. The first call for a resource only starts loading it, and the
     * load-complete listener plays it once it is ready, so the first play comes a little late.
     * Later calls play the stored sample directly.
     */
    private synchronized void play(Context context, int resId) {
        if (context == null) {
            return;
        }
        if (mSoundPool == null) {
            // Up to four sounds can play at the same time on the music stream.
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // A status of 0 means the load succeeded; a failed load plays nothing, but its
                    // id stays in the map.
                    if (status == 0) {
                        // Full volume on both channels, priority 1, no loop and normal rate.
                        soundPool.play(sampleId, 1, 1, 1, 0, 1);
                    }
                }
            });
        }
        Integer soundId = mSoundIds.get(resId);
        if (soundId == null) {
            // The application context is used so the pool does not hold on to the activity that
            // first played a sound.
            mSoundIds.put(resId, mSoundPool.load(context.getApplicationContext(), resId, 1));
        } else {
            mSoundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
