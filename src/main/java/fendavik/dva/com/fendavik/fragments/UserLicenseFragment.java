/*
 * First setup screen, showing the licence agreement in a scroll view with a next button. On
 * creation it stores the on-boarding user mode, so later screens that read that mode, such as the
 * text reminder screen, use setup tracking categories. The button's bottom margin follows the
 * scroll position so it slides into place as the end of the agreement comes into view. Pressing it
 * stores that the licence was accepted and opens the welcome screen.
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
import android.widget.RelativeLayout;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.ui.ObservableScrollView;
import fendavik.dva.com.fendavik.ui.ScrollViewListener;

public class UserLicenseFragment extends BaseFragment implements View.OnClickListener, ScrollViewListener {
    private static final String TAG = "UserLicenseFragment";
    private ObservableScrollView mScrollView;
    private View mNextButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),"Setup/User Licence Agreement");
        // save the mode as on boarding
        SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        prefs.edit().putInt(Consts.PREFS_KEY_USER_MODE, Consts.USER_MODE_ON_BOARD).commit();
    }
    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_user_license, container, false );
        mNextButton = view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);
        mScrollView = (ObservableScrollView) view.findViewById(R.id.scroll_view);
        mScrollView.setScrollViewListener(this);
        // Sets the starting margin before any scroll event. If the content has not been measured
        // yet its height is 0, and the fallback branch in updateNextButtonPosition hides the
        // button.
        updateNextButtonPosition();
        setActionbarTitle("Setup");
        return view;
    }

    @Override
    public void onClick(View v) {
        if ( v.getId() == R.id.next_button ) {
            // remember the accepted license and move on to the welcome screen
            SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
            prefs.edit().putBoolean(Consts.PREFS_KEY_SETUP_ACCEPTED_LICENSE, true).commit();
            // The acceptance flag is committed before the welcome screen starts, so it is stored
            // even if setup is left afterwards.
            startFragment(new WelcomeFragment());
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        updateNextButtonPosition();
    }


    /**
     * Returns early if either view is not assigned yet. The margin is scroll position plus
     * viewport height minus content height, capped at 0: with 2000 content, 800 viewport and
     * scrollY 0 it is -1200, pushing the button below the screen; at scrollY 1200 it reaches 0 and
     * the button sits in place. Zero content height uses minus the footer button height instead.
     */
    private void updateNextButtonPosition() {
        if ( mScrollView == null || mNextButton == null) {
            return;
        }
        int offset = mScrollView.getScrollY() + mScrollView.getHeight() - mScrollView.getChildAt(0).getHeight();
        offset = Math.min(offset, 0);
        if ( mScrollView.getChildAt(0).getHeight() == 0 ) {
            offset = 0 - (int)getResources().getDimension(R.dimen.footer_button_height);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mNextButton.getLayoutParams();
        lp.bottomMargin = offset;
        mNextButton.setLayoutParams(lp);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // menu_none replaces whatever the menu held, so this screen shows no action bar items.
        inflater.inflate(R.menu.menu_none, menu);
    }

    @Override
    public boolean setOnActionbarNextClick() {
        // Does nothing and returns false; moving on is only possible through the next button.
        return false;
    }
}
