/*
 * Shows the FAQ screen: it reads json/faq.json from assets, has Gson parse it into FAQItem
 * objects, and adds one InfoDropdownView per item to a container. Each answer is rendered from
 * HTML with TextViewHtmlTagHandler. The fragment listens to every dropdown, so opening one reports
 * its title through onDrawerOpened, while the help button and the done item lead to the help
 * screen or back.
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

import com.google.gson.Gson;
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

public class FAQFragment extends BaseFragment implements InfoDropdownView.InfoDropDownDrawerOpenedListener, View.OnClickListener {

	private static final String TAG = "FAQFragment";
	
	private LinearLayout	mItemsContainer;

    private View mHelpButton;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),"FAQs");
	}

	@Override
	public View setView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_faq, container, false);

		mItemsContainer = (LinearLayout) view.findViewById(R.id.items_container);
		
		mHelpButton = view.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);
		
		// createItems adds to mItemsContainer, so the container has to be found before this call.
		createItems();
		
		setActionbarTitle(getString(R.string.faq));
		return view;
	}
	
	private void createItems() {
		String itemsText = AssetUtil.loadTextFileAsset(getActivity(), "json/faq.json");
		// A TypeToken subclass carries the generic List<FAQItem> type, so Gson builds typed
		// FAQItem objects and not generic maps.
		Type listType = new TypeToken<List<FAQItem>>(){}.getType();
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		List<FAQItem> itemList = gson.fromJson(itemsText, listType);
		
		for (FAQItem item : itemList) {
			InfoDropdownView i = new InfoDropdownView(getActivity());
			// Passing the fragment as listener is what routes drawer openings to onDrawerOpened.
			i.setTitleText(item.getQuestionText(), this);

			i.setDropdownAttributedText(Html.fromHtml(item.getAnswerText(), null, new TextViewHtmlTagHandler()));
			// The view is added before its margins are set because LinearLayout.addView supplies
			// LinearLayout.LayoutParams, which the cast relies on; each item gets 10 pixels of top
			// margin.
			mItemsContainer.addView(i);
			((LinearLayout.LayoutParams)i.getLayoutParams()).setMargins(0, 10, 0, 0);
		}
	}

	
	@Override
	public boolean setOnActionbarNextClick() {
    	// Done only goes back; nothing on this screen needs saving.
    	popFragment();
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
            menu.getItem(0).setTitle(getString(R.string.done));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onDrawerOpened(String drawerTitle) {
		// The event action is the opened item's question title, so each question is reported
		// separately.
		FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "FAQs", drawerTitle, "Option Select");
	}

    @Override
    public void onClick(View v) {
        // The help button is matched by reference, since it is the only view registered with this
        // listener.
        if (v == mHelpButton) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), "FAQs", "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        }
    }
}
