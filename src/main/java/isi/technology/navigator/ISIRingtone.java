package isi.technology.navigator;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a raw sound a given number of times in a row, until it is done or stopRingtone() is
 * called. Starting a new sound stops the one playing.
 */
public class ISIRingtone {

    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Plays still to come, counting the one playing now.
     */
    private int times_left;

    public ISIRingtone(Context context) {
        this.context = context;
    }

    /**
     * Plays the raw resource (e.g. R.raw.order) the given number of times.
     */
    public void playRingtone(int raw, int times) {
        // The running player is released before the field is replaced, so it is never left playing
        // without a reference.
        stopRingtone();
        // create() gives null when the sound cannot be opened; then nothing plays.
        mediaPlayer = MediaPlayer.create(context, raw);
        if (mediaPlayer == null) return;
        times_left = times;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With times 3, the first two completions restart the sound and the third releases
                // it. Times of 0 or 1 play once.
                times_left--;
                if (times_left > 0) {
                    mp.start();
                } else {
                    stopRingtone();
                }
            }
        });
        mediaPlayer.start();
    }

    public void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
