/*
 * Shows and maintains the user's list of support contacts, which is kept as a JSON array string
 * under PREFS_KEY_CONTACTS in the "Operation_life_shared_Preferences" file. When the view is
 * built, each stored entry is checked against the device's phone contacts, and the stored list is
 * rewritten if any name or number changed. Contacts are added through the system phone picker and
 * onActivityResult, and removed from a long-click dialog; each change goes through updateList,
 * which saves the adapter's list again. The mode field is read in onCreate before setView runs,
 * and it chooses the titles, intro text, menu label and where the next action goes.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.model.Contact;
import fendavik.dva.com.fendavik.ui.ProgressDividerView;
import fendavik.dva.com.fendavik.util.PermissionsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateSupportNetworkFragment extends BaseListFragment implements View.OnClickListener {

    public static final String DEBUG_TAG = "CreateSupportNetwork";
    private static final String LTAG = "CreateSupportNetwork";
    /**
     * Request code passed to startActivityForResult in onClick and checked again in
     * onActivityResult.
     */
    public static final int CONTACT_PICKER_RESULT = 100;

    /**
     * Every switch on mode treats any value other than MODE_CREATE or MODE_EDIT like MODE_VIEW,
     * through its default branch.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_VIEW = 2;

    /**
     * Stays MODE_CREATE only when the fragment has no arguments; arguments without the mode key
     * give MODE_EDIT instead (see onCreate).
     */
    public int mode = MODE_CREATE;

    Button addContactBtn;

    View mNeedHelpNow;

    ContactsAdapter mAdapter;

    private TextView   mIntroTextView;
    private TextView   mIntroTitleTextView;

    // on long-click
    public int selectedItem = 0;

    // check the correctness of a contact
    boolean isUpdateListRequired = false;

    public boolean removeEnabled = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments()!=null) {
            // The fallback is MODE_EDIT, not the field's MODE_CREATE default, so any argument
            // bundle that lacks the key opens the edit screen.
            mode = getArguments().getInt(Consts.PREFS_KEY_SUPPORT_MODE, MODE_EDIT);
        }

        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "Create Support Network");
    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_create_support_network, container, false);

        ProgressDividerView v = (ProgressDividerView)view.findViewById(R.id.progressDivider);
        // The progress divider is emptied outside the setup flow, where this screen is not a step
        // of setup.
        if (mode!=MODE_CREATE)
            v.setFillWidth(0);

        setActionbarTitle(titleForMode(mode));

        mNeedHelpNow = view.findViewById(R.id.help_button);
        mNeedHelpNow.setOnClickListener(this);

        // initiate button
        addContactBtn = view.findViewById(R.id.addContactBtn);
        addContactBtn.setOnClickListener(this);

        List<Contact> contactList = new ArrayList<>();
        // The same preference file is written by updateList and read and written by the other
        // setup screens, so the key and the JSON format must match in all of them.
        SharedPreferences    prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        // Null means nothing has been saved yet, which leaves the list empty and skips the
        // refresh.
        String contactsString = prefs.getString(Consts.PREFS_KEY_CONTACTS, null);
        if (contactsString != null) {
            try {
                JSONArray contactsJson = new JSONArray(contactsString);
                for (int i = 0; i < contactsJson.length(); i++) {
                    JSONObject contactJson = contactsJson.getJSONObject(i);
                    // Each entry needs string fields "id", "name" and "number"; getString throws
                    // JSONException on a missing field, and that exception is caught below.
                    Contact contact = new Contact(contactJson.getString("id"), contactJson.getString("name"), contactJson.getString("number"));
                    // Null here, when READ_CONTACTS is denied, the row is gone or its number is
                    // blank, keeps the stored values unchanged.
                    Contact contactUpdated = getContactCard(contact.getId());
                    // The entry is replaced only if the device gives a non-empty name that differs
                    // ignoring case, or a non-empty number that differs exactly. For example,
                    // stored "anna"/"0412" against device "Anna"/"0412" is kept, while device
                    // "Anna"/"0413" replaces it.
                    if (contactUpdated != null && ((!TextUtils.isEmpty(contactUpdated.getName()) && !contactUpdated.getName().equalsIgnoreCase(contact.getName()) ) || ( !TextUtils.isEmpty(contactUpdated.getNumber()) && !contactUpdated.getNumber().equals(contact.getNumber()) ))) {
                        contact = contactUpdated;
                        isUpdateListRequired = true;
                    }
                    contactList.add(contact);
                }
            } catch (Exception e) {
                // An exception ends the loop. Contacts parsed before it are still listed, and the
                // stored list is not rewritten, so the entries after it are kept.
                e.printStackTrace();
                isUpdateListRequired = false;
            }
        }

        mAdapter = new ContactsAdapter(getActivity(), contactList);
        setListAdapter(mAdapter);

        // The write-back reserializes the whole list in the same id/name/number format as
        // updateList, so the refreshed values persist.
        if (isUpdateListRequired) {
            JSONArray contactsJson = new JSONArray();

            try {
                for (int i = 0; i < contactList.size(); i++) {
                    Contact contact = contactList.get(i);
                    JSONObject contactJson = new JSONObject();
                    contactJson.put("id", contact.getId());
                    contactJson.put("name", contact.getName());
                    contactJson.put("number", contact.getNumber());
                    contactsJson.put(contactJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // commit() writes synchronously, so the updated string is stored before the view is
            // returned.
            prefs.edit().putString(Consts.PREFS_KEY_CONTACTS, contactsJson.toString()).commit();
            Log.i(LTAG, "Contacts list updated.");
        }

        mIntroTitleTextView = (TextView) view.findViewById(R.id.title_view);
        mIntroTextView = (TextView) view.findViewById(R.id.intro_text_view);
        switch (mode) {
            case MODE_CREATE: {
                mIntroTitleTextView.setText(R.string.create_support_network_title);
                mIntroTextView.setText(R.string.create_support_network_text);
                break;
            }
            case MODE_EDIT: {
                mIntroTitleTextView.setText(R.string.edit_support_network_title);
                mIntroTextView.setText(R.string.edit_support_network_text);
                break;
            }
            default: {
                mIntroTitleTextView.setText(R.string.support_network_title);
                mIntroTextView.setText(R.string.support_network_text);
                break;
            }
        }

        Log.v("DEBUG", "current mode: " + mode);

        //Define italic texts
        String [] textsToItalic = getResources().getStringArray(R.array.create_support_network_text_italics);
        SetItalicTexts(mIntroTextView, textsToItalic);

        return view;
    }


    /**
     * Looks up one phone row by its _ID, the same id the picker returns, and builds a Contact from
     * it. It returns null without the contacts permission, when no row matches, or when the
     * trimmed number is empty.
     */
    public Contact getContactCard(String contactId) {
        Contact contact = null;

        if (!PermissionsUtil.isReadContactsAllowed(getActivity())) {
            return contact;
        }

        Cursor cursor = getActivity().getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,
                BaseColumns._ID + "=?", new String[]{contactId}, null);
        if (cursor.moveToNext()) {
            int colNumber = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
            int colName = cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
            // The number is trimmed before the empty check, so a number made only of spaces counts
            // as missing.
            String number = cursor.getString(colNumber).trim();
            String name = cursor.getString(colName);
            if (!number.equals("")) {
                contact = new Contact(contactId, name, number);
            }
        }
        cursor.close();
        return contact;
    }

    /**
     * Action bar title for a mode; set from setView.
     */
    public String titleForMode(int mode) {
        String title = null;
        switch (mode) {
            case MODE_CREATE: {
                title = getResources().getString(R.string.setup);
                break;
            }
            case MODE_EDIT: {
                title = getResources().getString(R.string.personal_settings);
                break;
            }
            default: {
                title = getResources().getString(R.string.support_network_titlebar);
                break;
            }
        }
        return title;
    }

    /**
     * Prefix for analytics categories: "<setup> - " or "<personal settings> - ", or "" in view
     * mode. The view-mode category is then just "Personal Support Network".
     */
    public String categoryForMode(int mode) {
        String title = "";
        switch (mode) {
            case MODE_CREATE: {
                title = getResources().getString(R.string.setup) + " - ";
                break;
            }
            case MODE_EDIT: {
                title = getResources().getString(R.string.personal_settings) + " - ";
                break;
            }
        }
        return title;
    }

    /**
     * Opens the device contact behind a stored phone-row id. Without the permission it only
     * requests it and returns, so the user must tap again after granting it. If the row no longer
     * exists, an alert names the contact, or "contact" when the name is null.
     */
    public void openContactCard(String contactId, String contactName) {

        if (!PermissionsUtil.isReadContactsAllowed(getActivity())) {
            PermissionsUtil.requestContactPermission(getActivity());
            return;
        }

        Cursor cursor = getActivity().getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,
                BaseColumns._ID + "=?", new String[]{contactId}, null);
        Boolean items = cursor.moveToNext();
        if (items) {
            int mContactIndex = cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);
            int mLookupIndex = cursor.getColumnIndex(CommonDataKinds.Phone.LOOKUP_KEY);
            String mLookupKey = cursor.getString(mLookupIndex);
            long mContactId = cursor.getLong(mContactIndex);
            // The URI is built from both CONTACT_ID and LOOKUP_KEY because a lookup URI can still
            // be resolved by the contacts provider after the contact's id changes.
            Uri mContactUri = ContactsContract.Contacts.getLookupUri(mContactId, mLookupKey);
            Intent contactIntent = new Intent(Intent.ACTION_VIEW);
            contactIntent.setData(mContactUri);
            getActivity().startActivity(contactIntent);
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.contact_unavailable_title))
                    .setMessage(getString(R.string.contact_unavailable_text, (contactName != null ? contactName : "contact")))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        // No action is needed; the dialog closes itself when the button is
                        // pressed.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        cursor.close();

    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Contact contact = mAdapter.getItem(position);
        openContactCard(contact.getId(), contact.getName());
    }

    @Override
    public boolean onListItemLongClick(ListView l, View v, int position, long id) {
        // The position is kept in a field because the delete button's listener runs later and
        // reads it from there.
        selectedItem = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.support_network_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Contact contact = mAdapter.getItem(selectedItem);
                mAdapter.removeContact(contact);
                // The contact is removed from the adapter first, so the list that updateList saves
                // no longer contains it.
                updateList();
            }
        });

        builder.setNegativeButton(R.string.support_network_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.setMessage(getActivity().getString(R.string.support_network_delete_title));
        builder.show();
        // Returning true consumes the long click.
        return true;
    }

    @Override
    public void onClick(View v) {
         // The add button is matched by reference and the help button by view id; both were
         // registered in setView.
         if (v == addContactBtn) {

            // The chosen phone row is read back through the content resolver in onActivityResult,
            // so the permission is requested before the picker opens.
            if (!PermissionsUtil.isReadContactsAllowed(getActivity())) {
                PermissionsUtil.requestContactPermission(getActivity());
                return;
            }

            FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), categoryForMode(mode)+"Personal Support Network", "Add Contact", "`");


            // Picking from Phone.CONTENT_URI returns the URI of one phone data row, not of a whole
            // contact.
            Intent intent = new Intent(Intent.ACTION_PICK, CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_RESULT);
        } else if ( v.getId() == R.id.help_button ) {
             FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(), categoryForMode(mode)+"Personal Support Network", "Need Help Now", "Option Select");
            startHelpFragmentWithAnimation();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        String contactId;
        // Cancelled pickers and any other request code are only logged.
        if (resultCode == Activity.RESULT_OK && reqCode == CONTACT_PICKER_RESULT) {
            // get the resource content id
            Uri contactData = data.getData();
            // The last path segment is the phone row's _ID, which is what the query and the stored
            // "id" field use.
            contactId = contactData.getLastPathSegment();
            // query the content resolver
            Cursor cursor = getActivity().getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,
                    BaseColumns._ID + "=?", new String[]{contactId}, null);
            String number = "";
            String name = "";
            Boolean items = cursor.moveToFirst();
            int colNumber = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
            int colName = cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
            // Any further rows overwrite the earlier ones, so the last row's values win; a match
            // on _ID normally yields one row.
            while (items) {
                number = cursor.getString(colNumber).trim();
                name = cursor.getString(colName);
                items = cursor.moveToNext();
            }
            cursor.close();

            // A blank number adds nothing; otherwise the new contact is appended and the full list
            // is saved again.
            if (!number.equals("")) {
                Contact contact = new Contact(contactId, name, number);
                // add contact to listview and stored contact list
                mAdapter.addContact(contact);
                updateList();
            }
        } else {
            Log.w(LTAG, "Warning: activity result not ok");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // The menu's first item is relabelled per mode in onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_next_done, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The same call is repeated in updateList after each add or remove, so the list's height
        // is recomputed every time its rows change.
        setListViewHeightBasedOnChildren(getListView());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // getItem(0) throws if the menu has no items; that case is only logged.
        try {
            switch (mode) {
                case MODE_CREATE: {
                    menu.getItem(0).setTitle(getString(R.string.next));
                    break;
                }
                case MODE_EDIT: {
                    menu.getItem(0).setTitle(getString(R.string.save));
                    break;
                }
                default: {
                    menu.getItem(0).setTitle(getString(R.string.close));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean setOnActionbarNextClick() {
        // In setup mode this screen's completion flag is saved and PositiveRemindersFragment comes
        // next; edit and view modes simply go back.
        if (mode==MODE_CREATE) {
            // notify the settings class that we have completed the first setup screen
            SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
            prefs.edit().putBoolean(Consts.PREFS_KEY_SETUP_CREATE_SUPPORT_NETWORK, true).commit();
            // next screen
            startFragment(new PositiveRemindersFragment());
        } else {
            popFragment();
        }
        return false;
    }


    /**
     * Serializes the adapter's current list and overwrites the stored array. It is called after
     * every add and remove, so preferences always mirror what is shown.
     */
    private void updateList() {
        // update stored list
        List<Contact> mList = mAdapter.getContactList();
        JSONArray contactsJson = new JSONArray();

        try {
            for (int i=0; i<mList.size(); i++) {
                Contact contact = mList.get(i);
                JSONObject contactJson = new JSONObject();
                contactJson.put("id", contact.getId());
                contactJson.put("name", contact.getName());
                contactJson.put("number", contact.getNumber());
                contactsJson.put(contactJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences prefs = getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        prefs.edit().putString(Consts.PREFS_KEY_CONTACTS, contactsJson.toString()).commit();
        Log.i(LTAG, "Contacts list updated.");

        setListViewHeightBasedOnChildren(getListView());
    }

}
