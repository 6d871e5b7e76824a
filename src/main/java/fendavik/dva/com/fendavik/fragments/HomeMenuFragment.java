/*
 * Serves as the app's main menu, turning each button tap into a switch to another screen. setView
 * inflates the layout and registers this fragment as the click listener for eight buttons. onClick
 * then matches the tapped view against the stored fields, sends an analytics event and passes a
 * new fragment to startFragment. onResume and the settings branch write the user-mode value into
 * the same private preferences file, so coming back to the menu sets the mode to regular again
 * after settings changed it.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.util.AudioPlayer;
import fendavik.dva.com.fendavik.util.RecordingFileUtil;

/**
 * The button fields are assigned only in setView, so onClick can match a view only after setView
 * has run for the current layout.
 */
public class HomeMenuFragment extends BaseFragment implements View.OnClickListener {
    private static final String LTAG = "HomeMenuFragment";
    private View mStayingCalmButton;
    private View mPositiveRemindersButton;
    private View mSupportNetworkButton;
    private View mFAQButton;
    private View mStaySafeButton;
    private View mWarningSignsButton;
    private View mSettingsButton;
    private View mNeedHelpButton;

    @Override
    public void onResume() {
        super.onResume();
        Log.i(LTAG, "onResume");
        // Runs on every resume, so a return from any submenu counts as another menu screen view.
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "Menu Screen/menu");

        // The file name must match the one used in onClick and checkIfContentExistInReminders.
        SharedPreferences pref = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the regular mode is stored before any screen opened from
        // this menu reads it. It also undoes the settings mode set by the settings branch of
        // onClick.
        pref.edit().putInt(Consts.PREFS_KEY_USER_MODE,
                Consts.USER_MODE_REGULAR).commit();

        // Stops audio left playing by an earlier screen. The hasInstance check means no player is
        // created just to be stopped. Exceptions are printed and swallowed so that resuming still
        // finishes.
        try {
            if (AudioPlayer.hasInstance()) {
                AudioPlayer.getInstance().stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home_menu, container, false);
        mNeedHelpButton = view.findViewById(R.id.help_button);
        mNeedHelpButton.setOnClickListener(this);
        mStayingCalmButton = view.findViewById(R.id.staying_calm_button);
        mStayingCalmButton.setOnClickListener(this);
        mPositiveRemindersButton = view.findViewById(R.id.positive_reminders_button);
        mPositiveRemindersButton.setOnClickListener(this);
        mSupportNetworkButton = view.findViewById(R.id.support_network_button);
        mSupportNetworkButton.setOnClickListener(this);
        mFAQButton = view.findViewById(R.id.faq_button);
        mFAQButton.setOnClickListener(this);
        mStaySafeButton = view.findViewById(R.id.stay_safe_button);
        mStaySafeButton.setOnClickListener(this);
        mWarningSignsButton = view.findViewById(R.id.warning_signs_button);
        mWarningSignsButton.setOnClickListener(this);
        mSettingsButton = view.findViewById(R.id.settings_button);
        mSettingsButton.setOnClickListener(this);
        // An empty title leaves the action bar without text on the menu screen.
        setActionbarTitle("");

        return view;
    }

    @Override
    public void onClick(View view) {
        // Stays null when no branch builds a fragment, as for the help button, which starts its
        // own animated transition.
        Fragment fragment = null;
        SharedPreferences pref = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        // Views are compared by reference against the fields set in setView, so a view from
        // another inflation matches no branch.
        if (view == mNeedHelpButton) {
            this.startHelpFragmentWithAnimation();
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Menu", "Need Help Now", "Option Select");
        } else if (view == mStayingCalmButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Menu", "Stay calm", "Option Select");
            fragment = new StayingCalmIntroFragment();
        } else if (view == mPositiveRemindersButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Menu", "Positive Reminders", "Option Select");
            Bundle bundle = new Bundle();
            // The reminders screen gets the setup flag as false in its arguments, under the same
            // key it would read.
            bundle.putBoolean(Consts.PREFS_KEY_IS_SETUP, false);
            fragment = new PositiveRemindersFragment();
            fragment.setArguments(bundle);
        } else if (view == mSupportNetworkButton) {
            Bundle bundle = new Bundle();
            // Opens the support network screen in its MODE_VIEW mode rather than any other mode it
            // defines.
            bundle.putInt(Consts.PREFS_KEY_SUPPORT_MODE, CreateSupportNetworkFragment.MODE_VIEW);
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Menu", "Personal Support Network", "Option Select");
            fragment = new CreateSupportNetworkFragment();
            fragment.setArguments(bundle);
        } else if (view == mStaySafeButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Menu", "Stay Safe", "Option Select");
            fragment = new StaySafeFragment();
        } else if (view == mWarningSignsButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Menu", "Take Action", "Option Select");
            fragment = new WarningSignsFragment();
        } else if (view == mSettingsButton) {
            // The settings mode is committed before the settings fragment starts. onResume puts
            // the regular mode back when the menu is shown again.
            pref.edit().putInt(Consts.PREFS_KEY_USER_MODE,
                    Consts.USER_MODE_SETTINGS).commit();
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Menu", "My Settings", "Option Select");
            fragment = new SettingsFragment();
        } else if (view == mFAQButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Menu", "FAQs", "Option Select");
            fragment = new FAQFragment();
        }


        // Skipped for the help button and for any unmatched view, which leave fragment null.
        if (fragment != null) {
            this.startFragment(fragment);
        }
    }

    /**
     * Returns true when any of four reminder notes has text. Each key is PREFS_KEY_REMINDER_NOTES
     * followed by a RecordingType name. For example, if only the SMILE note holds "x", the first
     * three checks fail and the fourth makes the result true. Missing keys default to "" and count
     * as empty, as null does for TextUtils.isEmpty.
     */
    public boolean checkIfContentExistInReminders() {
        SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);

        String customTitle01 = prefs.getString(
                Consts.PREFS_KEY_REMINDER_NOTES + RecordingFileUtil.RecordingType.ENJOYED.name(),
                "");

        String customTitle02 = prefs.getString(
                Consts.PREFS_KEY_REMINDER_NOTES + RecordingFileUtil.RecordingType.LOOK_FORWARD.name(),
                "");

        String customTitle03 = prefs.getString(
                Consts.PREFS_KEY_REMINDER_NOTES + RecordingFileUtil.RecordingType.BEING_WITH.name(),
                "");

        String customTitle04 = prefs.getString(
                Consts.PREFS_KEY_REMINDER_NOTES + RecordingFileUtil.RecordingType.SMILE.name(),
                "");

        return (!TextUtils.isEmpty(customTitle01)
                || !TextUtils.isEmpty(customTitle02)
                || !TextUtils.isEmpty(customTitle03)
                || !TextUtils.isEmpty(customTitle04));
    }

    @Override
    public boolean setOnActionbarNextClick() {
        // The menu has no next action, so it reports false.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only the empty menu resource
        // stays.
        menu.clear();
        inflater.inflate(R.menu.menu_none, menu);
    }
}
