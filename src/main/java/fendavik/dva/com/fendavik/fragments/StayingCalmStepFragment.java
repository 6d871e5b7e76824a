/*
 * Plays the grounding steps SEE, HEAR and TOUCH in a ViewPager, with a voice recording for each
 * step, a play/pause box, a seek bar, and a menu that chooses a male voice, a female voice or
 * mute. mStep tracks the page shown, and isMale (saved in shared preferences) picks the recording.
 * A page change or a voice change rebuilds the MediaPlayer through resetPlayer, which calls
 * destroyPlayer and then createPlayer. createPlayer starts a timer that copies the play position
 * to the seek bar once a second. Mute silences the device music stream; onPause lifts it and
 * onResume applies it again. Next past the last page opens the outro, and Back on the first page
 * pops this fragment.
 */
package fendavik.dva.com.fendavik.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.ui.CustomPagerAdapter;
import fendavik.dva.com.fendavik.ui.ProgressDividerView;

public class StayingCalmStepFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "StayingCalmStepFragment";
    private View mHelpButton;
    private CheckBox mChkFemale, mChkMale, mChkPlay,mChkMute;
    private Button mBtnMenuMuteVoice, mBtnMute;
    private ViewPager mViewPager;
    private LinearLayout mLayoutMenu;
    private MediaPlayer mPlayer;
    private StayingCalmStep mStep;
    /**
     * Static reference to the most recently built fragment; each getInstance call replaces it.
     */
    private static StayingCalmStepFragment mInstance;
    private AudioManager mAudioManager;
    private Timer mTimer;
    /**
     * Set only by picking mute and cleared by picking a voice. It decides the box state in
     * toggleMute and whether onResume mutes the stream again.
     */
    private boolean mMutePlayer;
    /**
     * Starts false, but setView replaces it with the saved preference, which defaults to true.
     */
    private boolean isMale = false;
    private SharedPreferences prefs;
    private ProgressDividerView progressDividerView;

    /**
     * Progress and max are in whole seconds, while the player works in milliseconds.
     */
    private SeekBar mSeekMusic;

    /**
     * Builds a new fragment each time and sets its starting step directly in a field, which
     * setView then uses to build the first player.
     */
    public static StayingCalmStepFragment getInstance(StayingCalmStep step) {
        mInstance = new StayingCalmStepFragment();
        mInstance.mStep = step;
        return mInstance;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen name is "keep-calm/see" whatever step was passed in; later steps log their
        // own names in nextStep and prevStep.
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),"keep-calm/see");
    }

    @Override public View setView(final LayoutInflater pInflater,
                                  final ViewGroup pContainer) {
        View rootView = pInflater.inflate(R.layout.fragment_staying_calm_step, pContainer, false);
        // When no voice has been saved yet, the default of true selects the male recordings.
        prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        isMale = prefs.getBoolean(Consts.PREFS_KEY_MALE_FEMALE,true);
        mHelpButton = rootView.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);
        mChkPlay = (CheckBox)rootView.findViewById(R.id.btn_play);
        mChkPlay.setOnCheckedChangeListener(this);
        progressDividerView = (ProgressDividerView)rootView.findViewById(R.id.progressDivider);

        mBtnMenuMuteVoice = (Button)rootView.findViewById(R.id.btn_default);
        mBtnMenuMuteVoice.setOnClickListener(this);

        mViewPager = (ViewPager)rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(new CustomPagerAdapter(getActivity()));
        // onPageScrolled fires many times while a swipe is in progress, and each call rebuilds the
        // player from zero in a paused state. The divider fill is 0.2 × (position + 2): 0.4 on
        // page 0, 0.6 on page 1 and 0.8 on page 2. Invalidating the menu lets onPrepareOptionsMenu
        // switch the label between Next and Done.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(final int position, final float positionOffset,
                                                 final int positionOffsetPixels) {
                mStep = ((CustomPagerAdapter)mViewPager.getAdapter()).getItemAtPosition(position);
                resetPlayer(false);
                progressDividerView.setFillWidth(0.2f*(position+2));
                getActivity().invalidateOptionsMenu();
            }

            @Override public void onPageSelected(final int position) {}

            @Override public void onPageScrollStateChanged(final int state) {}
        });
        mChkMale = (CheckBox)rootView.findViewById(R.id.btn_male);
        mChkFemale = (CheckBox)rootView.findViewById(R.id.btn_female);
        // The voice boxes are set before their listeners are attached, so restoring the saved
        // choice does not fire onCheckedChanged.
        if(isMale) {
            mChkMale.setChecked(true);
            mChkFemale.setChecked(false);
        }else {
            mChkMale.setChecked(false);
            mChkFemale.setChecked(true);
        }
        mChkMale.setOnCheckedChangeListener(this);
        mChkFemale.setOnCheckedChangeListener(this);

        mChkMute = (CheckBox)rootView.findViewById(R.id.btn_mute);
        mChkMute.setOnCheckedChangeListener(this);

        mLayoutMenu = (LinearLayout)rootView.findViewById(R.id.lnr_player_menu);

        mSeekMusic = (SeekBar)rootView.findViewById(R.id.seek_music);

        mSeekMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only user drags seek the player; the timer's own setProgress calls pass fromUser
                // as false. A drag to 12 seeks to 12000 ms.
                if(mPlayer != null && fromUser) {
                    mPlayer.seekTo(progress* 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

            }
        });
        setActionbarTitle(getString(R.string.home_menu_staying_calm));
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Builds the first player for the step passed to getInstance. Playback stays paused until
        // the play box is checked.
        resetPlayer(false);
        mLayoutMenu.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player and timer are released on every pause. playMusic later finds no player and
        // builds a new one. The music stream is unmuted while the screen is away.
        destroyPlayer();
        mutePlayer(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stream is muted again only if mute was the chosen option, because onPause always
        // unmutes it.
        if (mMutePlayer) {
            mutePlayer(true);
        }
    }


    @Override public void onClick(final View v) {
        if (v == mHelpButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                    "Keep Calm \u2013 " + mStep.name(),
                    "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        }

        // The voice button only reopens the voice and mute menu; picking an option inside that
        // menu hides it again.
        if (v == mBtnMenuMuteVoice){
            mLayoutMenu.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Moves forward while the current index is below the pager's child view count minus one;
     * otherwise it stops playback and opens the outro. The step name is lowercased with the
     * English locale, so HEAR is logged as "keep-calm/hear" whatever the device language is.
     */
    public void nextStep(){
        if (mViewPager.getCurrentItem() < mViewPager.getChildCount()-1){
            mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
            mStep = ((CustomPagerAdapter)mViewPager.getAdapter()).getItemAtPosition(mViewPager.getCurrentItem());
            String name = mStep.name().toLowerCase(Locale.ENGLISH);
            FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),
                    "keep-calm/" + name);
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                    "Keep Calm \u2013   " + mStep.name(), "Next", "Option Select");

            resetPlayer(false);
        } else {
            try {
                if(mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            startFragment(new StayingCalmOutroFragment());
        }
    }
    /**
     * Mirrors nextStep. On the first page it stops any playback and pops this fragment instead of
     * moving back.
     */
    public void prevStep(){
        if (mViewPager.getCurrentItem() > 0){
            mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
            mStep = ((CustomPagerAdapter)mViewPager.getAdapter()).getItemAtPosition(mViewPager.getCurrentItem());
            String name = mStep.name().toLowerCase(Locale.ENGLISH);
            FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),
                    "keep-calm/" + name);
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                    "Keep Calm \u2013   " + mStep.name(), "Back", "Option Select");

            resetPlayer(false);
        } else {
            try {
                if(mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            popFragment();
        }
    }
    /**
     * When resume is true, as after a voice change, the old position and play state carry over
     * into the new recording. When it is false, playback restarts from 0, paused. The seek bar's
     * max is the duration in whole seconds, so a 95400 ms recording gives 95. Any failure,
     * including a player that could not be built, is only logged.
     */
    private void resetPlayer(Boolean resume) {
        try {
            int startPosition = 0;
            Boolean wasPlaying = false;
            if (mPlayer != null) {
                if(resume) {
                    startPosition = mPlayer.getCurrentPosition();
                    wasPlaying = mPlayer.isPlaying();
                }
                destroyPlayer();
            }
            createPlayer();
            int musicDuration = mPlayer.getDuration();

            mSeekMusic.setMax(musicDuration/1000);

            mPlayer.seekTo(startPosition);
            mSeekMusic.setProgress(startPosition/1000);
            // destroyPlayer unchecked the play box, so it is checked again here. Because its
            // listener is attached, that check also runs the play case of onCheckedChanged, while
            // the player is already running.
            if(wasPlaying) {
                playMusic(true);
                mChkPlay.setChecked(true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Compares the ordinal with the last index; with three constants, this is true only for TOUCH
     * (ordinal 2).
     */
    private boolean displayingFinalStep() {
        return mStep.ordinal() == StayingCalmStep.values().length-1;
    }

    /**
     * Hides the voice menu before moving on, then refreshes the menu so the Next or Done label
     * matches the new page.
     */
    @Override public boolean setOnActionbarNextClick() {
        mLayoutMenu.setVisibility(View.GONE);
        nextStep();
        getActivity().invalidateOptionsMenu();
        return false;
    }

    @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_next_done, menu);
        // Sets the first item to Next for a fresh menu; if the inflated menu has no item, the
        // exception is only logged.
        try{
            menu.getItem(0).setTitle(getString(R.string.next));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both voice cases run whether the box was checked or unchecked: they clear mute, save the
     * voice, and let toggleMute leave exactly one box checked. The player is then rebuilt at the
     * same position before the stream is unmuted.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch(buttonView.getId()){
            case R.id.btn_male:
                mMutePlayer = false;
                FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                        "Keep Calm \u2013   " + mStep.name(), "Male Audio", "Option Select");

                isMale = true;
                toggleMute();
                prefs.edit().putBoolean(Consts.PREFS_KEY_MALE_FEMALE, true).commit();
                mBtnMenuMuteVoice.setBackgroundResource(R.drawable.audio_sound);
                resetPlayer(true);
                mutePlayer(false);
                mLayoutMenu.setVisibility(View.GONE);
                break;

            case R.id.btn_female:
                mMutePlayer = false;
                FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                        "Keep Calm \u2013   " + mStep.name(), "Female Audio", "Option Select");
                isMale = false;
                toggleMute();
                prefs.edit().putBoolean(Consts.PREFS_KEY_MALE_FEMALE, false).commit();
                mBtnMenuMuteVoice.setBackgroundResource(R.drawable.audio_sound);
                resetPlayer(true);
                mutePlayer(false);
                mLayoutMenu.setVisibility(View.GONE);
                break;
            case R.id.btn_mute:
                // The stream is muted only when mute is not already on. toggleMute then checks the
                // mute box even if the tap had unchecked it.
                if (!mMutePlayer) {
                    mMutePlayer = true;
                    mBtnMenuMuteVoice.setBackgroundResource(R.drawable.audio_mute);
                    mutePlayer(true);
                    // pausePlayer unchecks the play box, so its listener pauses a playing recording.
                    pausePlayer();
                }
                FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                        "Keep Calm \u2013   " + mStep.name(), "No Audio", "Option Select");
                mLayoutMenu.setVisibility(View.GONE);
                toggleMute();
                break;

            case R.id.btn_play:
                FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                        "Keep Calm \u2013   " + mStep.name(), isChecked ? "Play" : "Mute", "Option Select");

                // Reads the box's current state rather than isChecked; the two agree when the box
                // itself fired the event.
                playMusic(mChkPlay.isChecked());
                break;
        }
    }

    /**
     * The listeners are detached while the boxes are set, because each setChecked would otherwise
     * call onCheckedChanged again and rebuild the player.
     */
    public void toggleMute(){
        mChkFemale.setOnCheckedChangeListener(null);
        mChkMale.setOnCheckedChangeListener(null);
        mChkMute.setOnCheckedChangeListener(null);
        if (mMutePlayer){
            mChkFemale.setChecked(false);
            mChkMale.setChecked(false);
            mChkMute.setChecked(true);
        } else {
            if (isMale) {
                mChkFemale.setChecked(false);
                mChkMale.setChecked(true);
                mChkMute.setChecked(false);
            } else {
                mChkFemale.setChecked(true);
                mChkMale.setChecked(false);
                mChkMute.setChecked(false);
            }
        }
        mChkFemale.setOnCheckedChangeListener(this);
        mChkMale.setOnCheckedChangeListener(this);
        mChkMute.setOnCheckedChangeListener(this);
    }

    /**
     * When a recording ends, the play box is unchecked without its listener, so the box matches
     * the stopped player and no Mute event or pause is sent.
     */
    private final MediaPlayer.OnCompletionListener mOnCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mp) {
            if(mChkPlay.isChecked()){
                mChkPlay.setOnCheckedChangeListener(null);
                mChkPlay.setChecked(false);
                mChkPlay.setOnCheckedChangeListener(StayingCalmStepFragment.this);
            }
        }
    };

    /**
     * Builds the player for mStep and the current voice, with its completion listener and its
     * progress timer.
     */
    private void createPlayer() {
        mPlayer = MediaPlayer.create(getActivity(), mStep.getRawMusic(isMale));
        mPlayer.setOnCompletionListener(mOnCompletion);
        // Each call makes a new Timer and overwrites mTimer, so the previous one must already have
        // been cancelled by destroyPlayer.
        startTimer();
    }

    /**
     * Starts playback only when asked to play and the player is idle, and pauses only when asked
     * to stop and it is playing. A request that matches the current state just logs.
     */
    public void playMusic(boolean isChecked){
        // destroyPlayer leaves no player, so a new one is built here.
        if (mPlayer == null) {
            createPlayer();
        }

        if (isChecked && !mPlayer.isPlaying()){
            try {
                mPlayer.start();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        } else if (!isChecked && mPlayer.isPlaying()){
            mPlayer.pause();
        } else {
            Log.e("Error", "Sound has not yet started!");
        }
    }

    public void mutePlayer(boolean isMute){
        // This mutes the whole device music stream, not only this player, which is why onPause
        // unmutes it.
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
    }
    /**
     * Cancels the timer, zeroes the seek bar, releases the player and unchecks play without firing
     * its listener. mPlayer is then null. Any failure is only logged.
     */
    public void destroyPlayer(){
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if(mSeekMusic != null) {
                mSeekMusic.setProgress(0);
            }
            if(mPlayer != null) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
            if(mChkPlay != null) {
                mChkPlay.setOnCheckedChangeListener(null);
                mChkPlay.setChecked(false);
                mChkPlay.setOnCheckedChangeListener(this);
            }

        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * The box's listener stays attached, so unchecking here runs the play case and pauses a
     * playing recording.
     */
    public void pausePlayer() {
        if(mChkPlay != null) {
            mChkPlay.setChecked(false);
        }
    }

    /**
     * Runs on the Timer's background thread every 1000 ms after a 1000 ms delay. The player and
     * seek bar are only touched inside runOnUiThread. The task cancels itself once the fragment
     * has no activity, or when the player throws IllegalStateException.
     */
    public void startTimer(){
        mTimer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if ((mPlayer != null) && (mSeekMusic != null) && mPlayer.isPlaying()) {
                                    int playerPos = mPlayer.getCurrentPosition();
                                    int mCurrentPosition = playerPos / 1000;
                                    Log.e("Progress", "Progress : " + mCurrentPosition);
                                    mSeekMusic.setProgress(mCurrentPosition);
                                }
                            } catch (IllegalStateException ex) {
                                cancel();
                            }
                        }
                    });
                } else {
                    cancel();
                }
            }
        };
        mTimer.scheduleAtFixedRate(doAsynchronousTask, 1000, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whatever is left; after onPause this usually finds no player or timer.
        destroyPlayer();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        try{
            // Uses the adapter's page count: with three pages, index 2 shows Done and indexes 0
            // and 1 show Next.
            if (mViewPager != null && mViewPager.getCurrentItem() >= (mViewPager.getAdapter().getCount() - 1)) {
                menu.getItem(0).setTitle(getString(R.string.done));
            } else {
                menu.getItem(0).setTitle(getString(R.string.next));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step holds its title and info strings and a female and a male recording. The constant
     * order matters, because displayingFinalStep compares ordinals and getInstance starts the flow
     * at SEE.
     */
    public enum StayingCalmStep{
        SEE(R.string.staying_calm_see, R.string.staying_calm_see_info,R.raw.grounding_female_see, R.raw.grounding_male_see),
        HEAR(R.string.staying_calm_hear, R.string.staying_calm_hear_info,R.raw.grounding_female_hear, R.raw.grounding_male_hear),
        TOUCH(R.string.staying_calm_touch, R.string.staying_calm_touch_info,R.raw.grounding_female_touch, R.raw.grounding_male_touch);

        StayingCalmStep(int titleStringID, int infoStringID, int rawFemaleID, int rawMaleID) {
            mTitleStringID = titleStringID;
            mInfoStringID = infoStringID;
            mRawFemaleID = rawFemaleID;
            mRawMaleID = rawMaleID;
        }
        private int mTitleStringID, mInfoStringID, mRawFemaleID, mRawMaleID;

        public int getTitleStringID() {
            return mTitleStringID;
        }

        public int getInfoStringID() {
            return mInfoStringID;
        }

        public int getRawFemaleID() {
            return mRawFemaleID;
        }

        public int getRawMaleID() {
            return mRawMaleID;
        }

        /**
         * Chooses the male recording when isMale is true and the female recording otherwise.
         */
        public int getRawMusic(boolean isMale){
            return isMale ? mRawMaleID : mRawFemaleID;
        }
    }
}
