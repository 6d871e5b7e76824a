/*
 * Shows the user's positive reminders (photo, music, text and voice) in a grid and lets the user
 * add, open or delete them. The reminder list comes from the PositiveReminderManager singleton as
 * a JSONArray. The adapter, the grid tap handler and the delete handler all index into that array
 * by position, and updateGrid re-reads it on each resume and after every add or delete. A user
 * mode, read from shared preferences in onCreate, sets the action-bar title, the analytics
 * category and the menu label, and decides whether Next moves forward or pops back. Photo and
 * music are added through an external picker whose result comes back to onActivityResult, while
 * text and voice open their own fragments.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.model.PositiveReminderManager;
import fendavik.dva.com.fendavik.ui.ExpandableHeightGridView;
import fendavik.dva.com.fendavik.ui.ProgressDividerView;
import fendavik.dva.com.fendavik.ui.ReminderCellAdapter;
import fendavik.dva.com.fendavik.util.PermissionsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositiveRemindersFragment extends BaseFragment implements
        View.OnClickListener, ReminderCellAdapter.DeleteClickListener {

    private static final String LTAG = "PositiveRemindersFragment";

    private View mView;
    private ExpandableHeightGridView gridView;
    private ReminderCellAdapter mAdapter;

    /**
     * Set in onCreate, which runs before setView. The title, tracking category, menu label and
     * Next handling all branch on it.
     */
    private Integer mode;

    private View mAddPhoto;
    private View mAddMusic;
    private View mAddText;
    private View mAddVoice;
    private TextView mTitleView;
    private TextView mAboveTextView;

    private View mHelpButton;

    /**
     * Request codes that onActivityResult uses to tell a returning photo pick from a music pick.
     */
    private static final int REQUEST_PHOTO_PICKER = 1;
    private static final int REQUEST_MUSIC_PICKER = 2;


    public PositiveRemindersFragment() {
    }

    public static PositiveRemindersFragment newInstance() {
        PositiveRemindersFragment fragment = new PositiveRemindersFragment();
        return fragment;
    }

    /**
     * Onboarding mode gives the setup category and settings mode gives the settings category. Any
     * other mode, regular included, falls through to the plain category.
     */
    private String getTrackingCategory() {
        return mode == Consts.USER_MODE_ON_BOARD ? "Setup - Positive Reminders" :
                mode == Consts.USER_MODE_SETTINGS ? "My Settings - Positive Reminders" : "Positive Reminders";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences file is written later in this class to hand an edit mode to
        // TextReminderFragment.
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "Operation_life_shared_Preferences",
                Context.MODE_PRIVATE);
        // A missing key counts as regular mode.
        mode = prefs.getInt(Consts.PREFS_KEY_USER_MODE, Consts.USER_MODE_REGULAR);

        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "positive-reminders");

    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_positive_reminders, container, false);

        mHelpButton = mView.findViewById(R.id.help_button);
        mHelpButton.setOnClickListener(this);

        // If the mode matches none of the three constants, the action-bar title is left unchanged.
        if (mode == Consts.USER_MODE_REGULAR) {
            this.setActionbarTitle(getString(R.string.positive_reminder));
        } else if (mode == Consts.USER_MODE_ON_BOARD) {
            this.setActionbarTitle(getString(R.string.setup));
        } else if (mode == Consts.USER_MODE_SETTINGS) {
            this.setActionbarTitle(getString(R.string.personal_settings));
        }

        // Outside onboarding the progress divider's fill width is set to zero. During onboarding
        // it keeps whatever the layout gives it.
        if (mode != Consts.USER_MODE_ON_BOARD) {
            ProgressDividerView progressDivider = (ProgressDividerView) mView.findViewById(R.id.progressDivider);
            progressDivider.setFillWidth(0);
        }

        mTitleView = (TextView) mView.findViewById(R.id.title_view);
        mAboveTextView = (TextView) mView.findViewById(R.id.above_text);

        mAddPhoto = mView.findViewById(R.id.addPhoto);
        mAddPhoto.setOnClickListener(this);

        mAddMusic = mView.findViewById(R.id.addMusic);
        mAddMusic.setOnClickListener(this);

        mAddText = mView.findViewById(R.id.addText);
        mAddText.setOnClickListener(this);

        mAddVoice = mView.findViewById(R.id.addVoice);
        mAddVoice.setOnClickListener(this);

        gridView = (ExpandableHeightGridView) mView.findViewById(R.id.grid_view);
        gridView.setExpanded(true);

        // The adapter starts with the manager's current array, and updateGrid later hands it a
        // fresh one through setItems.
        mAdapter = new ReminderCellAdapter(getActivity().getApplicationContext(), PositiveReminderManager.getInstance().getItems());

        JSONArray items = PositiveReminderManager.getInstance().getItems();

        // Storage permission is requested up front only when reminders already exist, so an empty
        // list never prompts here.
        if (items.length() > 0 && !PermissionsUtil.isReadStorageAllowed(getActivity())) {
            PermissionsUtil.requestStoragePermission(getActivity());
        }

        mAdapter.setDeleteClickListener(this);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Without read-storage permission a tap only asks for it and opens nothing, so the
                // user has to tap again after granting.
                if (PermissionsUtil.isReadStorageAllowed(getActivity())) {
                    // The array is fetched again at tap time, so the position is resolved against
                    // the manager's current list.
                    JSONArray items = PositiveReminderManager.getInstance().getItems();

                    try {
                        JSONObject item = items.getJSONObject(position);
                        // The tapped item is set on the manager before any viewer fragment is
                        // created or started.
                        PositiveReminderManager.getInstance().setSelectedItem(item);

                        Fragment fragment = null;
                        Integer type = item.getInt("type");

                        String trackingAction = null;

                        // An unknown type code leaves fragment null, so the tap does nothing.
                        if (type == PositiveReminderManager.REMINDER_TYPE_PHOTO) {
                            trackingAction = "Photo";
                            fragment = new PhotoViewerFragment();
                        } else if (type == PositiveReminderManager.REMINDER_TYPE_MUSIC) {
                            trackingAction = "Music";
                            fragment = new MusicPlayerFragment();
                        } else if (type == PositiveReminderManager.REMINDER_TYPE_TEXT) {
                            trackingAction = "Text";
                            fragment = new TextReminderFragment();

                            // The text viewer gets its mode through this preference. A tapped cell
                            // writes view mode, while the add-text button writes add mode under
                            // the same key. commit writes synchronously, so the value is stored
                            // before startFragment runs.
                            SharedPreferences prefs = getActivity().getSharedPreferences(
                                    "Operation_life_shared_Preferences",
                                    Context.MODE_PRIVATE);
                            prefs.edit().putInt(Consts.PREFS_KEY_EDIT_MODE,
                                    Consts.EDIT_MODE_VIEW).commit();

                        } else if (type == PositiveReminderManager.REMINDER_TYPE_VOICE) {
                            trackingAction = "Voice";
                            fragment = new VoicePlayerFragment();
                        }

                        if (fragment != null) {
                            FendaVikApplication.getInstance().sendGoogleAnEvent(
                                    getActivity(),
                                    getTrackingCategory(),
                                    trackingAction,
                                    "Access Reminder");

                            startFragment(fragment);
                        }
                    } catch (Exception e) {
                        // A bad position or a missing "type" key ends up here, so the tap only
                        // prints a stack trace and does nothing else.
                        e.printStackTrace();
                    }
                } else {
                    PermissionsUtil.requestStoragePermission(getActivity());
                }
            }
        });

        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        updateGrid();
    }

    /**
     * In onboarding, Next goes on to ReminderNotificationFragment. In any other mode it pops this
     * screen. The method returns false in both cases.
     */
    @Override
    public boolean setOnActionbarNextClick() {
        if (mode == Consts.USER_MODE_ON_BOARD) {
            Fragment fragment = new ReminderNotificationFragment();
            startFragment(fragment);
        } else {
            popFragment();
        }

        return false;
    }

    /**
     * Each add button checks a permission first. Photo, music and text need read-storage
     * permission, and voice needs record-audio permission. When the permission is missing, the
     * button only requests it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mHelpButton.getId()) {
            FendaVikApplication.getInstance().sendGoogleAnEvent(
                    getActivity(),
                    getTrackingCategory(),
                    "Need Help Now",
                    "Option Select");

            startHelpFragmentWithAnimation();
        } else if (v.getId() == mAddPhoto.getId()) {
            if (PermissionsUtil.isReadStorageAllowed(getActivity())) {
                FendaVikApplication.getInstance().sendGoogleAnEvent(
                        getActivity(),
                        getTrackingCategory(),
                        "Photo",
                        "Add Reminder");

                // Photos use ACTION_OPEN_DOCUMENT and music uses ACTION_PICK. Both results come
                // back through onActivityResult under their own request code.
                Intent i = new Intent(
                        Intent.ACTION_OPEN_DOCUMENT,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, REQUEST_PHOTO_PICKER);
            } else {
                PermissionsUtil.requestStoragePermission(getActivity());
            }
        } else if (v.getId() == mAddMusic.getId()) {
            if (PermissionsUtil.isReadStorageAllowed(getActivity())) {
                FendaVikApplication.getInstance().sendGoogleAnEvent(
                        getActivity(),
                        getTrackingCategory(),
                        "Music",
                        "Add Reminder");

                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, REQUEST_MUSIC_PICKER);
            } else {
                PermissionsUtil.requestStoragePermission(getActivity());
            }
        } else if (v.getId() == mAddText.getId()) {
            if (PermissionsUtil.isReadStorageAllowed(getActivity())) {
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        "Operation_life_shared_Preferences",
                        Context.MODE_PRIVATE);
                // Add mode is written here; a tapped text cell writes view mode under the same
                // key, so TextReminderFragment is opened in a different mode from each path.
                prefs.edit().putInt(Consts.PREFS_KEY_EDIT_MODE,
                        Consts.EDIT_MODE_ADD).commit();

                FendaVikApplication.getInstance().sendGoogleAnEvent(
                        getActivity(),
                        getTrackingCategory(),
                        "Text",
                        "Add Reminder");

                Fragment fragment = new TextReminderFragment();
                startFragment(fragment);
            } else {
                PermissionsUtil.requestStoragePermission(getActivity());
            }
        } else if (v.getId() == mAddVoice.getId()) {
            if (PermissionsUtil.isRecordAudioAllowed(getActivity())) {
                FendaVikApplication.getInstance().sendGoogleAnEvent(
                        getActivity(),
                        getTrackingCategory(),
                        "Voice",
                        "Add Reminder");
                Fragment fragment = new VoiceRecorderFragment();
                startFragment(fragment);
            } else {
                PermissionsUtil.requestRecordPermission(getActivity());
            }
        }
    }

    /**
     * Looks up the reminder at the grid position and maps its type code to a label for the
     * confirmation message. An unknown code gets the generic label.
     */
    @Override
    public void onDeleteClick(int position) {

        JSONArray items = PositiveReminderManager.getInstance().getItems();

        try {
            // final so the dialog's listener can delete this exact object after the user confirms.
            final JSONObject item = items.getJSONObject(position);

            String typeText;
            switch (item.getInt("type")) {
                case PositiveReminderManager.REMINDER_TYPE_PHOTO: typeText = getString(R.string.reminder_type_photo); break;
                case PositiveReminderManager.REMINDER_TYPE_MUSIC: typeText = getString(R.string.reminder_type_music); break;
                case PositiveReminderManager.REMINDER_TYPE_TEXT: typeText = getString(R.string.reminder_type_text); break;
                case PositiveReminderManager.REMINDER_TYPE_VOICE: typeText = getString(R.string.reminder_type_voice); break;
                default: typeText = getString(R.string.reminder_type_generic); break;
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.delete_warning_title))
                    .setMessage(getString(R.string.delete_warning_text, typeText))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The grid is refreshed only when the manager reports the delete
                            // succeeded. Cancel closes the dialog and changes nothing.
                            Boolean result = PositiveReminderManager.getInstance().deleteReminder(item);
                            if (result) {
                                updateGrid();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // New photo and music reminders are titled with the current month and year, as a full
        // month name followed by a four-digit year, using the default locale. The title is built
        // for every result, but only the two pick branches below use it.
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy");
        String title = df.format(c.getTime());

        try {
            // A cancelled pick, or any other request code, falls through without saving anything.
            if (requestCode == REQUEST_PHOTO_PICKER && resultCode == Activity.RESULT_OK) {
                FendaVikApplication.getInstance().sendGoogleAnEvent(
                        getActivity(),
                        getTrackingCategory(),
                        "Add Photo Reminder",
                        "Photo Reminder");

                Uri photoUri = data.getData();
                // The picked content URI is saved under the month-year title. The grid is
                // refreshed only if the manager reports the save succeeded.
                Boolean result = PositiveReminderManager.getInstance().saveReminder(title, photoUri, PositiveReminderManager.REMINDER_TYPE_PHOTO);
                if (result) {
                    updateGrid();
                }
            } else if (requestCode == REQUEST_MUSIC_PICKER &&  resultCode == Activity.RESULT_OK) {
                FendaVikApplication.getInstance().sendGoogleAnEvent(
                        getActivity(),
                        getTrackingCategory(),
                        "Add Music Reminder",
                        "Music Reminder");
                Uri musicUri = data.getData();
                Boolean result = PositiveReminderManager.getInstance().saveReminder(title, musicUri, PositiveReminderManager.REMINDER_TYPE_MUSIC);
                if (result) {
                    updateGrid();
                }
            }
        } catch (Exception e) {
            // Any exception thrown while saving either kind of pick is only printed, so the grid
            // stays as it was.
            e.printStackTrace();
        }

    }


    /**
     * Called from onResume, after a confirmed delete and after a successful pick. It gives the
     * adapter the manager's current array, then updates the views on the UI thread.
     */
    private void updateGrid() {
        final JSONArray items = PositiveReminderManager.getInstance().getItems();
        mAdapter.setItems(items);

        // runOnUiThread runs the block right away when the caller is already on the UI thread, and
        // otherwise posts it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                // Setting the adapter again after notifying it makes the grid rebuild its cells
                // from the new array.
                gridView.setAdapter(mAdapter);

                // With at least one reminder, the grid is shown with the "view" title and text.
                // With none, the grid is hidden and the "create" strings invite the user to add a
                // reminder.
                if (items.length() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    mTitleView.setText(getString(R.string.view_positive_reminders_title));
                    mAboveTextView.setText(getString(R.string.view_positive_reminders_text));
                } else {
                    gridView.setVisibility(View.GONE);
                    mTitleView.setText(getString(R.string.create_positive_reminders_title));
                    mAboveTextView.setText(getString(R.string.create_positive_reminders_text));
                }
            }
        });
    }

    /**
     * The label on the first menu item matches what setOnActionbarNextClick does: Next during
     * onboarding and Close in every other mode.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mode == Consts.USER_MODE_ON_BOARD) {
            menu.getItem(0).setTitle(getString(R.string.next));
        } else {
            menu.getItem(0).setTitle(getString(R.string.close));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so index 0 in onPrepareOptionsMenu
        // is the first item of menu_next_done.
        menu.clear();
        inflater.inflate(R.menu.menu_next_done, menu);
    }
}
