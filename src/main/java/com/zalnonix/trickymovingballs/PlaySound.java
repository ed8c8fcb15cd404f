/*
 * Plays short sound resources through a ring of four MediaPlayer slots, so up to four sounds can
 * overlap. Each Play call uses the next slot in turn and releases the player left there. Dispose
 * releases whatever players are still held.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.media.MediaPlayer;

/*
 * This class starts a sound.
 * Uses 4 instances of MediaPlayer to play multiple sounds at a point of time.
 */
public class PlaySound {
    private final Context context;

    private final MediaPlayer[] mp;
    private final Settings.Data data;

    /**
     * The slot the next Play call will use; it wraps to 0 after the last slot.
     */
    private int currentIndex;

    PlaySound(Context mainContext, Settings.Data settingsData) {
        currentIndex = 0;

        this.context = mainContext;
        data = settingsData;

        mp = new MediaPlayer[4];
    }

    /**
     * Stops and releases every held player and clears its slot, so later Play calls create new
     * ones.
     */
    public void Dispose() {
        for (int i = 0; i < mp.length; i++) {
            if (mp[i] != null) {
                mp[i].stop();
                mp[i].release();
                mp[i] = null;
            }
        }
    }

    void Play(int soundType) {

        // With settings present, soundMode 0 silences every sound; without settings, sounds always
        // play.
        if (data != null) {
            if (data.soundMode == 0) {
                return;
            }
        }

        // The slot's previous player is stopped and released even if it is still playing, so a
        // fifth sound cuts off the first.
        if (mp[currentIndex] != null) {
            mp[currentIndex].stop();
            mp[currentIndex].release();
            mp[currentIndex] = null;
        }

        // Only types 1, 3 and 4 create a player; any other type leaves the slot empty but still
        // advances the index.
        if (soundType == 1) {
            mp[currentIndex] = MediaPlayer.create(context, R.raw.button);
        }

        if (soundType == 3) {
            mp[currentIndex] = MediaPlayer.create(context, R.raw.ball_bounce_on_floor);
        }

        if (soundType == 4) {
            mp[currentIndex] = MediaPlayer.create(context, R.raw.kastenfrosch_gotitem);
        }

        if (mp[currentIndex] != null) {
            float value = 0.5f;

            // The bounce sound plays at 0.9 volume and the others at 0.5.
            if (soundType == 3) {
                value = 0.90f;
            }

            mp[currentIndex].setVolume(value, value);

            mp[currentIndex].start();

            mp[currentIndex].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });

            mp[currentIndex].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                }
            });

            mp[currentIndex].setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
                }
            });
        }

        currentIndex++;

        if (currentIndex == mp.length) {
            currentIndex = 0;
        }
    }
}
