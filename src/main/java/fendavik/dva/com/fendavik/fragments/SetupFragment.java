package fendavik.dva.com.fendavik.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;

/**
 * A {@link SetupFragment} fragment for the Setup screen. Lets the user choose whether he/she
 * wants to proceed with the setup right now or complete it later. Calls the next screen
 * based on the user's selection.
 */

public class SetupFragment extends BaseFragment implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "SetupFragment";

	private View mSetupNowButton;
	private View mSetupLaterButton;
	private View mHelpButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On-board mode is stored at creation, as on the licence screen, so "set up now" runs the
		// whole setup flow.
		SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
		prefs.edit().putInt(Consts.PREFS_KEY_USER_MODE, Consts.USER_MODE_ON_BOARD).commit();
	}

	@Override
	public View setView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_setup, container, false);

		// buttons
		mSetupNowButton = view.findViewById(R.id.setup_now_button);
		mSetupNowButton.setOnClickListener(this);
		mSetupLaterButton = view.findViewById(R.id.setup_later_button);
		mSetupLaterButton.setOnClickListener(this);
		mHelpButton = view.findViewById(R.id.help_button);
		mHelpButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Setup now starts the flow at CreateSupportNetworkFragment. Setup later returns straight
		// to the home screen.
		if (v == mSetupNowButton) {
			startFragment(new CreateSupportNetworkFragment());
		} else if (v == mSetupLaterButton) {
			popToHomeFragment();
		} else if (v == mHelpButton) {
			startHelpFragmentWithAnimation();
		}
	}

	@Override
	public boolean setOnActionbarNextClick() {
		// The action button does the same as "Setup later".
		popToHomeFragment();
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so items from the previous fragment's menu do not stack.
		menu.clear();
		inflater.inflate(R.menu.menu_main, menu);
	}

}
