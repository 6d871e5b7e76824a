/*
 * First setup screen: shows the welcome text with some phrases passed for italic styling, and a
 * help button. Next records in shared preferences that the welcome step was seen and moves on to
 * CreateSupportNetworkFragment. Screen views and button taps are sent as tracking events under
 * "Setup - Welcome".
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
import android.widget.TextView;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;

public class WelcomeFragment extends BaseFragment {

    private static final String TAG = "WelcomeFragment";

    View mNeedHelpNow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "Homepage Screen/homepage");
    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        mNeedHelpNow = view.findViewById(R.id.help_button);
        mNeedHelpNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Setup - Welcome", "Need Help Now", "Option Select");
                startHelpFragmentWithAnimation();
            }
        });

        TextView needHelpSubTitle = (TextView) view.findViewById((R.id.welcome_detail));

        // The phrases listed in welcome_text_italics are passed with the subtitle view to
        // SetItalicTexts.
        SetItalicTexts(needHelpSubTitle, getResources().getStringArray(R.array.welcome_text_italics));

        return view;
    }

    @Override
    public boolean setOnActionbarNextClick() {
        FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Setup - Welcome", "Next", "Option Select");

        SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        // commit writes the flag at once, before the next screen starts.
        prefs.edit().putBoolean(Consts.PREFS_KEY_SETUP_WELCOME, true).commit();

        // Goes on to the support network setup step.
        startFragment(new CreateSupportNetworkFragment());
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces any earlier items with the main menu.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
    }
}
