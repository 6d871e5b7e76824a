/*
 * Builds the "need help now" screen with two collapsible groups of call buttons: support-service
 * numbers read from a bundled JSON asset, and personal contacts saved in shared preferences. Each
 * saved contact is checked against the device's contacts so its button shows the current name.
 * Group headers and call buttons all route their taps to the one onClick. Opening one group closes
 * the other. Service buttons place a phone call, and personal buttons open the matching contact
 * card; each path first checks its permission and asks for it if it is missing.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.model.Contact;
import fendavik.dva.com.fendavik.model.PhoneNumber;
import fendavik.dva.com.fendavik.ui.NeedHelpExpandButtonView;
import fendavik.dva.com.fendavik.ui.WhiteCallButtonView;
import fendavik.dva.com.fendavik.util.AssetUtil;
import fendavik.dva.com.fendavik.util.PermissionsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeedHelpFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "NeedHelpFragment";

    private LinearLayout mSupportServicesContainer;
    private LinearLayout mPersonalSupportNetworkContainer;

    private NeedHelpExpandButtonView mSupportServicesGroup;
    private NeedHelpExpandButtonView mPersonalSupportNetworkGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the screen view once each time the fragment is created, not each time its view is
        // rebuilt.
        FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(), "Need Help Now");
    }

    @Override
    public View setView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_need_help, container, false);

        // Triple Zero button

        View tripleZeroButton = view.findViewById(R.id.triple_zero_button);
        tripleZeroButton.setOnClickListener(this);

        // Title bar
        setActionbarTitle(getString(R.string.need_help_now));

        mSupportServicesGroup = (NeedHelpExpandButtonView) view.findViewById(R.id.group1);
        mSupportServicesGroup.setOnClickListener(this);

        mPersonalSupportNetworkGroup = (NeedHelpExpandButtonView) view.findViewById(R.id.group2);
        mPersonalSupportNetworkGroup.setOnClickListener(this);

        // Both containers are filled with buttons before being hidden, so expanding a group later
        // only changes visibility and never needs to rebuild anything.
        mSupportServicesContainer = (LinearLayout) view.findViewById(R.id.support_services_container);
        createSupportServiceButtons();
        mPersonalSupportNetworkContainer = (LinearLayout) view.findViewById(R.id.personal_support_network_container);
        createPersonalSupportNetworkButtons();
        // Always initially collapse these groups
        mSupportServicesContainer.setVisibility(View.GONE);
        mPersonalSupportNetworkContainer.setVisibility(View.GONE);

        return view;
    }

    /**
     * Appends rawcontactId to the phone-data URI, then scans the rows for one whose _ID string
     * equals it. For example, "42" returns 42 when such a row exists. When no row matches, the
     * method returns 0.
     */
    public int getContactId(String rawcontactId, Context context) {

        int contactId = 0;

        Uri contactUri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                rawcontactId);

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(contactUri, null, null, null,
                null);

        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
            String currentContactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            if (currentContactId.equals(rawcontactId)) {
                contactId = Integer.parseInt(currentContactId);
                break;
            }

            cursor.moveToNext();
        }
        cursor.close();

        return contactId;
    }

    /**
     * Resolves a phone-data row id to its contact and opens the system contact viewer. If that row
     * no longer exists, it shows a dialog naming the contact, with "contact" used when the name is
     * null. Without read-contacts permission it only requests the permission and returns.
     */
    public void openContactCard(String contactId, String name) {
        if (PermissionsUtil.isReadContactsAllowed(getActivity())) {
            Cursor cur = getActivity().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone._ID + "=?",
                            new String[]{contactId}, null);
            if (cur.moveToNext()) {
                int mIdColumn =
                        cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int mLookupKeyColumn =
                        cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
                // The lookup URI is built from the row's CONTACT_ID and LOOKUP_KEY, so the viewer
                // can resolve it by key.
                Uri mContactUri =
                        ContactsContract.Contacts.getLookupUri(cur.getLong(mIdColumn),
                                cur.getString(mLookupKeyColumn));
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(mContactUri);
                getActivity().startActivity(viewIntent);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.contact_unavailable_title))
                        .setMessage(getString(R.string.contact_unavailable_text, name == null? "contact" : name))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            cur.close();
        } else {
            PermissionsUtil.requestContactPermission(getActivity());
        }
    }

    /**
     * Looks up the current name and trimmed number for a phone-data row id. It returns null when
     * permission is missing, when no row matches, or when the trimmed number is empty; for
     * example, a number of "  " yields null.
     */
    public Contact getContactCard(String contactId) {
        Contact contact = null;
        if (PermissionsUtil.isReadContactsAllowed(getActivity())) {
            Cursor cur = getActivity().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone._ID + "=?",
                            new String[]{contactId}, null);
            if (cur.moveToNext()) {
                int numberColumnIndex =
                        cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameColumnIndex =
                        cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String number = cur.getString(numberColumnIndex).trim();
                String name = cur.getString(nameColumnIndex);
                if (!number.equals("")) {
                    contact = new Contact(contactId, name, number);
                }
            }
            cur.close();
        }
        return contact;
    }

    /**
     * Handles the group headers as an accordion. For example, with both groups collapsed, tapping
     * the first group leaves the second untouched, hides its container, toggles the first to
     * expanded and shows its list. Tapping the first group again toggles it back and hides the
     * list. Each container's visibility is set from its group's state after the toggle.
     */
    @Override
    public void onClick(View v) {

        if (v == mSupportServicesGroup) {
            if (mPersonalSupportNetworkGroup.getExpandColapse()) {
                mPersonalSupportNetworkGroup.expandCollapseButton();
            }
            mPersonalSupportNetworkContainer.setVisibility(View.GONE);

            mSupportServicesGroup.expandCollapseButton();
            if (mSupportServicesGroup.getExpandColapse()) {
                mSupportServicesContainer.setVisibility(View.VISIBLE);
            } else {
                mSupportServicesContainer.setVisibility(View.GONE);
            }

        } else if (v == mPersonalSupportNetworkGroup) {
            if (mSupportServicesGroup.getExpandColapse()) {
                mSupportServicesGroup.expandCollapseButton();
            }
            mSupportServicesContainer.setVisibility(View.GONE);

            mPersonalSupportNetworkGroup.expandCollapseButton();
            if (mPersonalSupportNetworkGroup.getExpandColapse()) {

                mPersonalSupportNetworkContainer.setVisibility(View.VISIBLE);
            } else {

                mPersonalSupportNetworkContainer.setVisibility(View.GONE);
            }
        } else if (v.getClass() == WhiteCallButtonView.class) {

            // Action all the numbers

            WhiteCallButtonView button = (WhiteCallButtonView) v;
            // Personal buttons carry a contact id rather than a phone number, so they open the
            // contact card instead of dialling.
            if (button.isPersonal()) {
                openContactCard(button.getContactId(), button.getName());
            } else {
                if (PermissionsUtil.isCallsAllowed(getActivity())) {
                    // The stored number is trimmed before being placed in the tel: URI.
                    String uri = "tel:" + button.getPhoneNumber().trim();
                    Intent callIntent = new Intent(Intent.ACTION_CALL,
                            Uri.parse(uri));
                    startActivity(callIntent);

                    // The analytics event is sent only after the call intent has started, so
                    // denied-permission taps are not counted.
                    FendaVikApplication.getInstance()
                            .sendGoogleAnEvent(getActivity(), "Need Help Now", "Click to Call",
                                    button.getName());
                } else {
                    PermissionsUtil.requestCallsPermission(getActivity());
                }
            }
        }
    }

    /**
     * Parses the asset as a JSON array of PhoneNumber objects with Gson and adds one non-personal
     * button per entry, in file order.
     */
    private void createSupportServiceButtons() {
        String jsonString = AssetUtil.loadTextFileAsset(getActivity(), "json/support_service_numbers.json");

        Type listType = new TypeToken<List<PhoneNumber>>() {
        }.getType();
        List<PhoneNumber> list = new GsonBuilder().create().fromJson(jsonString, listType);
        for (PhoneNumber n : list) {
            WhiteCallButtonView button = new WhiteCallButtonView(getActivity());
            button.setName(n.getName());
            button.setPhoneNumber(n.getPhone());
            button.setOnClickListener(this);
            button.setPersonal(false);
            mSupportServicesContainer.addView(button);
            // The layout params are read only after addView, since the container supplies them at
            // that point; the 4 is a top margin in pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
            params.setMargins(0, 4, 0, 0);
        }
    }

    /**
     * Rebuilds personal buttons from the saved JSON array of objects with id, name and number
     * keys.
     */
    private void createPersonalSupportNetworkButtons() {
        List<Contact> contacts = new ArrayList<>();
        SharedPreferences preferences =
                getActivity().getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE);
        String contactListString = preferences.getString(Consts.PREFS_KEY_CONTACTS, null);
        if (contactListString != null) {
            try {
                JSONArray contactsJson = new JSONArray(contactListString);
                for (int i = 0; i < contactsJson.length(); ++i) {
                    JSONObject object = contactsJson.getJSONObject(i);
                    Contact contact = new Contact(object.getString("id"),
                            object.getString("name"),
                            object.getString("number"));
                    contacts.add(contact);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (Contact contact : contacts) {

                // Check whether contact has been edited subsequently

                Contact newContact = getContactCard(contact.getId());
                if (newContact != null) {
                    // The saved entry is replaced only when the device copy has a non-empty value
                    // that differs. Names are compared ignoring case, so "mum" against "Mum" with
                    // the same number keeps the saved entry. The replacement is used only for this
                    // button and is not written back to preferences.
                    if ((!TextUtils.isEmpty(newContact.getName()) && !newContact.getName().equalsIgnoreCase(contact.getName()))
                            ||
                            (!TextUtils.isEmpty(newContact.getNumber()) && !newContact.getNumber().equals(contact.getNumber()))) {
                        contact = newContact;
                    }
                }
                WhiteCallButtonView button = new WhiteCallButtonView(getActivity());
                // Only the id and name are set, because personal buttons open the contact card
                // rather than using a number.
                button.setContactId(contact.getId());
                button.setName(contact.getName());
                button.setOnClickListener(this);
                button.setPersonal(true);
                mPersonalSupportNetworkContainer.addView(button);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
                params.setMargins(0, 4, 0, 0);
            }
        }
        // The count comes from the parsed list, so a missing preference, an empty array or a parse
        // failure on the first entry all hide the group's expand control.
        if (contacts.size() == 0) {
            mPersonalSupportNetworkGroup.hideExpandCollapseButton();
        } else {
            mPersonalSupportNetworkGroup.showExpandCollapseButton();
        }
    }

    @Override
    public boolean setOnActionbarNextClick() {
        // The action-bar item, relabelled Close below, simply leaves this screen.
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
        // If the menu has no item at index 0, the exception is printed and the menu keeps its
        // inflated title.
        MenuItem menuItem = null;
        try {
            menuItem = menu.getItem(0);
            menuItem.setTitle(getString(R.string.close));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
