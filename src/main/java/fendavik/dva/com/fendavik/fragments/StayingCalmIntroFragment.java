/*
 * Shows the opening screen of the keep-calm flow and sends the user either to the help screen or
 * to the first grounding step. onCreate logs a screen view. setView fills the layout that
 * BaseFragment asks for. Both the help button and the action bar Next callback send an analytics
 * event before they navigate.
 */
package fendavik.dva.com.fendavik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;

public class StayingCalmIntroFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "StayingCalmIntroFragment";
    private View mHelpButton;
    private TextView mIntroTextView;

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),"keep-calm/intro");
    }

    /**
     * Inflates the intro layout without attaching it to the container, then routes help button
     * clicks to onClick and sets the fixed intro text and the action bar title.
     */
    @Override public View setView(final LayoutInflater inflater, final ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_staying_calm_intro, container, false);
        mHelpButton = rootView.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);
        mIntroTextView = (TextView) rootView.findViewById(R.id.intro_text_view);
        mIntroTextView.setText(R.string.staying_calm_intro_myself);
        setActionbarTitle(getString(R.string.home_menu_staying_calm));
        return rootView;
    }

    @Override public void onClick(final View v) {
        if (v == mHelpButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                    "Keep Calm \u2013 Intro",
                    "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        }
    }

    /**
     * Next always opens the step screen at SEE, the first constant of StayingCalmStep, and then
     * returns false.
     */
    @Override public boolean setOnActionbarNextClick() {
        FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                "Keep Calm \u2013 Intro",
                "Next", "Option Select");
        startFragment(StayingCalmStepFragment.getInstance(StayingCalmStepFragment.StayingCalmStep.SEE));
        return false;
    }

    @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first drops any items left from another fragment, so only the main menu's items
        // are shown here.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
    }
}
