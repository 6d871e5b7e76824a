/*
 * Keeps a list of reminder records as a JSONArray in memory, mirrored to reminders.json in the
 * app's private file storage with the newest record first. Text and voice reminders first write
 * their content into a folder under external storage, naming the file after the title. They then
 * build a record with title, uri and type and hand it to saveReminder, which stamps it, prepends
 * it and rewrites the whole JSON file. Updates and deletes locate a record through findReminder by
 * id or uri, then also rewrite the file. One shared instance is created on the first
 * getInstance(Context) call, and it loads the file at once.
 */
package fendavik.dva.com.fendavik.model;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import fendavik.dva.com.fendavik.FendaVikApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for managing the persisting of Reminder data to the file system.
 *
 * Class is used as a singleton.
 *
 * Saves User Photos, Music, Texts and Voice recordings
 */
public class PositiveReminderManager {

    /**
     * Name of the JSON file in app private storage that holds every reminder record; loadItems and
     * persistItems both use it.
     */
    private static final String FILENAME = "reminders.json";
    private static PositiveReminderManager mInstance = null;

    /**
     * In-memory copy of the records, with index 0 the newest; each change edits or rebuilds it,
     * then persistItems writes it out whole.
     */
    private JSONArray items = null;
    private JSONObject selectedItem = null;

    /**
     * Only baseDirectory uses this context, for the package name; file storage calls go through
     * FendaVikApplication.getContext() instead.
     */
    private Context context = null;

    /**
     * Values stored under the "type" key of a record.
     */
    public static final int REMINDER_TYPE_PHOTO = 0;
    public static final int REMINDER_TYPE_MUSIC = 1;
    public static final int REMINDER_TYPE_TEXT = 2;
    public static final int REMINDER_TYPE_VOICE = 3;

    /**
     * Loads the records immediately, so the instance holds the file's contents from its first use.
     */
    private PositiveReminderManager( Context context )
    {
        this.context = context;
        loadItems();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static PositiveReminderManager getInstance(Context context)
    {
        if( mInstance == null ) {
            mInstance = new PositiveReminderManager( context );
        }

        return mInstance;
    }

    public static PositiveReminderManager getInstance()
    {
        // With assertions off, as is the Java default, this returns null until the context
        // overload has run.
        assert mInstance != null;
        return mInstance;
    }

    /**
     * Returns true only when the file was written and the record was prepended and persisted; any
     * failure is printed and yields false.
     */
    public Boolean saveTextReminder( String title, CharSequence content )
    {
        Boolean added = false;

        try {
            String basedir = baseDirectory();
            String filename = filenameForTitle(title, "txt", basedir );

            File outputFile = new File(basedir, filename);
            // The chosen name is unused in basedir, so this creates a new empty file that the
            // stream then fills.
            outputFile.createNewFile();

            FileOutputStream outputFileStream = null;
            OutputStreamWriter out = null;

            try {
                outputFileStream = new FileOutputStream( outputFile );
                out = new OutputStreamWriter( outputFileStream );

                out.append( content );
            } catch( Exception e ) {
                e.printStackTrace();
                throw e;
            } finally {
                out.close();
                outputFileStream.close();
            }


            // add it to items
            if( outputFile.exists() == true )
            {
                String introText = "";
                // The intro text is the first 155 characters: content of 200 characters keeps
                // characters 0 to 154, and content of 40 characters is kept whole.
                if( content.length() < 155 ){
                    introText = content.toString();
                } else {
                    introText = content.toString().substring(0, 155);
                }

                JSONObject reminder = new JSONObject();
                reminder.put("title", title);
                // Stored as a Uri object; when the array is serialized it is written as its string
                // form, which findReminder compares and Uri.parse reads back.
                reminder.put("uri", Uri.fromFile(outputFile));
                reminder.put("introtext", introText );
                reminder.put("type", PositiveReminderManager.REMINDER_TYPE_TEXT );

                added = saveReminder(reminder);
            }

        } catch( Exception e ) {
            e.printStackTrace();
        }

        return added;
    }

    public String createTimestamp()
    {
        // The pattern uses a 24-hour clock with zero-padded fields, so two stamps compare in time
        // order as plain strings.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(calendar.getTime());
    }

    public String createTitle()
    {
        Calendar calendar = Calendar.getInstance();
        // Full month name and four-digit year in the default locale; updateTextReminder uses it as
        // the record's title.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");
        return formatter.format(calendar.getTime());
    }

    /**
     * Overwrites the file at the record's uri, then sets introtext, modified and title on the
     * given object, puts it back at its index and persists. Returns false if no matching record
     * exists or any step fails.
     */
    public Boolean updateTextReminder( JSONObject reminderItem, CharSequence content )
    {
        Boolean updated = false;
        Integer index = findReminder( reminderItem );

        if( index != -1 ) {
            try {
                String uri = reminderItem.getString("uri");
                File outputFile = new File(Uri.parse(uri).getPath());
                outputFile.createNewFile();

                FileOutputStream outputFileStream = null;
                OutputStreamWriter out = null;

                try {
                    outputFileStream = new FileOutputStream(outputFile);
                    out = new OutputStreamWriter(outputFileStream);

                    out.append(content);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    out.close();
                    outputFileStream.close();
                }

                if( outputFile.exists() == true )
                {
                    try {
                        String introText = "";
                        if (content.length() < 155) {
                            introText = content.toString();
                        } else {
                            introText = content.toString().substring(0, 155);
                        }

                        reminderItem.put("introtext", introText);
                        reminderItem.put("modified", createTimestamp());
                        reminderItem.put("title", createTitle()); // title is based on the current date

                        // Replaces the entry at the matched index, so an edited record keeps its
                        // position instead of moving to the top as a new save does.
                        items.put( index, reminderItem );
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }

                    try {
                        persistItems();
                        // Set only after the write succeeds; a failed write leaves items changed
                        // in memory while the file stays as before.
                        updated = true;
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        return updated;
    }

    /**
     * Copies the recording into the reminder folder as .wav. The reminder is added whenever the
     * source file exists and the copy succeeds.
     */
    public Boolean saveVoiceReminder( String title, String sourceFilename )
    {
        Boolean added = false;

        try {
            String basedir = baseDirectory();
            String filename = filenameForTitle(title, "wav", basedir );

            File outputFile = new File(basedir, filename);

            File inputRecordingFile = null;

            try {
                inputRecordingFile = new File(sourceFilename);

                // A missing source is not an error: nothing is copied, no record is added, and the
                // method returns false.
                if( inputRecordingFile.exists() ) {
                    copyFile(inputRecordingFile, outputFile);
                }
            } catch( Exception e ) {
                e.printStackTrace();
                throw e;
            }

            // add it to items
            if( inputRecordingFile != null && inputRecordingFile.exists() == true )
            {
                JSONObject reminder = new JSONObject();
                reminder.put("title", title);
                reminder.put("uri", Uri.fromFile(outputFile));
                reminder.put("type", PositiveReminderManager.REMINDER_TYPE_VOICE );

                added = saveReminder(reminder);
            }

        } catch( Exception e ) {
            e.printStackTrace();
        }

        return added;
    }

    /**
     * Builds a reminder from the given values and saves it
     */
    public Boolean saveReminder( String title, Uri uri, Integer type )
    {
        Boolean saved = false;
        JSONObject reminder = new JSONObject();

        try {
            reminder.put("title", title);
            // A null uri or type drops that key from the record, since JSONObject.put with null
            // removes the mapping.
            reminder.put("uri", uri);
            reminder.put("type", type);

            saved = saveReminder( reminder );
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * Uri is taken from the object and used for picking out records for edit and delete
     */
    public Boolean saveReminder( JSONObject item )
    {
        Boolean saved = false;

        try {
            // Both stamps come from separate calls, so they can differ by a second if the clock
            // ticks between them; any existing created value is overwritten.
            item.put("created", createTimestamp() );
            item.put("modified", createTimestamp());

            // JSONArray has no insert, so a new array is built with the item first and the old
            // entries after it. Duplicates are not checked, so saving the same object twice gives
            // two entries.
            JSONArray newItems = new JSONArray();
            newItems.put(item); // add it at the top
            for (int i=0; i<items.length(); i++ )
            {
                newItems.put( items.get(i) );
            }
            items = newItems;

            // If this throws, items already holds the new array, so memory and file differ until
            // the next successful persist.
            persistItems();

            saved = true;
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * Finds the index of the reminder in items matching by "id", or by "uri" if there is no id.
     * Returns -1 if not found.
     */
    public Integer findReminder( JSONObject reminderItem )
    {
        Integer index = -1;
        String matchKey = null;

        // The id key takes precedence, so an item with both keys is matched only by id; with
        // neither key the result is -1 without scanning.
        if( reminderItem.has("id") )
        {
            matchKey = "id";
        } else if( reminderItem.has("uri")) {
            matchKey = "uri";
        }

        if( matchKey != null ) {
            try {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // Both sides are compared as strings, so a Uri object in memory matches the
                    // same value read back from the file. The first match wins, which among
                    // duplicates is the newest.
                    if (item.has(matchKey) && item.getString(matchKey).equals(reminderItem.getString(matchKey))) {
                        index = i;
                        break;
                    }
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        return index;
    }

    /**
     *
     * @param item
     * @return False if failed to delete
     */
    public Boolean deleteReminder( JSONObject item )
    {
        Boolean deleted = false;

        Integer index = findReminder(item);

        // Only the record is removed; the media file its uri points to stays on disk.
        if( index != -1 ) {
            JSONArray newItems = new JSONArray();

            try {
                for (int i = 0; i < items.length(); i++) {
                    if (i != index) {
                        newItems.put(items.get(i));
                    }
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }

            items = newItems;

            try {
                persistItems();
                deleted = true;
            } catch( Exception e ) {
                e.printStackTrace();
            }
        } else {
            deleted = false;
        }

        return deleted;
    }

    /**
     *
     * @return array of json items
     */
    public JSONArray getItems()
    {
        // Returns the live array, not a copy; changes made through it are written out by the next
        // persist.
        return this.items;
    }

    public void setSelectedItem(JSONObject item)
    {
        // Held only in memory and never persisted.
        this.selectedItem = item;
    }

    public JSONObject getSelectedItem()
    {
        return this.selectedItem;
    }


    /**
     * Reads the reminders from the app's private storage
     */
    public void loadItems()
    {
        JSONArray fileItems = new JSONArray();

        try {
            FileInputStream input;
            // A missing file or unparsable content lands in the catch, leaving items as an empty
            // array.
            input = FendaVikApplication.getContext().openFileInput(FILENAME);

            InputStreamReader inputStreamReader =
                    new InputStreamReader(input);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while( ( line = bufferedReader.readLine() ) != null ){
                // Lines are joined with no separator, which keeps the JSON intact because line
                // breaks inside saved strings are escaped.
                stringBuilder.append( line );
            }

            input.close();

            fileItems = new JSONArray( stringBuilder.toString() );
        } catch( Exception e ) {
            e.printStackTrace();

        }

        this.items = fileItems;
    }

    /**
     *
     * @param uriPath
     * @return String content of file
     * @throws IOException
     */
    public String readStringFromFile( String uriPath ) throws IOException
    {
        // Takes a uri string, such as a record's "uri" value, and reads the file at its path.
        File file = new File( Uri.parse(uriPath).getPath() );

        String line;
        StringBuilder b = new StringBuilder();

        try (BufferedReader br = new BufferedReader( new FileReader(file) )) {
            while ((line = br.readLine()) != null) {
                b.append(line);
                // A newline follows every line, so a file holding "a\nb" comes back as "a\nb\n",
                // and "\r\n" endings become "\n".
                b.append("\n");
            }
        }

        return b.toString();
    }

    private void persistItems() throws Exception
    {
        FileOutputStream fs = null;

        // MODE_PRIVATE replaces the whole file each time; exceptions propagate so that callers can
        // report failure.
        fs = FendaVikApplication.getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE);
        // getBytes uses the platform default charset.
        fs.write( this.items.toString().getBytes() );
        fs.close();
    }


    /**
     * Fetches reminder folder and ensures it is available
     *
     * @return absolute path of the reminder folder
     * @throws IOException
     */
    public String baseDirectory() throws IOException
    {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD Card is not mounted.  It is " + state + ".");
        }

        File sdCard = Environment.getExternalStorageDirectory();
        if( sdCard != null && sdCard.isDirectory() == true )
        {
            // The mkdir call below creates only this last folder, so Android/data must already
            // exist on the card.
            File topStorageDir = new File(sdCard, "/Android/data/" + this.context.getPackageName() );
            if (!topStorageDir.exists()) {
                if (topStorageDir.mkdir() == false) {
                    throw new IOException("Could not create storage directory");
                }
            }

            return topStorageDir.getAbsolutePath();
        } else {
            throw new IOException("Could not access external storage");
        }
    }

    /**
     * Returns a file name for the title that does not exist yet in basedir,
     * adding a numbered suffix if needed
     */
    public String filenameForTitle( String title, String extention, String basedir )
    {
        // With title "Note" and extension "txt", if Note.txt and Note_01.txt exist the result is
        // Note_02.txt; past 99 the suffix grows to three digits, such as Note_100.txt.
        String filename = title;
        Integer index = 0;

        File outputFile = new File(basedir, filename + "." + extention);

        while( outputFile.exists() == true )
        {
            index++;
            filename = title + "_" + String.format("%02d", index );

            outputFile = new File(basedir, filename + "." + extention);
        }

        return filename + "." + extention;
    }

    /**
     * Copies src to dst in 1024-byte chunks, replacing any existing content of dst;
     * try-with-resources closes both streams even when a read or write fails.
     */
    public void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
}
