/*
 * Shows a list of contacts by name, falling back to the number when the name is empty, and
 * prevents two entries with the same number. The adapter keeps the caller's list object, so adds
 * and removes here change that list, and getContactList returns the same object. getItem and
 * getCount read that list instead of ArrayAdapter's own storage, which the constructor leaves
 * empty.
 */
package fendavik.dva.com.fendavik.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Contact;

public class ContactsAdapter extends ArrayAdapter<Contact> {

    private List<Contact> contactList;

    public ContactsAdapter(Context context, List<Contact> _contactList) {
        super(context, R.layout.contact_list_item);
        this.contactList = _contactList;

    }

    public void addContact(int pos, Contact contact) {

        if (!checkIfContactExist(contact)) {
            // pos must lie between 0 and the list size, or List.add throws.
            contactList.add(pos, contact);
            notifyDataSetChanged();
        }
    }

    private boolean checkIfContactExist(Contact contact) {

        for (Contact contactItem : contactList) {
            // Numbers are compared ignoring case; a new contact whose number matches an existing
            // one is silently not added.
            if (contactItem.getNumber().equalsIgnoreCase(contact.getNumber())) {
                return true;
            }
        }

        return false;
    }

    public void addContact(Contact contact) {

        if (!checkIfContactExist(contact)) {
            contactList.add(contact);
            notifyDataSetChanged();
        }
    }

    public void removeContact(Contact contact) {

        // Removal goes through Contact.equals; the adapter is refreshed even if nothing was
        // removed.
        contactList.remove(contact);
        notifyDataSetChanged();
    }

    @Override
    public Contact getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused, so every path below must reset the text.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_list_item, null);
        }

        TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);

        Contact contact = getItem(position);
        if (contact.getName().isEmpty()) {
            nameTextView.setText(contact.getNumber());
        } else {
            nameTextView.setText(contact.getName());
        }

        return convertView;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

}
