/*
 * Plays one audio file through a single shared MediaPlayer and reports progress to a listener.
 * getInstance(ctx, listener) creates the process-wide instance or rebinds its listener and
 * context; setFilename must come before play, because the player is created and prepared lazily
 * from filename on first use. play starts playback, holds a dim screen wake lock, pauses on an
 * incoming ring and starts a one-second timer sending the position to the listener; pause
 * snapshots the position and stops the timer. stop, also run on completion before
 * listener.onCompletion, releases the player, wake lock and call listener, so the next play
 * prepares the file again from the start.
 */
package fendavik.dva.com.fendavik.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer
{
    private static final int UPDATE_INTERVAL_IN_MILLIS = 1000;
    /**
     * Null until getMediaPlayer builds it, and null again after stop or a failed prepare.
     */
    MediaPlayer player;
    /**
     * Read only when a player is created, so a new filename takes effect after stop.
     */
    String filename;
    AudioManager mAudioManager = null;
    Boolean isPlaying = false;
    /**
     * While true, getPositionInSeconds returns the positionInSeconds snapshot instead of asking
     * the player.
     */
    Boolean isPaused = false;
    int positionInSeconds = 0;
    /**
     * Created on the first play and reused; registered on each play and unregistered in stop.
     */
    PhoneStateListener phoneStateListener = null;
    PowerManager.WakeLock wakeLock;
    private static AudioPlayer mInstance = null;

    public interface AudioPlayerListener
    {
        /**
         * Called from the Timer's background thread, not the UI thread.
         */
        void onPlaybackPositionUpdated(long seconds);
        void onCompletion();
    }

    //Performs frequent checks on the media player to get the current playback position
    Timer timer;

    AudioPlayerListener listener;
    Context context;

    public static Boolean hasInstance() {
        return (mInstance != null);
    }
    public static AudioPlayer getInstance() throws Exception {
        if (mInstance == null) {
            throw new Exception ("Instance with context, filename and listener needs to be created first.");
        }

        return mInstance;
    }

    /**
     * An existing instance keeps its player and filename; only the listener and context are
     * swapped.
     */
    public static AudioPlayer getInstance(Context ctx, AudioPlayerListener listener) {
        if (mInstance == null) {
            mInstance = new AudioPlayer(ctx, listener);
        } else {
            mInstance.listener = listener;
            mInstance.context = ctx;
        }

        return mInstance;
    }

    public AudioPlayer(Context ctx, AudioPlayerListener listener)
    {
        // Checked only when assertions are enabled; the callbacks test listener for null anyway.
        assert (listener != null);
        this.listener = listener;
        this.context = ctx;

    }

    /**
     * Synchronized with stop and getPositionInSeconds so a player is not built and released at
     * once. Any failure, such as an unset filename or a prepare error, leaves player null and
     * returns null; callers that use the result directly then throw into their own catch, so
     * getDuration yields 0.
     */
    private synchronized MediaPlayer getMediaPlayer() {
        if (player == null) {
            try {
                player = new MediaPlayer();
                player.setDataSource(context, Uri.parse(this.filename));
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        // Releasing on completion means the next play re-creates the player and
                        // starts from the beginning.
                        stop();
                        if (listener != null) {
                            listener.onCompletion();
                        }
                    }
                });
                // Prepares synchronously, blocking the caller until the file is ready.
                player.prepare();
                mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
                player = null;
            }
        }

        return player;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public void setListener(AudioPlayerListener listener)
    {
        this.listener = listener;
    }

    public void setFilename(String filename) {
        assert(filename != null && RecordingFileUtil.fileExists(filename));
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public Boolean getIsPlaying() {
        if (player != null) {
            try {
                return player.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void play()
    {
        try {
            isPaused = false;
            getMediaPlayer();
            // If no player could be made, nothing plays, but the wake lock, call listener and
            // timer are still set up.
            if (player != null) {
                player.start();
            }

            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The screen stays on, dimmed, while the lock is held; stop releases it. A lock still
                // held from before a pause is kept rather than replaced.
                if (wakeLock == null || !wakeLock.isHeld()) {
                    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Operation Life");
                    wakeLock.acquire();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (phoneStateListener == null) {
                try {
                    phoneStateListener = new PhoneStateListener() {

                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            // Only ringing is handled; playback stays paused after the call until
                            // play is called again.
                            if (state == TelephonyManager.CALL_STATE_RINGING) {
                                // pause playback
                                pause();
                            }
                            super.onCallStateChanged(state, incomingNumber);
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (mgr != null) {
                    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        startTimer();
    }

    public void pause()
    {
        try {
            // The snapshot is taken before isPaused is set, so it reads the live player position
            // rather than the previous snapshot.
            positionInSeconds = getPositionInSeconds();
            isPaused = true;
            getMediaPlayer();
            if (player != null) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopTimer();
    }

    public synchronized void stop()
    {
        // Clearing isPaused makes the next position query ask a fresh player instead of returning
        // the old snapshot.
        isPaused = false;
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }

            player.release();
            player = null;
        }

        stopTimer();

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mgr != null) {
                mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean getIsPaused() {
        return isPaused;
    }

    public int getDuration() {
        int milliseconds = 0;

        try {
            milliseconds = getMediaPlayer().getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Milliseconds are truncated to whole seconds, so 125900 ms gives 125; calling this with
        // no player builds and prepares one.
        return milliseconds / 1000;
    }

    /**
     * Takes milliseconds, unlike the second-based getters.
     */
    public void seekTo(int milliseconds) {
        try {
            getMediaPlayer().seekTo(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int getPositionInSeconds()
    {
        int position = 0;

        try {
            if (!isPaused) {
                position = getMediaPlayer().getCurrentPosition() / 1000;
            } else {
                position = positionInSeconds;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return position;
    }

    private void stopTimer(){

        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public synchronized int getProgress() {
        int currentPosition = getPositionInSeconds();
        int totalDuration = getDuration();
        int progress = 0;

        // Percent played, zero until both values reach one second, which also rules out dividing
        // by zero. Example: 45 s of 180 s gives 45 * 100 / 180 = 25.
        if (currentPosition >= 1 && totalDuration >= 1) {
            progress = currentPosition * 100 / totalDuration;
        }

        return progress;
    }


    public void startTimer()
    {
        // A timer left from an earlier play is cancelled, so only one sends updates.
        stopTimer();
        timer = new Timer();

        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                if(listener != null)
                {
                    listener.onPlaybackPositionUpdated(getPositionInSeconds());
                }
            }
        };

        // First tick after one second, then once a second at a fixed rate until stopTimer cancels
        // it.
        timer.scheduleAtFixedRate(timerTask, UPDATE_INTERVAL_IN_MILLIS, UPDATE_INTERVAL_IN_MILLIS);
    }
}
