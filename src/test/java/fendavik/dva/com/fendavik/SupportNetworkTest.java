/*
 * Tests the support-network editor and the Need help screen against a fake address book. PhoneBook
 * rows are reset before each test and served as a content provider under the contacts authority,
 * so the app's contact queries read them. Results are checked in the JSON array stored under
 * PREFS_KEY_CONTACTS, whose entries hold id, name and number. Permissions are granted only when a
 * test needs them, so a tap made before a grant can be checked for a permission request.
 */
package fendavik.dva.com.fendavik;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import fendavik.dva.com.fendavik.fragments.CreateSupportNetworkFragment;
import fendavik.dva.com.fendavik.fragments.NeedHelpFragment;
import fendavik.dva.com.fendavik.fragments.SetupFragment;
import fendavik.dva.com.fendavik.ui.NeedHelpExpandButtonView;
import fendavik.dva.com.fendavik.ui.WhiteCallButtonView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 16: the support network and Need help now. */
public class SupportNetworkTest extends AppTest {

    /**
     * PhoneBook.rows is static, so clearing it stops rows changed in one test, such as the removal
     * or the blank name below, from leaking into the next.
     */
    @Before
    public void addressBook() {
        PhoneBook.rows.clear();
        PhoneBook.add("11", "Alex Carter", "0400 111 222");
        PhoneBook.add("12", "Sam Lee", "0400 333 444");
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    private void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /**
     * The licence is accepted but no setup flag is set, so start() lands on the setup choice and
     * setup_now opens the network editor in setup mode.
     */
    private void openInSetup() {
        prefs.edit().putBoolean("PREFS_KEY_ACCEPTED_LICENSE", true).commit();
        start();
        tap(R.id.setup_now_button);
    }

    /**
     * Plays the contact picker: the ACTION_PICK request started by Add is answered with RESULT_OK
     * and a Phone content URI ending in the given id, and idle() lets the work that follows
     * finish.
     */
    private void pick(String id) {
        tap(R.id.addContactBtn);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, id)));
        idle();
    }

    private ListView list() {
        return view(android.R.id.list);
    }

    private String stored() {
        return prefs.getString("PREFS_KEY_CONTACTS", null);
    }

    @Test
    public void addOpenAndDeleteContactsInCreateMode() throws Exception {
        openInSetup();
        assertTrue(top() instanceof CreateSupportNetworkFragment);
        assertEquals("Setup", title());

        tap(R.id.addContactBtn);
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grant(Manifest.permission.READ_CONTACTS);
        pick("11");
        pick("12");
        // Picking id 11 a second time adds nothing, so two rows remain with Alex first, in pick
        // order.
        pick("11");
        assertEquals(2, list().getAdapter().getCount());
        // A positive height means an explicit pixel size was set, since WRAP_CONTENT and
        // MATCH_PARENT are -2 and -1.
        assertTrue(list().getLayoutParams().height > 0);
        JSONArray contacts = new JSONArray(stored());
        assertEquals(2, contacts.length());
        assertEquals("11", contacts.getJSONObject(0).getString("id"));
        assertEquals("Alex Carter", contacts.getJSONObject(0).getString("name"));
        assertEquals("0400 111 222", contacts.getJSONObject(0).getString("number"));

        list().performItemClick(list().getChildAt(0), 0, 0);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        // The card URI uses the contact id and lookup key from the address-book row, 111 and
        // lookup11 for id 11, and not the stored id.
        assertEquals(ContactsContract.Contacts.getLookupUri(111, "lookup11"), card.getData());

        // With Alex's row gone, tapping him shows a dialog instead of a card. Alex survives the
        // positive answer, since the long-click at position 1 below still finds Sam and leaves
        // Alex as the only entry.
        PhoneBook.rows.remove(0);
        list().performItemClick(list().getChildAt(0), 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);

        // Calls the listener directly with position 1, which is Sam; confirming the dialog removes
        // him from both the list and the stored JSON.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(1), 1, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(1, new JSONArray(stored()).length());
        assertEquals("Alex Carter", new JSONArray(stored()).getJSONObject(0).getString("name"));
    }

    @Test
    public void storedContactsAreRefreshedFromTheAddressBookButNeverBlanked() throws Exception {
        // The stored data holds Alex under a shorter name and Sam with an old number; the live row
        // for 11 then gets an empty name.
        prefs.edit().putString("PREFS_KEY_CONTACTS", "[{\"id\":\"11\",\"name\":\"Alex\",\"number\":\"0400 111 222\"},"
                + "{\"id\":\"12\",\"name\":\"Sam Lee\",\"number\":\"0400 000 000\"}]").commit();
        PhoneBook.rows.set(0, new Object[]{11L, "", "0400 111 222", "lookup11", 111L});
        grant(Manifest.permission.READ_CONTACTS);
        startAtHome();
        // Opened from the home menu rather than from setup, the editor is titled Support network
        // and its action reads Close instead of Next.
        tap(R.id.support_network_button);
        assertEquals("Support network", title());
        assertEquals("Close", actionLabel());

        JSONArray contacts = new JSONArray(stored());
        assertEquals("a blank live name keeps the stored one", "Alex", contacts.getJSONObject(0).getString("name"));
        // Sam's stale number, 0400 000 000, is replaced by 0400 333 444 from the address book.
        assertEquals("0400 333 444", contacts.getJSONObject(1).getString("number"));

        action();
        assertFalse(top() instanceof CreateSupportNetworkFragment);

        // Sam's entry has no number field, and reopening the editor must keep it rather than drop
        // it.
        prefs.edit().putString("PREFS_KEY_CONTACTS", "[{\"id\":\"11\",\"name\":\"Alex\",\"number\":\"0400 000 000\"},"
                + "{\"id\":\"12\",\"name\":\"Sam Lee\"}]").commit();
        tap(R.id.support_network_button);
        assertTrue("an entry it cannot read is kept", stored().contains("Sam Lee"));
    }

    @Test
    public void needHelpCallsServicesAndOpensThePersonalNetwork() {
        startAtHome();
        tap(R.id.help_button);
        assertTrue(top() instanceof NeedHelpFragment);
        assertEquals("Need help now", title());
        NeedHelpExpandButtonView services = view(R.id.group1);
        NeedHelpExpandButtonView personal = view(R.id.group2);
        // No contacts are stored in this test, so the personal group shows no expand arrow.
        assertEquals(View.GONE, personal.findViewById(R.id.imageExpandCollapse).getVisibility());

        tap(R.id.triple_zero_button);
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without CALL_PHONE no ACTION_CALL goes out. getAction() here also needs some activity to
        // have been started, because it would throw on null.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(activity).getNextStartedActivity().getAction()));
        grant(Manifest.permission.CALL_PHONE);
        tap(R.id.triple_zero_button);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // After the grant, the same tap places the call to tel:000.
        assertEquals(Uri.parse("tel:000"), call.getData());

        tap(services);
        LinearLayout serviceList = view(R.id.support_services_container);
        assertEquals(View.VISIBLE, serviceList.getVisibility());
        assertEquals(4, serviceList.getChildCount());
        WhiteCallButtonView lifeline = (WhiteCallButtonView) serviceList.getChildAt(0);
        tap(lifeline);
        assertEquals(Uri.parse("tel:13 11 14"), shadowOf(activity).getNextStartedActivity().getData());

        // Opening the personal group collapses the services group, so only one group is open at a
        // time.
        tap(personal);
        assertEquals(View.GONE, serviceList.getVisibility());
        assertFalse(services.getExpandColapse());
    }

    @Test
    public void personalNetworkListsStoredContactsAndOpensTheirCards() {
        prefs.edit().putString("PREFS_KEY_CONTACTS", "[{\"id\":\"12\",\"name\":\"Sam Lee\",\"number\":\"0400 333 444\"}]").commit();
        grant(Manifest.permission.READ_CONTACTS);
        startAtHome();
        tap(R.id.help_button);
        NeedHelpExpandButtonView personal = view(R.id.group2);
        // One stored contact is enough to make the expand arrow appear.
        assertEquals(View.VISIBLE, personal.findViewById(R.id.imageExpandCollapse).getVisibility());
        tap(personal);
        LinearLayout people = view(R.id.personal_support_network_container);
        assertEquals(View.VISIBLE, people.getVisibility());
        WhiteCallButtonView sam = (WhiteCallButtonView) people.getChildAt(0);
        assertEquals("Sam Lee", ((TextView) sam.findViewById(R.id.name_text_view)).getText().toString());
        tap(sam);
        // The stored JSON holds no lookup key, so this URI, built from 112 and lookup12, comes
        // from the address-book row for id 12.
        assertEquals(ContactsContract.Contacts.getLookupUri(112, "lookup12"),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
