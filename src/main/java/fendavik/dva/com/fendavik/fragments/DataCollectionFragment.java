/*
 * Shows the data-collection opt-in screen, whose switch is saved to PREFS_KEY_DATA_COLLECTION each
 * time it changes, with no separate save step. Two argument flags shape the screen:
 * mIsFromSettings picks the title and reported screen name, and mIsFromSetup picks the progress
 * divider, event category and navigation. The next button and the action bar item both end in
 * setOnActionbarNextClick, which finishes setup and returns home in the setup flow, and otherwise
 * goes back one screen.
 */
package fendavik.dva.com.fendavik.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.ui.ProgressDividerView;

public class DataCollectionFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "DataCollectionFragment";

    private View mNextButton;

    private Switch mSwitch;

    /**
     * Without arguments the screen acts as part of setup and not as part of settings.
     */
    private boolean mIsFromSetup = true;
    private boolean mIsFromSettings = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mIsFromSetup = getArguments().getBoolean(Consts.PREFS_KEY_IS_SETUP, true);
            mIsFromSettings = getArguments().getBoolean(Consts.PREFS_KEY_IS_FROM_SETTINGS, false);
        }

    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_data_collection, container, false);

        ProgressDividerView v = (ProgressDividerView) view.findViewById(R.id.progressDivider);
        // Outside setup, the progress divider is emptied.
        if (!mIsFromSetup)
            v.setFillWidth(0);

        mNextButton = view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);

        if (mIsFromSettings) {
            setActionbarTitle(getString(R.string.home_menu_my_settings));
            FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "My Settings/Data Collection");
        } else {
            setActionbarTitle(getString(R.string.setup));
            FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "Setup/Data Collection");
        }

        mSwitch = (Switch) view.findViewById(R.id.data_collection_switch);
        // The listener is attached before setChecked, so a stored true flips the switch from
        // unchecked and fires onCheckedChanged, which writes the same value back and sends an
        // event. A stored false causes no change and no callback.
        mSwitch.setOnCheckedChangeListener(this);

        SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        // Defaults to off when the key has never been written.
        mSwitch.setChecked(prefs.getBoolean(Consts.PREFS_KEY_DATA_COLLECTION, false));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mNextButton) {
            // Routes the on-screen button through the same path as the action bar item.
            setOnActionbarNextClick();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mSwitch) {
            SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
            // Each toggle commits at once, so leaving the screen by any route keeps the last
            // state.
            prefs.edit().putBoolean(Consts.PREFS_KEY_DATA_COLLECTION, isChecked).commit();
            // The boolean is appended directly to the action, giving "Data Trackingtrue" or "Data
            // Trackingfalse".
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), (mIsFromSetup ? "Setup - " : "My Settings - ") + "Data Collection", "Data Tracking" + isChecked, "Option Select");
        }
    }

    @Override
    public boolean setOnActionbarNextClick() {
        FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), (mIsFromSetup ? "Setup - " : "My Settings - ") + "Data Collection", "Save", "Option Select");
        // In setup, the step's completion flag is saved before the screen jumps back to the home
        // fragment.
        if (mIsFromSetup) {
            // notify the settings class that we have completed the data collection setup screen
            SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
            prefs.edit().putBoolean(Consts.PREFS_KEY_SETUP_DATA_COLLECTION, true).commit();

            popToHomeFragment();
        } else {
            popFragment();
        }
        return false;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        inflater.inflate(R.menu.menu_next_done, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // The first item is always labelled save, whichever flow opened the screen.
            menu.getItem(0).setTitle(getString(R.string.save));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
