/*
 * Lets the user record one voice reminder into a fixed temporary WAV file on external storage,
 * play it back, delete it and save it as a positive reminder. Button clicks go through onClick to
 * handlers that flip the isRecording and isPreviewing flags, start or stop the AudioRecorder or
 * the lazily created AudioPlayer, and then call updateUI. updateUI works out button states and the
 * shown duration from those two flags and from whether the temp file exists. Recorder and player
 * callbacks for timeout, progress and completion feed back into the same flags and updateUI. The
 * saved user mode picks the action bar title and the tracking category, and onPause stops all
 * audio.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.model.PositiveReminderManager;
import fendavik.dva.com.fendavik.ui.StateImageButton;
import fendavik.dva.com.fendavik.util.AudioPlayer;
import fendavik.dva.com.fendavik.util.AudioRecorder;
import fendavik.dva.com.fendavik.util.DateUtil;
import fendavik.dva.com.fendavik.util.RecordingFileUtil;

/**
 * Registers itself as the click, recorder and player listener, so every button and audio callback
 * lands on this one instance.
 */
public class VoiceRecorderFragment extends BaseFragment implements View.OnClickListener, AudioRecorder.AudioRecorderListener, AudioPlayer.AudioPlayerListener {

    ImageButton recordBtn;
    StateImageButton previewBtn;
    StateImageButton deleteBtn;
    TextView durationTextView;
    TextView playTitleTextView;
    /**
     * Absolute path from getTempFileName, or null when storage could not be reached; the recorder,
     * player, delete and save paths all use it.
     */
    String filename;
    /**
     * A new recorder is made for each recording start and kept so that cleanup can stop it.
     */
    AudioRecorder recorder;
    /**
     * Acquired only after a recording has started successfully, and released in cleanup.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Created on first use by getMediaPlayer and bound to filename at that moment.
     */
    AudioPlayer player;
    /**
     * Together with isPreviewing this picks one of updateUI's three states: idle, recording or
     * previewing, with recording checked first.
     */
    boolean isRecording;
    boolean isPreviewing;

    private View mHelpButton;
    private Integer mode;

    /**
     * Maps the saved mode to a tracking label, e.g. the on-board mode gives "Setup - Positive
     * Reminders", and any mode other than on-board or settings gives "Positive Reminders".
     */
    private String getTrackingCategory(){
        String trackCategory = "Positive Reminders";
        if (mode == Consts.USER_MODE_ON_BOARD)
            trackCategory = "Setup - Positive Reminders";
        else if (mode == Consts.USER_MODE_SETTINGS)
            trackCategory = "My Settings - Positive Reminders";
        return trackCategory;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences prefs =  getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        // With no saved value the mode falls back to the regular mode.
        mode = prefs.getInt(Consts.PREFS_KEY_USER_MODE, Consts.USER_MODE_REGULAR);
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "positive-reminders/voice-reminder");
    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_voice_recorder, container, false);
        mHelpButton = view.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);
        // A mode outside these three leaves the action bar title as it was.
        if(mode == Consts.USER_MODE_REGULAR)
            setActionbarTitle(getString(R.string.add_voice_reminder));
        else if (mode ==  Consts.USER_MODE_ON_BOARD)
            setActionbarTitle(getString(R.string.setup));
        else if (mode ==  Consts.USER_MODE_SETTINGS)
            setActionbarTitle(getString(R.string.personal_settings));

        recordBtn = (StateImageButton) view.findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(this);

        previewBtn = (StateImageButton) view.findViewById(R.id.previewBtn);
        previewBtn.setOnClickListener(this);

        deleteBtn = (StateImageButton) view.findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(this);

        durationTextView = (TextView) view.findViewById(R.id.durationTextView);
        playTitleTextView = (TextView) view.findViewById(R.id.playTitleTextView);

        // If storage is unmounted or the folder can't be made, the exception is only printed and
        // filename stays null, which updateUI treats as having no recording.
        try {
            filename = getTempFileName(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any playback on the shared player is stopped, so nothing from another screen keeps
        // playing while this one records.
        AudioPlayer sharedPlayer =  AudioPlayer.getInstance(getActivity(), this);
        if(sharedPlayer !=null)
            sharedPlayer.stop();

        // A temp file left from an earlier visit is picked up here, so preview and delete start
        // enabled when it exists.
        updateUI();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and recording whenever the fragment leaves the foreground, and shows
        // them stopped.
        cleanup();
        isRecording = false;
        isPreviewing = false;
        updateUI();
    }

    /**
     * Stops whichever of player and recorder exist and leaves the flags alone, so callers must
     * reset them. The wake lock is checked only inside the recorder branch because it is only ever
     * acquired after a recorder has been made.
     */
    private void cleanup() {
        if(player != null)
            player.stop();

        if(recorder != null) {
            recorder.stop();
            if (wakeLock != null) {
                if (wakeLock.isHeld())
                    wakeLock.release();
            }
        }
    }

    /**
     * Builds <external storage>/Android/data/<package>/temp.wav, e.g. package a.b gives
     * .../Android/data/a.b/temp.wav. It throws IOException when storage is not mounted or is not a
     * directory, or when the folder can't be created. Every call returns the same path, so only
     * one pending recording exists at a time.
     */
    public static String getTempFileName(Context context) throws IOException {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))  {
            throw new IOException( "SD Card is not mounted.  It is " + state + "." );
        }

        // get path to external storage (SD card)
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard == null || !sdcard.isDirectory()) {
            throw new IOException("Could not access external storage");
        }

        File storageDir = new File(sdcard, "/Android/data/" + context.getPackageName());

        // create folder if it doesn't exist
        if (!storageDir.exists()) {
            // mkdir creates only the last folder, so this throws if the Android/data parent is
            // missing.
            if (!storageDir.mkdir()) {
                throw new IOException("Could not create storage directory");
            }
        }

        // create temp file
        File tempFile = new File(storageDir, "temp.wav");

        return tempFile.getAbsolutePath();
    }

    /**
     * Asks for confirmation only when starting a new recording over an existing file. Stopping, or
     * starting with no file, toggles at once, and Cancel leaves everything unchanged.
     */
    void recordBtnClicked() {
        if(isRecording == false && RecordingFileUtil.fileExists(filename)) {
            new AlertDialog.Builder(getActivity()).setTitle("Warning")
                    .setMessage("This will overwrite your existing recording. Are you you sure you want to continue?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // The flag is flipped when the user confirms, not when the dialog opens.
                        public void onClick(DialogInterface dialog, int which) {
                            // continue with recording
                            isRecording = !isRecording;
                            startStopRecording(isRecording);
                            updateUI();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else{
            // While recording this stops it; while idle with no file it starts one.
            isRecording = !isRecording;
            startStopRecording(isRecording);
            updateUI();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.help_button){
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        }
        else if (v.getId() == R.id.recordBtn) {
            recordBtnClicked();

        } else if (v.getId() == R.id.previewBtn) {
            previewBtnClicked();

        } else if (v.getId() == R.id.deleteBtn) {
            deleteBtnClicked();
        }
    }

    /**
     * The preview button is enabled by updateUI only when a file exists and nothing is recording,
     * so this toggle plays or stops that file.
     */
    void previewBtnClicked() {
        FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Play Reminder", "Voice Reminder");
        isPreviewing = !isPreviewing;
        startStopPreview(isPreviewing);
        updateUI();
    }

    void deleteBtnClicked() {
        // Returns before the tracking event, so the event is logged only when the confirmation
        // dialog is actually shown.
        if (isRecording || !RecordingFileUtil.fileExists(filename)) return;
        FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Delete Reminder", "Voice Reminder");

        // show delete confirmation
        new AlertDialog.Builder(getActivity()).setTitle("Warning")
                .setMessage("This will delete your existing recording. Are you sure you want to continue?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        if(filename != null)
                            if(!RecordingFileUtil.deleteIfExists(filename))
                                Toast.makeText(getActivity(), "Could not delete audio file", Toast.LENGTH_LONG).show();
                        updateUI();

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Stops recording and playback first so the file is closed before it is saved. The title is
     * the month name and four-digit year in the default locale.
     */
    void doneBtnClicked() {
        cleanup();

        FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Add Voice Reminder", "Voice Reminder");

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy");
        String title = df.format(c.getTime());

        // Only a true result deletes the temp file and closes the screen; on false the user stays
        // here with the recording kept.
        Boolean result = PositiveReminderManager.getInstance().saveVoiceReminder(title, filename);
        if (result) {
            // delete temp file
            RecordingFileUtil.deleteIfExists(filename);
            popFragment();
        }
    }

    // Callbacks

    @Override
    public void onTimeOut() {
        // Called when the recorder hits its time limit. Going through startStopRecording(false)
        // clears the flag, logs the stop, refreshes the menu and releases the wake lock.
        startStopRecording(false);
        updateUI();
    }

    @Override
    public void onRecordDurationUpdated(final long duration) {
        // The text is set inside a runnable on the UI thread, whatever thread delivers the
        // callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Zero or negative values show 00:00 instead of being formatted.
                if(duration > 0)
                    durationTextView.setText(DateUtil.formatToTimeFromSeconds(duration));
                else
                    durationTextView.setText("00:00");
            }
        });
    }

    @Override
    public void onPlaybackPositionUpdated(final long position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(position > 0)
                    durationTextView.setText(DateUtil.formatToTimeFromSeconds(position));
                else
                    durationTextView.setText("00:00");
            }
        });
    }

    @Override
    public void onCompletion() {
        // Playback reached its end, so the preview flag is cleared and updateUI restores the idle
        // buttons.
        isPreviewing = false;
        updateUI();
    }

    // Helpers

    private void startStopPreview(boolean preview) {
        // States the precondition that the file exists; Java assertions run only when enabled, so
        // this line normally checks nothing.
        assert RecordingFileUtil.fileExists(filename) == true;

        if (preview)
            getMediaPlayer().play();

        else
            getMediaPlayer().stop();
    }

    /**
     * Sets the flag itself as well, so the dialog, button and timeout paths all end with a
     * consistent state.
     */
    private void startStopRecording(boolean start) {
        isRecording = start;

        if (start) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Record Reminder", "Voice Reminder");
            durationTextView.setText("00:00");
            // The overwrite dialog in recordBtnClicked is what warns the user that this replaces
            // the existing file.
            recorder = new AudioRecorder(this, filename);
            try {
                recorder.startRecording();

                // The wake lock is taken only after startRecording returns, so a failed start
                // holds no lock.
                PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                // SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen on, dimmed, while
                // recording.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"Operation Life");
                wakeLock.acquire();
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing is recording, so the screen shows it stopped.
                isRecording = false;
            }
        } else {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Stop Reminder", "Voice Reminder");
            // Makes the menu be prepared again, so the Save item is enabled now that a file may
            // exist.
            getActivity().invalidateOptionsMenu();
            cleanup();
        }
    }

    /**
     * The filename is given only when the player is created; later calls reuse the same player and
     * its file.
     */
    private AudioPlayer getMediaPlayer() {
        if (player == null) {
            player = new AudioPlayer(getActivity(), this);
            player.setFilename(filename);
        }
        return player;
    }

    /**
     * Posts the refresh to the UI thread so callbacks from any thread can call it.
     */
    private void updateUI() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try {
                   long durationInSecs = 0;
                   boolean hasRecording = false;

                   // Get duration

                   if (!isRecording && filename != null && RecordingFileUtil.fileExists(filename)) {
                       AudioPlayer player = getMediaPlayer();
                       if (player != null) {
                           durationInSecs = getMediaPlayer().getDuration();
                           hasRecording = true;
                       }
                   }

                   // Update state

                   if (!isRecording && !isPreviewing) {
                       recordBtn.setEnabled(true);
                       recordBtn.setImageResource(R.drawable.record_button);
                       previewBtn.setImageResource(R.drawable.play_button);
                       playTitleTextView.setText(R.string.preview);
                       previewBtn.setEnabled(hasRecording);
                       deleteBtn.setEnabled(hasRecording);

                   } else if (isRecording) {
                       recordBtn.setImageResource(R.drawable.stop_button_large);
                       previewBtn.setEnabled(false);
                       deleteBtn.setEnabled(false);


                   } else if (isPreviewing) {
                       previewBtn.setImageResource(R.drawable.stop_button_small);
                       playTitleTextView.setText(R.string.stop);
                       recordBtn.setEnabled(false);
                       deleteBtn.setEnabled(false);
                   }
                   if(durationInSecs > 0) {
                       // Caps the shown duration at the recording limit.
                       if(durationInSecs > AudioRecorder.MAX_DURATION_IN_SECONDS)
                           durationInSecs = AudioRecorder.MAX_DURATION_IN_SECONDS;
                       durationTextView.setText(DateUtil.formatToTimeFromSeconds(durationInSecs));
                   }
                   else
                       durationTextView.setText("00:00");

                   // Makes the Save item's enabled state follow the file's existence.
                   getActivity().invalidateOptionsMenu();
               }
               catch(Exception exception){
                   exception.printStackTrace();
               }
            }
        });
    }

    @Override
    public boolean setOnActionbarNextClick() {
        doneBtnClicked();
        return false;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem menuItem = menu.getItem(0);
            menuItem.setTitle(getString(R.string.save));
            File tmpFile = new File(filename);
            if (tmpFile != null && tmpFile.exists())
                menuItem.setEnabled(true);
            else
                menuItem.setEnabled(false);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this screen's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_next_done, menu);
    }


    /**
     * Title-cases each word: the first non-whitespace character after whitespace, or at the very
     * start, goes to title case and the rest go to lower case, e.g. "hELLO wORLD" becomes "Hello
     * World". Null input returns null.
     */
    public String toTitleCase(String text) {
        if (text == null)
            return null;
        boolean space = true;
        StringBuilder builder = new StringBuilder(text);
        final int len = builder.length();
        for (int i = 0; i < len; ++i) {
            char c = builder.charAt(i);
            if (space) {
                if (!Character.isWhitespace(c)) {
                    builder.setCharAt(i, Character.toTitleCase(c));
                    space = false;
                }
            } else if (Character.isWhitespace(c)) {
                space = true;
            } else {
                builder.setCharAt(i, Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }
}
