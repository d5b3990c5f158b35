package com.zenvolix.myzxing.manager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates when a barcode has been read. The beep is left out while the phone is set to
 * silent or vibrate.
 */
public final class BeepManager {

    /**
     * The tone volume is on ToneGenerator's 0 to 100 scale.
     */
    private static final int BEEP_VOLUME = 80;
    private static final int BEEP_DURATION_MS = 150;
    private static final long VIBRATE_DURATION_MS = 200L;

    private final Activity activity;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    /** Re-reads whether a beep may be played now. */
    public synchronized void updatePrefs() {
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Only the normal ringer mode allows the beep. Silent and vibrate skip it, and so does no
        // audio service being available.
        playBeep = audioService == null
                || audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        // The beep is played on the music stream, so the volume keys adjust it on this screen.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Synchronized with updatePrefs, so playBeep is never read while it is being re-read.
     */
    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep) {
            try {
                // The constructor throws a RuntimeException when it can't get the audio device.
                // The catch below turns that into no beep.
                final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
                // The generator is released 50 ms after the 150 ms tone ends, 200 ms after the
                // start; releasing sooner would cut the beep short. Posting to the decor view runs
                // the release on the UI thread.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tone.release();
                    }
                }, BEEP_DURATION_MS + 50);
            } catch (RuntimeException e) {
                // no audio device available; skip the beep
            }
        }
        // The vibration does not depend on playBeep, so silent and vibrate modes still vibrate.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            try {
                vibrator.vibrate(VIBRATE_DURATION_MS);
            } catch (SecurityException e) {
                // the app lacks the VIBRATE permission
            }
        }
    }
}
