package fendavik.dva.com.fendavik;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone rows of an address book, served at the contacts authority as a phone serves them.
 * A selection on _ID=? picks one row. Phone row 11 belongs to contact 111.
 */
public class PhoneBook extends ReadOnlyProvider {

    static final List<Object[]> rows = new ArrayList<>();

    static void add(String id, String name, String number) {
        rows.add(new Object[]{Long.parseLong(id), name, number, "lookup" + id, 100 + Long.parseLong(id)});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.LOOKUP_KEY, Phone.CONTACT_ID});
        for (Object[] row : rows) {
            if (args == null || String.valueOf(row[0]).equals(args[0])) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }
}
