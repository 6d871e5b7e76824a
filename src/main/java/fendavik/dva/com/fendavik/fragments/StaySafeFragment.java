/*
 * Builds the Stay Safe screen from a bundled JSON asset, turning each question-and-answer entry
 * into an expanded dropdown whose answer is HTML rendered with a custom tag handler. Opening a
 * drawer reports its title to analytics through onDrawerOpened. The action-bar item, relabelled
 * Close, pops the fragment.
 */
package fendavik.dva.com.fendavik.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.FAQItem;
import fendavik.dva.com.fendavik.ui.InfoDropdownView;
import fendavik.dva.com.fendavik.ui.TextViewHtmlTagHandler;
import fendavik.dva.com.fendavik.util.AssetUtil;

/**
 * A {@link StaySafeFragment} fragment for "Stay Safe" Screen. Displays a set of questions in a
 * form of dropdowns, loaded from a JSON asset, each showing the answer to its question.
 */

public class StaySafeFragment extends BaseFragment implements View.OnClickListener,
		InfoDropdownView.InfoDropDownDrawerOpenedListener {

	@SuppressWarnings("unused")
	private static final String TAG = "StaySafeFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),
				"Menu/Stay Safe");
	}

	/**
	 * Filled by createItems with one dropdown per JSON entry, in file order.
	 */
	private LinearLayout mItemsContainer;

	private View mHelpButton;

	@Override
	public View setView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_stay_safe, container, false);

		// The container must be found before createItems adds dropdowns to it.
		mItemsContainer = (LinearLayout) view.findViewById(R.id.items_container);
		// inflate items
		createItems();

		mHelpButton = view.findViewById(R.id.help_button);
		mHelpButton.setOnClickListener(this);

		setActionbarTitle(getString(R.string.home_menu_stay_safe));

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mHelpButton) {
			FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Stay Safe",
					"Need Help Now", "Option Select");
			startHelpFragmentWithAnimation();
		}
	}

	@Override
	public boolean setOnActionbarNextClick() {
		// The single menu item acts as Close, so it just leaves this screen.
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
			// Item 0 of menu_next_done is relabelled Close; if it is missing, the exception is
			// printed and ignored.
			menu.getItem(0).setTitle(getString(R.string.close));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createItems() {

		// Reads the asset as text and has Gson map a JSON array into FAQItem objects; the
		// anonymous TypeToken subclass keeps the List element type that erasure would otherwise
		// drop.
		String staySafeJsonString = AssetUtil.loadTextFileAsset(getActivity(),
				"json/staysafe.json");
		Type staySafeItemListType = new TypeToken<List<FAQItem>>() {
		}.getType();
		List<FAQItem> staySafeItemList = new GsonBuilder().create().fromJson(staySafeJsonString,
				staySafeItemListType);
		for (FAQItem staySafeItem : staySafeItemList) {
			InfoDropdownView drop = new InfoDropdownView(getActivity());
			drop.setTitleText(staySafeItem.getQuestionText(), this);
			// Every dropdown starts open, so all answers show on entry.
			drop.setIsOpen(true);
			// Answers are parsed as HTML, and tags that Html does not handle itself go to
			// TextViewHtmlTagHandler.
			drop.setDropdownAttributedText(Html.fromHtml(staySafeItem.getAnswerText(), null,
					new TextViewHtmlTagHandler()));
			// The view is added before its margins are set, because addView supplies the
			// LinearLayout params that the next line casts and changes to a 10-pixel top margin.
			mItemsContainer.addView(drop);
			((LinearLayout.LayoutParams) drop.getLayoutParams()).setMargins(0, 10, 0, 0);
		}
	}

	@Override
	public void onDrawerOpened(String drawerTitle) {
		FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "Stay Safe",
				drawerTitle, "Option Select");
	}

}
