/*
 * Shows one text reminder in one of three edit modes read from shared preferences: add, view or
 * edit. setView reads the modes and, in view mode, fills the title and body from the reminder
 * manager's selected item and its stored file. uiUpdate then sets the action bar title, the body's
 * editability and the delete button for the current mode. The action bar's main action, handled in
 * setOnActionbarNextClick, saves a new reminder, moves from view to edit, or saves an edit and
 * returns to view; onPrepareOptionsMenu relabels that action after each invalidateOptionsMenu. The
 * delete button asks for confirmation before removing the selected item.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.model.PositiveReminderManager;

import org.json.JSONObject;

public class TextReminderFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private Integer mode;
    private Integer editMode;
    private View mHelpButton;
    private EditText mTextView;
    private TextView mTitleView;
    private View mDeleteButton;

    /**
     * Picks the analytics category from the user mode: on-board setup, settings, or any other mode
     * as the plain reminders category. mode is only assigned in setView, so this relies on that
     * having run first.
     */
    private String getTrackingCategory() {
        return mode == Consts.USER_MODE_ON_BOARD ? "Setup - Positive Reminders" :
                mode == Consts.USER_MODE_SETTINGS ? "My Settings - Positive Reminders" : "Positive Reminders";
    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate( R.layout.fragment_text_reminder, container, false );
        SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        // With no stored values the user mode falls back to regular and the edit mode to add, so a
        // fresh screen starts as a new, editable reminder.
        mode = prefs.getInt(Consts.PREFS_KEY_USER_MODE, Consts.USER_MODE_REGULAR);
        editMode = prefs.getInt(Consts.PREFS_KEY_EDIT_MODE, Consts.EDIT_MODE_ADD);
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "positive-reminders/text-reminder");

        mHelpButton =  mView.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);

        mTextView = (EditText) mView.findViewById(R.id.text_view);
        mTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        mTitleView = (TextView) mView.findViewById(R.id.title_view);
        mDeleteButton =  mView.findViewById(R.id.delete_button);
        mDeleteButton.setOnClickListener(this);

        // Only view mode loads existing content: the item's "title" becomes the heading, and its
        // "uri" names the file whose text fills the body. Any failure, such as a missing key or no
        // selected item, is printed and leaves the fields as inflated.
        if ( editMode == Consts.EDIT_MODE_VIEW ) {
            try {

                JSONObject item = PositiveReminderManager.getInstance().getSelectedItem();
                mTitleView.setText(item.getString("title"));
                mTextView.setText(PositiveReminderManager.getInstance().readStringFromFile(item.getString("uri")));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after every view is found, because uiUpdate touches the title, body and delete
        // button.
        uiUpdate();
        return mView;
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        // Relabels the first item of menu_next_done: Save in add and edit modes, Edit in view
        // mode. Exceptions are caught, for example if the menu has no first item.
        try {
            if (editMode == Consts.EDIT_MODE_ADD) {
                menu.getItem(0).setTitle(getString(R.string.save));
            } else if ( editMode == Consts.EDIT_MODE_VIEW ) {
                menu.getItem(0).setTitle(getString(R.string.edit));
            } else if ( editMode == Consts.EDIT_MODE_EDIT ) {
                menu.getItem(0).setTitle(getString(R.string.save));
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left in the menu before this fragment's own menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_next_done, menu);
    }

    /**
     * Each mode sets three things together: the action bar title, whether the body accepts input
     * (focusable, focusable in touch mode, clickable), and whether the title and delete button
     * show. Only view mode shows the title, and only edit mode shows delete.
     */
    void uiUpdate() {
            if ( editMode == Consts.EDIT_MODE_ADD ) {
                setActionbarTitle(getString(R.string.add_text_reminder));
                mTitleView.setVisibility(View.GONE);
                mTextView.setFocusable(true);
                mTextView.setFocusableInTouchMode(true);
                mTextView.setClickable(true);
                mDeleteButton.setVisibility(View.GONE);

            } else if ( editMode == Consts.EDIT_MODE_VIEW ) {
                setActionbarTitle(getString(R.string.view_text_reminder));
                mTitleView.setVisibility(View.VISIBLE);
                mTextView.setFocusable(false);
                mTextView.setFocusableInTouchMode(false);
                mTextView.setClickable(false);
                mDeleteButton.setVisibility(View.GONE);
            } else if ( editMode == Consts.EDIT_MODE_EDIT ) {
                setActionbarTitle(getString(R.string.edit_text_reminder));
                mTitleView.setVisibility(View.GONE);
                mTextView.setFocusable(true);
                mTextView.setFocusableInTouchMode(true);
                mTextView.setClickable(true);
                mDeleteButton.setVisibility(View.VISIBLE);
            }
                    }

    /**
     * Always returns false. The keyboard is hidden first so it closes whichever branch runs.
     */
    public boolean setOnActionbarNextClick() {
        hideSoftKeyboard(getView());
        if ( editMode == Consts.EDIT_MODE_ADD ) {
            // we are at add mode, this event means "done"
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),getTrackingCategory(), "Add Text Reminder", "Text Reminder");
            Calendar c = Calendar.getInstance();
            // The pattern gives the full month name and four-digit year in the default locale, so
            // every reminder added in the same month gets the same title.
            SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy");
            String title = df.format(c.getTime());

            // Empty text is not saved and the screen stays open. The fragment is popped only when
            // the manager reports a successful save.
            if ( mTextView.getText().length() != 0 ) {

                Boolean result = PositiveReminderManager.getInstance().saveTextReminder(title, mTextView.getText());
                if ( result ) {
                    popFragment();
                }
            }
        } else if ( editMode == Consts.EDIT_MODE_VIEW ) {
            // we are at view mode, this event means "edit"
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Edit Text Reminder", "Text Reminder");
            // The new mode is kept only in this field and not written back to preferences, so
            // recreating the view starts again from the stored mode.
            editMode = Consts.EDIT_MODE_EDIT;
            getActivity().invalidateOptionsMenu();
            uiUpdate();
        } else if ( editMode == Consts.EDIT_MODE_EDIT ) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), getTrackingCategory(), "Save Text Reminder", "Text Reminder");
            // The analytics event above is sent even when empty text means nothing is saved.
            if ( mTextView.getText().length() != 0 ) {
                // Mode, menu and fields switch back to view only if the update succeeds. Otherwise
                // the edit stays open with its Save action.
                Boolean result = PositiveReminderManager.getInstance().updateTextReminder(PositiveReminderManager.getInstance().getSelectedItem(), mTextView.getText());
                if (result) {
                    editMode = Consts.EDIT_MODE_VIEW;
                    getActivity().invalidateOptionsMenu();
                    uiUpdate();
                }
            }
        }
        return false;
    }

    /**
     * Uses the window token of the given view. Exceptions, such as a null view or no attached
     * activity, are caught and printed rather than stopping the action that called this.
     */
    public void hideSoftKeyboard(View v) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id against the two buttons registered in setView.
        if ( v.getId() == mHelpButton.getId() ) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),"Positive Reminders", "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        } else if ( v.getId() == mDeleteButton.getId() ) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.delete_warning_title))
                    .setMessage(getString(R.string.delete_warning_text, getString(R.string.reminder_type_text)))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The fragment is popped only if the manager reports that the selected
                            // item was deleted; on failure the dialog closes and the screen stays.
                            Boolean result = PositiveReminderManager.getInstance().deleteReminder(PositiveReminderManager.getInstance().getSelectedItem());
                            if ( result ) {
                                     popFragment();
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }


    /**
     * Adds nothing beyond the base class behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

}
