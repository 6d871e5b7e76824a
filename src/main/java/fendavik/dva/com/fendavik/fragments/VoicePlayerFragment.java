/*
 * Plays the selected positive reminder's voice recording through a shared AudioPlayer and shows
 * its progress, elapsed and remaining time, and music-stream volume. setView builds the controls,
 * loads the selected item's "uri" into the player and draws the paused state. The play button goes
 * through onClick to playAudio and stopAudio, which keep isPlaying and the button icon in step.
 * Holding rewind or forward pauses playback, previews a target position once a second from a Timer
 * and seeks there on release, while a short tap falls through to onClick for a fixed skip.
 * Position and completion callbacks arrive while this fragment is the player's listener, which
 * onPause removes.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.model.PositiveReminderManager;
import fendavik.dva.com.fendavik.util.AudioPlayer;
import fendavik.dva.com.fendavik.util.DateUtil;

import org.json.JSONObject;

public class VoicePlayerFragment extends BaseFragment implements View.OnClickListener, AudioPlayer.AudioPlayerListener {
    /**
     * Seconds skipped by a tap on rewind or forward; while a button is held, the preview moves
     * SEEK_TIME_IN_SECONDS - 1 (4) seconds for each second held.
     */
    private static final int SEEK_TIME_IN_SECONDS = 5;

    private static final String LTAG = "VoicePlayerFragment";

    private SeekBar mVolumeBar;
    private ProgressBar mProgressBar;
    private TextView mTimeElapsedView;
    private TextView mTimeRemainingView;

    private View mHelpButton;
    private View mPlayButton;
    private View mRewindButton;
    private View mForwardButton;
    private View mView;

    /**
     * User mode read from shared preferences in onCreate; it picks the action bar title and the
     * analytics category.
     */
    private Integer mode;

    private AudioManager mAudioManager = null;

    private AudioPlayer mPlayer;

    /**
     * Set true only after mPlayer.play() succeeds and cleared by every pause path, so it decides
     * whether the play button plays or pauses.
     */
    private Boolean isPlaying = false;
    /**
     * True from a rewind/forward press until its release; it blocks a second press and makes late
     * timer ticks do nothing.
     */
    private Boolean seeking = false;
    /**
     * Captured on press, before playback is paused, so release knows whether to restart it.
     */
    private Boolean wasPlaying = false;
    /**
     * Snapshot of isPlaying taken in onPause, read back in onResume.
     */
    private Boolean resumePlaying = false;
    /**
     * Wall-clock milliseconds of the press, used both for the preview offset and to tell a tap
     * from a hold.
     */
    private long seekStartTime = 0;
    /**
     * Seek target in seconds, clamped to 0..duration by the timer ticks.
     */
    private long seekToTime = 0;

    /**
     * A new Timer is made on each press and cancelled on release.
     */
    private Timer mSeekTimer;

    /**
     * Any mode other than on-board or settings, including regular, gets the plain "Positive
     * Reminders" category.
     */
    private String getTrackingCategory() {
        if (mode == Consts.USER_MODE_ON_BOARD) {
            return "Setup - Positive Reminders";
        }
        else if (mode == Consts.USER_MODE_SETTINGS) {
            return "My Settings - Positive Reminders";
        }
        return "Positive Reminders";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user mode falls back to USER_MODE_REGULAR when none is stored.
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        mode = sharedPrefs.getInt(Consts.PREFS_KEY_USER_MODE, Consts.USER_MODE_REGULAR);
        // A mode matching none of the three leaves the title unset here.
        if (mode == Consts.USER_MODE_REGULAR) {
            setActionbarTitle(getString(R.string.voice_reminder));
        } else if (mode == Consts.USER_MODE_ON_BOARD) {
            setActionbarTitle(getString(R.string.setup));
        } else if (mode == Consts.USER_MODE_SETTINGS) {
            setActionbarTitle(getString(R.string.personal_settings));
        }

        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),"positive-reminders/voice-reminder");
    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {


        mView = inflater.inflate(R.layout.fragment_voice_player, container, false);

        mHelpButton = mView.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);

        mRewindButton = mView.findViewById(R.id.rewind_button);
        // This listener consumes the gesture, so a tap reaches onClick only through the explicit
        // call made on release.
        mRewindButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Presses before a player exists, or while a seek is already running, are
                    // ignored.
                    if (!seeking && mPlayer != null) {
                        seekStartTime = System.currentTimeMillis();
                        seekToTime = mPlayer.getPositionInSeconds();
                        wasPlaying = (mPlayer != null) && mPlayer.getIsPlaying();
                        // stopAudio also clears isPlaying and redraws the paused labels; an
                        // already paused player is left alone.
                        if (!mPlayer.getIsPaused()) {
                            stopAudio();
                        }
                        seeking = true;
                        mSeekTimer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the Timer's own thread, so the view updates
                                // are posted to the main thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A tick already queued when the button was released sees
                                        // seeking false and does nothing.
                                        if (seeking) {
                                            long timeSinceStart = (System.currentTimeMillis() - seekStartTime);
                                            if (mPlayer != null) {
                                                long currentTime = mPlayer.getPositionInSeconds();
                                                long duration = mPlayer.getDuration();
                                                // Integer arithmetic: starting at 60 s and held 2500
                                                // ms, 4 * 2500 / 1000 = 10, so the preview shows 50
                                                // s; results are then clamped to 0..duration.
                                                seekToTime = currentTime - (SEEK_TIME_IN_SECONDS - 1) * timeSinceStart / 1000;
                                                if (seekToTime > duration) {
                                                    seekToTime = duration;
                                                }
                                                if (seekToTime < 0) {
                                                    seekToTime = 0;
                                                }
                                                // The bar keeps the player's real progress while the
                                                // time labels show the previewed target.
                                                mProgressBar.setProgress(mPlayer.getProgress());
                                                mTimeElapsedView.setText(DateUtil.formatToMinutesFromSeconds((int) seekToTime));
                                                long timeRemaining = mPlayer.getDuration() - (int) seekToTime;
                                                mTimeRemainingView.setText(DateUtil.formatToMinutesFromSeconds(timeRemaining));
                                            }
                                        }
                                    }
                                });
                            }
                        };
                        // The first preview tick comes one second after the press and then once a
                        // second, so a press shorter than a second keeps seekToTime at the
                        // position where the press began.
                        mSeekTimer.scheduleAtFixedRate(task, 1000, 1000);
                    }
                }
                else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && seeking) {
                    // seeking is cleared before anything else so a late tick cannot overwrite the
                    // labels.
                    seeking = false;
                    mSeekTimer.cancel();
                    // Playback restarts before the seek, so a held seek on a paused player only
                    // moves the position.
                    if (wasPlaying) {
                        playAudio();
                    }
                    if (mPlayer != null) {
                        // The cast applies before the multiply, so seconds become milliseconds,
                        // e.g. 50 becomes 50000.
                        mPlayer.seekTo((int) seekToTime * 1000);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setProgress(mPlayer.getProgress());
                            }
                        });
                    }
                    // A tap that ends before the first preview tick skips SEEK_TIME_IN_SECONDS.
                    if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - seekStartTime < 1000) {
                        // onClick only skips when isPlaying, so a tap skips only if playback was
                        // running: at 30 s a tap seeks to 30000 ms, restarts, then seeks to 25000
                        // ms.
                        onClick(v);
                    }
                }
                else {
                    // Moves, and releases with no seek in progress, are reported as unhandled.
                    handled = false;
                }

                return handled;
            }
        });

        mPlayButton = mView.findViewById(R.id.play_button);
        mPlayButton.setOnClickListener(this);

        mForwardButton = mView.findViewById(R.id.forward_button);
        // Mirrors the rewind listener, with the preview moving toward the end instead of the
        // start.
        mForwardButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!seeking && mPlayer != null) {
                        seekStartTime = System.currentTimeMillis();
                        seekToTime = mPlayer.getPositionInSeconds();
                        wasPlaying = (mPlayer != null) && mPlayer.getIsPlaying();
                        if (!mPlayer.getIsPaused()) {
                            stopAudio();
                        }
                        seeking = true;
                        mSeekTimer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (seeking) {
                                            long timeSinceStart = (System.currentTimeMillis() - seekStartTime);
                                            if (mPlayer != null) {
                                                long currentTime = mPlayer.getPositionInSeconds();
                                                long duration = mPlayer.getDuration();
                                                // From 60 s held 2500 ms the preview shows 70 s,
                                                // capped at the duration.
                                                seekToTime = currentTime + (SEEK_TIME_IN_SECONDS - 1) * timeSinceStart / 1000;
                                                if (seekToTime > duration) {
                                                    seekToTime = duration;
                                                }
                                                if (seekToTime < 0) {
                                                    seekToTime = 0;
                                                }
                                                mProgressBar.setProgress(mPlayer.getProgress());
                                                mTimeElapsedView.setText(DateUtil.formatToMinutesFromSeconds((int) seekToTime));
                                                long timeRemaining = mPlayer.getDuration() - (int) seekToTime;
                                                mTimeRemainingView.setText(DateUtil.formatToMinutesFromSeconds(timeRemaining));
                                            }
                                        }
                                    }
                                });
                            }
                        };
                        mSeekTimer.scheduleAtFixedRate(task, 1000, 1000);
                    }
                }
                else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && seeking) {
                    seeking = false;
                    mSeekTimer.cancel();
                    if (wasPlaying) {
                        playAudio();
                    }
                    if (mPlayer != null) {
                        mPlayer.seekTo((int) seekToTime * 1000);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setProgress(mPlayer.getProgress());
                            }
                        });
                    }
                    // A tap that ends before the first preview tick skips SEEK_TIME_IN_SECONDS.
                    if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - seekStartTime < 1000) {
                        onClick(v);
                    }
                }
                else {
                    handled = false;
                }

                return handled;
            }
        });

        mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);

        mTimeElapsedView = (TextView) mView.findViewById(R.id.time_elapsed_view);

        mTimeRemainingView = (TextView) mView.findViewById(R.id.time_remaining_view);

        mVolumeBar = (SeekBar) mView.findViewById(R.id.volume_bar);

        // A failure here is only printed; if it comes before getInstance returns, mPlayer stays
        // null and the volume setup below is skipped.
        try {
            JSONObject selectedItem = PositiveReminderManager.getInstance().getSelectedItem();

            mPlayer = AudioPlayer.getInstance(getActivity(), this);
            // Stop comes before setFilename, so whatever the shared player was doing ends before
            // the selected recording is loaded.
            mPlayer.stop();
            String audioURI = selectedItem.getString("uri");
            mPlayer.setFilename(audioURI);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (mPlayer != null) {
            if (mPlayer.getIsPlaying()) {
                mPlayer.stop();
            }
            // Draws the play icon and the labels from the player's current position and duration.
            uiPaused();

            try {
                mAudioManager = mPlayer.getAudioManager();

                if (mAudioManager != null) {
                    // The bar's range is the music stream's volume index range, and it starts at
                    // the current index.
                    mVolumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    // The listener is attached after the initial setProgress, so loading the
                    // current volume does not write it back.
                    mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                            // Flags 0 changes the stream volume without showing the system volume
                            // panel.
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // An empty menu makes getItem throw, which is caught and printed.
            MenuItem deleteButton = menu.getItem(0);
            deleteButton.setTitle(getString(R.string.delete));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items inflated by another fragment do not stay beside this menu.
        menu.clear();
        inflater.inflate(R.menu.menu_next_done, menu);
    }

    @Override
    public boolean setOnActionbarNextClick() {

        // The next button deletes the reminder; the dialog is asynchronous, so this returns false
        // at once and deletion happens later in the positive callback.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delete_warning_title))
                .setMessage(getString(R.string.delete_warning_text, getString(R.string.reminder_type_voice)))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The fragment is popped only when deletion reports success; otherwise the
                        // dialog closes and the screen stays.
                        Boolean success = PositiveReminderManager.getInstance().deleteReminder(PositiveReminderManager.getInstance().getSelectedItem());
                        if (success) {
                            popFragment();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

        return false;
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by id; the touch listeners call this too for rewind and forward
        // taps.
        if (view.getId() == mHelpButton.getId()) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Positive Reminders", "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        } else if (view.getId() == mPlayButton.getId()) {
            if (!isPlaying) {
                FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Play Reminder", "Voice Reminder");

                playAudio();
            } else {
                FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Stop Reminder", "Voice Reminder");

                stopAudio();
            }
        }
        else if (view.getId() == mRewindButton.getId()) {
            if ((mPlayer != null) && isPlaying) {
                // seekTo takes milliseconds: at 42 s a rewind tap seeks to 37000.
                mPlayer.seekTo((int) TimeUnit.SECONDS.toMillis(mPlayer.getPositionInSeconds() - SEEK_TIME_IN_SECONDS));
            }
        }
        else if (view.getId() == mForwardButton.getId()) {
            if ((mPlayer != null) && isPlaying) {
                // At 42 s a forward tap seeks to 47000.
                mPlayer.seekTo((int) TimeUnit.SECONDS.toMillis(mPlayer.getPositionInSeconds() + SEEK_TIME_IN_SECONDS));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pauses playback and detaches the listener, so position callbacks stop touching
        // this fragment's views while it is paused. onResume plays on from the same place.
        resumePlaying = isPlaying;
        // isPlaying is true only after mPlayer.play() succeeded, so mPlayer is set here.
        if (isPlaying) {
            mPlayer.pause();
        }
        isPlaying = false;
        uiPaused();
        if (mPlayer != null) {
            mPlayer.setListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new view opens paused on a stopped player, so only a player still paused plays on.
        if (resumePlaying && mPlayer.getIsPaused()) {
            playAudio();
        }
    }

    /**
     * Play comes first; the listener, isPlaying and icon change only if it does not throw, so a
     * failure leaves the paused state as it was.
     */
    void playAudio() {
        try {
            mPlayer.play();
            mPlayer.setListener(this);
            isPlaying = true;
            ((ImageView) mPlayButton).setImageDrawable(getResources().getDrawable(R.drawable.audiocontrols_pause));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses pause, and uiPaused then reads the player's position for the labels.
     */
    void stopAudio() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
        isPlaying = false;
        uiPaused();
    }

    void uiPlaying() {
        ((ImageView) mPlayButton).setImageDrawable(getResources().getDrawable(R.drawable.audiocontrols_pause));
    }

    /**
     * Re-reads the shared player each time; if getInstance throws, the previous mPlayer is kept,
     * and only a null player shows zeroed labels.
     */
    void uiPaused() {
        try {
            mPlayer = AudioPlayer.getInstance();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        if (mPlayer != null) {
            long currentTime = mPlayer.getPositionInSeconds();
            mProgressBar.setProgress(mPlayer.getProgress());
            mTimeElapsedView.setText(DateUtil.formatToMinutesFromSeconds(currentTime));
            // With duration 95 and position 30, the labels show elapsed 30 s and remaining 65 s,
            // formatted by DateUtil.
            mTimeRemainingView.setText(DateUtil.formatToMinutesFromSeconds(mPlayer.getDuration() - currentTime));
        }
        else {
            mProgressBar.setProgress(0);
            mTimeElapsedView.setText("0:00");
            mTimeRemainingView.setText("0:00");
        }

        ((ImageView) mPlayButton).setImageDrawable(getResources().getDrawable(R.drawable.audiocontrols_play));
    }

    @Override
    public void onCompletion() {
        // Clearing isPlaying makes the next play-button press start playback again.
        isPlaying = false;
        uiPaused();
    }

    @Override
    public void onPlaybackPositionUpdated(final long position) {
        // Updates are skipped once the fragment has no activity, and otherwise posted to the main
        // thread; position is formatted as seconds.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setProgress(mPlayer.getProgress());
                    mTimeElapsedView.setText(DateUtil.formatToMinutesFromSeconds(position));
                    long timeRemaining = mPlayer.getDuration() - position;
                    mTimeRemainingView.setText(DateUtil.formatToMinutesFromSeconds(timeRemaining));
                }
            });
        }
    }
}
