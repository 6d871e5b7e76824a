/*
 * Shows the warning signs text in one info panel that is always open and can't be collapsed, plus
 * a help button and a Close action that pops the fragment. Opening the screen, tapping help and
 * opening the panel each send a tracking event under the "Warning Signs" category.
 */
package fendavik.dva.com.fendavik.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.ui.InfoDropdownView;
import fendavik.dva.com.fendavik.ui.TextViewHtmlTagHandler;

public class WarningSignsFragment extends BaseFragment implements View.OnClickListener, InfoDropdownView.InfoDropDownDrawerOpenedListener {
    private static final String TAG = "WarningSignsFragment";
    private LinearLayout mItemsContainer;
    private View mHelpButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "Warning Signs");
    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {
        // Uses the fragment_stay_safe layout; its items_container holds the panel.
        View view = inflater.inflate(R.layout.fragment_stay_safe, container, false);

        mItemsContainer = (LinearLayout) view.findViewById(R.id.items_container);
        createItems();

        mHelpButton = view.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);

        setActionbarTitle(getString(R.string.home_menu_warning_signs));

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mHelpButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Warning Signs", "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        }
    }


    /**
     * The action bar item works as Close and simply pops this fragment.
     */
    @Override
    public boolean setOnActionbarNextClick() {
        popFragment();
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_next_done, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem menuItem = menu.getItem(0);
            // The first menu item is relabelled Close; a missing item is caught and printed.
            menuItem.setTitle(getString(R.string.close));
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Removes existing children first, so running setView again does not duplicate the panel. The
     * panel text is parsed as HTML with a custom tag handler. It is set open and its expand button
     * is hidden, so it stays expanded.
     */
    private void createItems() {
        mItemsContainer.removeAllViews();
        InfoDropdownView warningSigns = new InfoDropdownView(getActivity());

        // Fill in the data
        warningSigns.setTitleText(getString(R.string.warning_signs_emergency_warning_signs), this);
        warningSigns.setDropdownAttributedText(Html.fromHtml(getString(R.string.warning_signs_text), null, new TextViewHtmlTagHandler()));

        warningSigns.setIsOpen(true);
        warningSigns.hideExpandCollapseButton();

        mItemsContainer.addView(warningSigns);

        // Layout params are read only after addView, since the container supplies its LinearLayout
        // params then; the top margin of 10 is in pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) warningSigns.getLayoutParams();
        layoutParams.setMargins(0, 10, 0, 0);
    }

    @Override
    public void onDrawerOpened(String drawerTitle) {
        FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Warning Signs", drawerTitle, "Option Select");
    }
}
