/*
 * Base for the app's screens: it wraps each subclass's content view in a shared frame and replaces
 * the action bar's title area with a centred custom TextView. onCreate sets up the action bar,
 * onCreateView inserts the subclass view from setView, and onViewCreated then shows or hides the
 * bar according to hideActionbar. Navigation helpers swap fragments in MainActivity's container,
 * tagging them and naming back-stack entries with the class's simple name so the activity can find
 * the visible fragment by entry name. The host must be MainActivity, since onCreate casts to it.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import fendavik.dva.com.fendavik.MainActivity;
import fendavik.dva.com.fendavik.R;

public abstract class BaseFragment extends Fragment {

	private FrameLayout mContainer;
	private MainActivity mActivity = null;

	private ActionBar mActionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base, container, false);
		mContainer = (FrameLayout) view.findViewById(R.id.base_container);
		// setView gets the inner frame as its parent, so the subclass view sits inside the shared
		// base layout.
		mContainer.addView(setView(inflater, mContainer));

		return view;
	}

	/**
	 * Derived classes implement this method.
	 */
	public abstract View setView(LayoutInflater inflater, ViewGroup container);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Throws ClassCastException if the fragment is hosted by any activity other than
		// MainActivity.
		mActivity = (MainActivity) getActivity();
		mActionBar = mActivity.getActionBar();

		if (mActionBar != null) {
			// Hide default title and home

			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);

			LayoutInflater mInflater = LayoutInflater.from(mActivity);

			// Inflating a textview to the actionbar
			View mCustomView = mInflater.inflate(R.layout.actionbar_view, null);
			// Setting and applying the layout params
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.MATCH_PARENT,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// The layout's root is cast straight to TextView, so actionbar_view must be a single
			// TextView; setActionbarTitle relies on this.
			TextView txtView = (TextView) mCustomView;
			mActionBar.setCustomView(txtView, layout);

			// Show the custom layout
			mActionBar.setDisplayShowCustomEnabled(true);

		}
	}

	/**
	 * Derived classes can return true if actionbar is to be hidden otherwise
	 * return false
	 */
	public boolean hideActionbar() {
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mActionBar != null) {
			// Checked after the view exists so each subclass's choice applies every time its view
			// is created.
			if (hideActionbar())
				mActionBar.hide();
			else
				mActionBar.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Delegates to MainActivity.onBackPressed, so the step-back handling applies here too;
			// flag stays false for this case.
			getActivity().onBackPressed();
			break;
		case R.id.action_next:
			// The subclass's return value becomes the menu result.
			flag = setOnActionbarNextClick();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Derived classes can implement this method and return true if this is
	 * implemented by them o/w return false.
	 */
	public abstract boolean setOnActionbarNextClick();

	public void setActionbarTitle(String title) {
		// Requires an action bar; mActionBar is null when the activity has none, and this call
		// would then throw.
		TextView txtView = (TextView) mActionBar.getCustomView();
		txtView.setText(TextUtils.isEmpty(title) ? "" : title);
        // title must be non-null here; "FAQS" keeps its own letter case while any other title is
        // shown in all capitals.
        if(title.equalsIgnoreCase("FAQS")){
            txtView.setAllCaps(false);
        } else {
            txtView.setAllCaps(true);
        }
		// An empty title hides the custom view rather than showing a blank bar.
		mActionBar.getCustomView().setVisibility(
				TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Will be used to start fragment from fragment
	 */
	public void startFragment(Fragment newFragment) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction
				.addToBackStack(newFragment.getClass().getSimpleName());
		// The tag equals the back-stack entry name, which is what MainActivity.onBackPressed uses
		// with findFragmentByTag.
		transaction.replace(R.id.fragmentContainer, newFragment,
				newFragment.getClass().getSimpleName());
		transaction.commit();
	}

    /**
     * Will be used to start fragment from fragment without adding it to the back stack
     */
    public void startFragmentNoBackstack(Fragment newFragment) {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        // With no back-stack entry, Back skips the fragment being replaced.
        transaction.replace(R.id.fragmentContainer, newFragment,
                newFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Will start "Need Help" fragment with pretty animation
     */
    public void startHelpFragmentWithAnimation() {
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.addToBackStack(NeedHelpFragment.class.getSimpleName());

        // Set before replace so the transition uses them; the same slide animators serve both
        // entering and popping.
        transaction.setCustomAnimations(R.animator.slide_in, R.animator.slide_out, R.animator.slide_in, R.animator.slide_out);
        transaction.replace(R.id.fragmentContainer, new NeedHelpFragment(), NeedHelpFragment.class.getSimpleName());
        transaction.commit();
    }

	public void popFragment() {
		getFragmentManager().popBackStackImmediate();
	}

	/**
	 * Pops every entry and pushes a fresh HomeMenuFragment, leaving it as the only entry so the
	 * next Back falls to the activity's default handling.
	 */
	public boolean popToHomeFragment() {
        boolean success = true;
        try{
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            startFragment(new HomeMenuFragment());
        } catch (Exception e) {
            // Any failure in the pop or the new transaction is reported as false rather than
            // thrown.
            success = false;
        }
		return success;
	}

	public void SetItalicTexts(TextView textView, String[] italicSubtexts) {
		try {
			// Rebuilt from plain text, so any spans already on the view are lost.
			String myText = textView.getText().toString();

			SpannableString stringSpan = new SpannableString(myText);
			for(int i = 0; i < italicSubtexts.length; i++) {

				// Only the first occurrence of each subtext is italicised. Example: in "Stay calm
				// now", "calm" gives start 5 and end 9.
				int startIndexOfAction = myText.indexOf(italicSubtexts[i]);
				int endIndexOfAction = startIndexOfAction + italicSubtexts[i].length();

				// A missing subtext gives start -1 and is skipped; an empty subtext gives start 0
				// and end 0 and is skipped by the end check.
				if(startIndexOfAction >= 0 && endIndexOfAction > 0) {
					stringSpan.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC),
							startIndexOfAction, endIndexOfAction,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}

			}
			textView.setText(stringSpan);
		} catch (Exception e) {
			// A null array or null entry lands here, and the text is left unchanged.
			e.printStackTrace();
		}
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
}
