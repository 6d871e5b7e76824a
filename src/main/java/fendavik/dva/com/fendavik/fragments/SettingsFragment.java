/*
 * Shows the personal-settings menu and sends each tapped button to its screen after logging an
 * analytics event. The reminder and data-collection screens open with a bundle that marks them as
 * outside setup and opened from settings. ReminderNotificationFragment reads these flags to choose
 * its title, divider, menu label and Save behaviour.
 */
package fendavik.dva.com.fendavik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;

/**
 * A {@link SettingsFragment} fragment for Settings Menu Screen. Provides User with a list of the
 * various settings options (reminder notification and data collection) and calls the next screen
 * based on the user's selection.
 */

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "SettingsFragment";

    /**
     * Kept so onClick can match the tapped view by identity.
     */
    private View mNotificationButton;
    private View mDataCollectionButton;
    private View mHelpButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),
            "Settings Screen");
    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // menu items
        mNotificationButton = view.findViewById(R.id.notification_button);
        mNotificationButton.setOnClickListener(this);
        mDataCollectionButton = view.findViewById(R.id.data_collection_button);
        mDataCollectionButton.setOnClickListener(this);
        mHelpButton = view.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);

        setActionbarTitle(getString(R.string.personal_settings));

        return view;
    }

    @Override
    public void onClick(View v) {
        // The flags are built on every tap, but only the two child screens receive them. With
        // IS_SETUP false, ReminderNotificationFragment shows Save, empties its progress divider
        // and pops back on save instead of continuing to data collection.
        Bundle args = new Bundle();
        args.putBoolean(Consts.PREFS_KEY_IS_SETUP, false);
        args.putBoolean(Consts.PREFS_KEY_IS_FROM_SETTINGS, true);
        if (v == mHelpButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                " My Settings", "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        } else if (v == mNotificationButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                " My Settings", "Reminder Notification",
                "Option Select");
            ReminderNotificationFragment frag = new ReminderNotificationFragment();
            frag.setArguments(args);
            startFragment(frag);
        } else if (v == mDataCollectionButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                " My Settings", "Data Collection", "Option Select");
            DataCollectionFragment frag = new DataCollectionFragment();
            frag.setArguments(args);
            startFragment(frag);
        }
    }

    @Override
    public boolean setOnActionbarNextClick() {
        // Returns false without navigating.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces any existing items with menu_none.
        menu.clear();
        inflater.inflate(R.menu.menu_none, menu);
    }
}
