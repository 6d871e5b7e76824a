/*
 * Shows the closing screen of the keep-calm flow, with four buttons that each send an analytics
 * event under the "Next Steps" category and then navigate. Help and get-support open the help
 * screen, done returns home, and repeat restarts the flow from the intro. The action bar Next does
 * nothing here, and the options menu is replaced with an empty one.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.ui.BlueButtonView;

public class StayingCalmOutroFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "StayingCalmOutroFragment";
    private View mHelpButton, mDoneButton, mRepeatButton;
    private BlueButtonView mGetSupportButton;

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),"keep-calm/outro");
    }

    @Override public View setView(final LayoutInflater pInflater,
                                  final ViewGroup pContainer) {
        View rootView = pInflater.inflate(R.layout.fragment_staying_calm_outro, pContainer, false);
        mHelpButton = rootView.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);
        mDoneButton = rootView.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(this);
        mRepeatButton = rootView.findViewById(R.id.repeat_button);
        mRepeatButton.setOnClickListener(this);
        mGetSupportButton = (BlueButtonView) rootView.findViewById(R.id.getsupport_button);
        mGetSupportButton.setOnClickListener(this);
        // Hands the support button's text view and the phrases from the italics string array to
        // BaseFragment's SetItalicTexts, so those phrases are styled within the button label.
        SetItalicTexts(mGetSupportButton.getTextView(),getResources().getStringArray(R.array.keep_calm_option_get_support_italics));
        setActionbarTitle(getString(R.string.home_menu_staying_calm));

        return rootView;
    }

    /**
     * Buttons are matched by identity against the fields set in setView, so only those four views
     * are handled and any other view is ignored. Help and get-support send different event labels
     * but lead to the same help screen.
     */
    @Override public void onClick(final View v) {
        if (v == mHelpButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                    "Keep Calm \u2013 Next Steps",
                    "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        } else if (v == mDoneButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                    "Keep Calm \u2013 Next Steps",
                    "I'm OK", "Option Select");
            popToHomeFragment();

        } else if (v == mRepeatButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                    "Keep Calm \u2013 Next Steps",
                    "Repeat", "Option Select");
            popToKeepCalmStartFragment();

        } else if(v == mGetSupportButton) {
            // ga tracker
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
                    "Keep Calm \u2013 Next Steps",
                    "Get Support", "Option Select");
            startHelpFragmentWithAnimation();
        }
    }
    /**
     * Popping with a null name and the inclusive flag removes every back stack entry before a
     * fresh intro fragment starts, so repeating does not pile a second copy of the flow on top of
     * the first. Returns true unless one of the two calls throws; the exception is swallowed and
     * false is returned.
     */
    public boolean popToKeepCalmStartFragment(){
        boolean result = true;
        try {
            getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            startFragment(new StayingCalmIntroFragment());
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * The outro has no following screen, so Next only returns false without navigating.
     */
    @Override public boolean setOnActionbarNextClick() {
        return false;
    }

    @Override public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_none, menu);
    }
}
