package fendavik.dva.com.fendavik;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The media store rows of pictures and songs, served at the media authority by their content
 * Uri, with whichever columns a query asks for. Each cursor served is kept, to check it is closed.
 */
public class MediaStoreProvider extends ReadOnlyProvider {

    static final Map<Uri, Map<String, Object>> rows = new HashMap<>();
    static final List<Cursor> served = new ArrayList<>();

    static void add(Uri uri, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        rows.put(uri, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        served.add(cursor);
        Map<String, Object> row = rows.get(uri);
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }
}
