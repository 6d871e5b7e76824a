/*
 * Drives the positive reminders screens through Robolectric, from the grid to the photo, music,
 * text and voice reminders, checking what is shown and what PositiveReminderManager stores. Each
 * test starts from phone(), which writes a real picture to mounted storage, fills the static
 * MediaStoreProvider rows and feeds the microphone a paced hum. Tests reach the screens through
 * the AppTest helpers, pick media by answering the started activity's result, and call idle() so
 * posted work runs before asserting. stored() reloads the reminders from storage, so the
 * assertions check what was saved and not only what is held in memory.
 */
package fendavik.dva.com.fendavik;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.app.AlertDialog;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.PowerManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Date;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import fendavik.dva.com.fendavik.fragments.MusicPlayerFragment;
import fendavik.dva.com.fendavik.fragments.PhotoViewerFragment;
import fendavik.dva.com.fendavik.fragments.PositiveRemindersFragment;
import fendavik.dva.com.fendavik.fragments.TextReminderFragment;
import fendavik.dva.com.fendavik.fragments.VoicePlayerFragment;
import fendavik.dva.com.fendavik.fragments.VoiceRecorderFragment;
import fendavik.dva.com.fendavik.model.PositiveReminderManager;
import fendavik.dva.com.fendavik.ui.ReminderCellAdapter;
import fendavik.dva.com.fendavik.util.AudioPlayer;
import fendavik.dva.com.fendavik.util.AudioRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 to 9: the positive reminders grid and its photo, music, text and voice reminders. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemindersTest extends AppTest {

    /**
     * These Uris are registered with MediaStoreProvider in phone(); LOST_PHOTO points at
     * DCIM/gone.png, a path that is never written, so opening it exercises the missing-picture
     * path.
     */
    static final Uri PHOTO = Uri.parse("content://media/external/images/media/5");
    static final Uri LOST_PHOTO = Uri.parse("content://media/external/images/media/6");
    static final Uri SONG = Uri.parse("content://media/external/audio/media/7");

    private final Application app = RuntimeEnvironment.getApplication();

    /** A phone with mounted storage, a picture and a song in its media store, and a microphone. */
    @Before
    public void phone() throws Exception {
        // The reminder code reads and writes external storage, so it must report as mounted before
        // anything is created under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Android/data").mkdirs();
        File picture = new File(storage, "DCIM/sunrise.png");
        picture.getParentFile().mkdirs();
        // A 400 by 300 yellow picture gives the viewer test known proportions: shown at a height
        // of 1024 it becomes 400 * 1024 / 300 = 1365.33, so 1365 wide.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // rows and served are static and outlive a test, so they are emptied here; without this,
        // cursors from an earlier test would fail the closed-cursor check.
        MediaStoreProvider.rows.clear();
        MediaStoreProvider.served.clear();
        MediaStoreProvider.add(PHOTO, MediaStore.Images.Media.DATA, picture.getPath());
        MediaStoreProvider.add(LOST_PHOTO, MediaStore.Images.Media.DATA, new File(storage, "DCIM/gone.png").getPath());
        MediaStoreProvider.add(SONG, "_id", 7L, "title", "Morning Song", "artist", "The Band", "album_id", 3L);
        // Registering under MediaStore.AUTHORITY routes the app's content resolver queries for the
        // media Uris above to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The microphone hears a steady hum, in real time as a real one does.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Paces reads at 88200 bytes a second, the byte rate the recorder test expects in its
            // header, so a buffer of 8820 bytes takes 100 ms, and a take recorded for 600 ms holds
            // about that much sound.
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    // An interrupted read reports zero bytes rather than filling the buffer.
                    return 0;
                }
                // Every byte is 7, so the recorder test can check each sample it wrote.
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Storage is granted before the home screen starts, so tapping an add button goes straight to
     * the picker instead of asking for permission.
     */
    private void openReminders() {
        grantStorage();
        startAtHome();
        tap(R.id.positive_reminders_button);
        assertTrue(top() instanceof PositiveRemindersFragment);
    }

    private GridView grid() {
        return view(R.id.grid_view);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Taps the add button, takes the activity it started for a result, and answers RESULT_OK with
     * the Uri as the intent's data, as a picker would; idle() then lets the fragment finish saving
     * and refresh the grid.
     */
    private void pick(int button, Uri uri) {
        tap(button);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /**
     * Clicks the grid cell as the grid itself would, with the cell's view and position, then runs
     * the work it posts.
     */
    private void openCell(int position) {
        grid().performItemClick(grid().getChildAt(position), position, 0);
        idle();
    }

    /**
     * loadItems rereads the stored reminders, so the result reflects what was saved, not the
     * manager's in-memory list.
     */
    private JSONArray stored() throws Exception {
        PositiveReminderManager.getInstance().loadItems();
        return PositiveReminderManager.getInstance().getItems();
    }

    /**
     * Without storage permission the first tap on addPhoto must ask for READ_EXTERNAL_STORAGE;
     * after granting, the empty grid is hidden behind a heading. Items are newest first, so after
     * a photo then a song, cell 0 is the song (type 1) and cell 1 the photo.
     */
    @Test
    public void gridListsRemindersNewestFirstAndDeletesAfterConfirmation() throws Exception {
        startAtHome();
        tap(R.id.positive_reminders_button);
        assertEquals("Positive reminders", title());
        assertEquals("Close", actionLabel());
        tap(R.id.addPhoto);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        grantStorage();
        assertEquals(View.GONE, grid().getVisibility());
        assertEquals("Create your positive reminders", text(activity.getWindow().getDecorView(), R.id.title_view));
        pick(R.id.addPhoto, PHOTO);
        pick(R.id.addMusic, SONG);
        assertEquals(View.VISIBLE, grid().getVisibility());
        assertEquals("Your positive reminders", text(activity.getWindow().getDecorView(), R.id.title_view));
        assertEquals(2, grid().getChildCount());
        // A cell's title is the current month and year, for example "May 2026" in the "MMMM yyyy"
        // format.
        String month = new SimpleDateFormat("MMMM yyyy").format(new Date());
        assertEquals(month, text(grid().getChildAt(0), R.id.title_view));
        assertEquals(1, stored().getJSONObject(0).getInt("type"));
        // Every cursor MediaStoreProvider handed out while the two picks were saved must have been
        // closed by the app.
        for (Cursor cursor : MediaStoreProvider.served) {
            assertTrue("media store cursors are closed", cursor.isClosed());
        }

        ReminderCellAdapter cells = (ReminderCellAdapter) grid().getAdapter();
        // getView for position 1 is given the view built for position 0 as its convert view, so
        // its delete button must act on the photo at position 1, not the song the view was first
        // built for.
        View recycled = cells.getView(1, cells.getView(0, null, grid()), grid());
        tap(recycled.findViewById(R.id.delete_button));
        assertEquals("a recycled cell deletes its own reminder", "Delete this photo reminder?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Answering no leaves both reminders; answering yes on cell 0 then removes the song, so
        // the one left is the photo, type 0.
        answer(DialogInterface.BUTTON_NEGATIVE);

        tap(grid().getChildAt(0).findViewById(R.id.delete_button));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, grid().getChildCount());
        assertEquals(1, stored().length());
        assertEquals(0, stored().getJSONObject(0).getInt("type"));
    }

    @Test
    public void photoReminderShowsThePictureZoomableOrSaysItIsGone() throws Exception {
        openReminders();
        // LOST_PHOTO is saved first and PHOTO second, so cell 0 is PHOTO; once it is deleted, cell
        // 0 becomes LOST_PHOTO, whose file was never written, and opening it must show the "Photo
        // unavailable" dialog instead of the viewer.
        pick(R.id.addPhoto, LOST_PHOTO);
        pick(R.id.addPhoto, PHOTO);
        openCell(0);
        assertTrue(top() instanceof PhotoViewerFragment);
        assertEquals("Photo reminder", title());
        assertEquals("Delete", actionLabel());
        Drawable shown = ((ImageView) view(R.id.image_view)).getDrawable();
        // The 400 by 300 picture is shown at 1024 by 1365, as worked out in phone().
        assertEquals(1024, shown.getIntrinsicHeight());
        assertEquals(1365, shown.getIntrinsicWidth());
        ImageViewTouch image = view(R.id.image_view);
        RectF drawn = image.getBitmapRect();
        // The half-pixel slack allows for rounding when the zoomable view fits the picture to its
        // height.
        assertTrue("drawn inside the view: " + drawn, image.getHeight() > 0
                && drawn.top >= -0.5f && drawn.bottom <= image.getHeight() + 0.5f);

        action();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof PositiveRemindersFragment);
        assertEquals(1, stored().length());

        openCell(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Photo unavailable", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

        back();
        // Replacing the AsyncTask executor with a list holds the picture load until after back()
        // has left the viewer; running the loads afterwards must not bring the viewer back.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        openCell(0);
        back();
        for (Runnable load : loads) {
            load.run();
        }
        idle();
        assertTrue("a load that ends after the screen is left shows nothing", top() instanceof PositiveRemindersFragment);
    }

    /**
     * The song starts when its cell opens; play_button toggles it. On forward_button, a press and
     * release at 37 s leaves it at 37 s, while holding pauses it and moves 4 s per held second, so
     * 2300 ms held moves at least 9 s and at most 4 * held / 1000.
     */
    @Test
    public void musicReminderPlaysWithItsTitleAndStopsWithTheActivity() throws Exception {
        openReminders();
        pick(R.id.addMusic, SONG);
        openCell(0);
        assertTrue(top() instanceof MusicPlayerFragment);
        assertEquals("Morning Song", text(activity.getWindow().getDecorView(), R.id.title_view));
        assertEquals("The Band", text(activity.getWindow().getDecorView(), R.id.artist_view));
        AudioPlayer player = AudioPlayer.getInstance();
        assertTrue(player.getIsPlaying());
        // Taken now, while the song plays, so the end of the test can check the same lock is
        // released.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

        tap(R.id.play_button);
        assertFalse(player.getIsPlaying());
        tap(R.id.play_button);
        assertTrue(player.getIsPlaying());

        View forward = view(R.id.forward_button);
        player.seekTo(37000);
        idle();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; only the
        // action matters to the button here.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals("a short press stays put", 37, player.getPositionInSeconds());

        int from = player.getPositionInSeconds();
        long pressed = System.currentTimeMillis();
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse("held, the song waits", player.getIsPlaying());
        Thread.sleep(2300);
        idle();
        long held = System.currentTimeMillis() - pressed;
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertTrue(player.getIsPlaying());
        int moved = player.getPositionInSeconds() - from;
        assertTrue("4 s a second held", moved >= 9 && moved <= 4 * held / 1000);

        // A hold ended by ACTION_CANCEL instead of ACTION_UP must still resume playback.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        idle();
        assertTrue("a cancelled hold lets go", player.getIsPlaying());

        // While the activity is paused during a hold, the elapsed time must not change for 1200
        // ms; the hold is then released after resuming.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        controller.pause();
        String shown = text(activity.getWindow().getDecorView(), R.id.time_elapsed_view);
        Thread.sleep(1200);
        idle();
        assertEquals("no seek preview while paused", shown, text(activity.getWindow().getDecorView(), R.id.time_elapsed_view));
        controller.resume();
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();

        ((SeekBar) view(R.id.volume_bar)).setProgress(3);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        action();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored().length());
        // Stopping the activity must stop the player and release the wake lock taken when playback
        // began.
        controller.pause().stop();
        assertFalse(player.getIsPlaying());
        assertFalse("the wake lock goes with the sound", lock.isHeld());
    }

    @Test
    public void seekButtonsWaitForAPlayer() throws Exception {
        // A music reminder saved with a title but no uri gives the player nothing to play;
        // pressing and releasing forward must still leave the screen working, so back returns to
        // the grid.
        PositiveReminderManager.getInstance(app).saveReminder(new JSONObject().put("title", "Lost song").put("type", 1));
        openReminders();
        openCell(0);
        View forward = view(R.id.forward_button);
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        back();
        assertTrue(top() instanceof PositiveRemindersFragment);
    }

    /**
     * Saving with empty text keeps the editor open. A saved reminder shows its text in the grid;
     * opened, it is read-only with delete hidden until Edit, and the shown text ends in a newline
     * because that is what the stored file holds.
     */
    @Test
    public void textReminderIsAddedViewedEditedAndDeleted() throws Exception {
        openReminders();
        tap(R.id.addText);
        assertTrue(top() instanceof TextReminderFragment);
        assertEquals("Add text reminder", title());
        assertEquals("Save", actionLabel());
        action();
        assertTrue("empty text saves nothing", top() instanceof TextReminderFragment);

        ((EditText) view(R.id.text_view)).setText("Walks on the beach with my dog");
        action();
        assertTrue(top() instanceof PositiveRemindersFragment);
        assertEquals("Walks on the beach with my dog", text(grid().getChildAt(0), R.id.text_view));

        openCell(0);
        assertEquals("Text reminder", title());
        assertEquals("Edit", actionLabel());
        EditText text = view(R.id.text_view);
        assertEquals("Walks on the beach with my dog\n", text.getText().toString());
        assertFalse(text.isFocusable());
        assertEquals(View.GONE, view(R.id.delete_button).getVisibility());

        action();
        assertEquals("Save", actionLabel());
        assertTrue(text.isFocusable());
        text.setText("Fishing with Dad");
        action();
        assertEquals("Edit", actionLabel());
        // After saving an edit, both the stored introtext and the file at the stored uri hold the
        // new text.
        JSONObject item = stored().getJSONObject(0);
        assertEquals("Fishing with Dad", item.getString("introtext"));
        assertEquals("Fishing with Dad\n", PositiveReminderManager.getInstance().readStringFromFile(item.getString("uri")));

        // Edit switches back to editing, which is when delete_button is shown.
        action();
        tap(R.id.delete_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof PositiveRemindersFragment);
        assertEquals(0, stored().length());
    }

    /**
     * The first tap on addVoice asks for RECORD_AUDIO; once granted, the second opens the
     * recorder. Preview stays disabled until a take ends. A take longer than the 44-byte WAV
     * header enables preview, delete and the save menu item.
     */
    @Test
    public void voiceReminderIsRecordedPreviewedSavedAndPlayed() throws Exception {
        openReminders();
        tap(R.id.addVoice);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(R.id.addVoice);
        assertTrue(top() instanceof VoiceRecorderFragment);
        assertEquals("Add voice reminder", title());
        View preview = view(R.id.previewBtn);
        View delete = view(R.id.deleteBtn);
        assertFalse(preview.isEnabled());

        tap(R.id.recordBtn);
        assertFalse(preview.isEnabled());
        Thread.sleep(600);
        tap(R.id.recordBtn);
        String take = VoiceRecorderFragment.getTempFileName(activity);
        assertTrue(new File(take).length() > 44);
        assertTrue(preview.isEnabled() && delete.isEnabled());
        assertTrue(shadowOf(activity).getOptionsMenu().getItem(0).isEnabled());

        // While previewing, the label reads Stop and delete is disabled until preview is tapped
        // again.
        tap(preview);
        assertEquals("Stop", text(activity.getWindow().getDecorView(), R.id.playTitleTextView));
        assertFalse(delete.isEnabled());
        tap(preview);
        assertEquals("Preview", text(activity.getWindow().getDecorView(), R.id.playTitleTextView));

        // Confirming delete removes the temp take and disables preview again.
        tap(delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(take).exists());
        assertFalse(preview.isEnabled());

        tap(R.id.recordBtn);
        Thread.sleep(600);
        tap(R.id.recordBtn);
        long length = new File(take).length();
        // Saving moves the take out of the temp file: the temp file is gone and the file at the
        // stored uri, type 3, has the same length.
        action();
        assertTrue(top() instanceof PositiveRemindersFragment);
        assertFalse(new File(take).exists());
        JSONObject voice = stored().getJSONObject(0);
        assertEquals(3, voice.getInt("type"));
        assertEquals(length, new File(Uri.parse(voice.getString("uri")).getPath()).length());

        openCell(0);
        assertTrue(top() instanceof VoicePlayerFragment);
        assertEquals("Voice reminder", title());
        tap(R.id.play_button);
        AudioPlayer voicePlayer = AudioPlayer.getInstance();
        assertTrue(voicePlayer.getIsPlaying());
        // From 20000 ms, a press and release on forward skips 5 s, to 25 s, unlike the music
        // player where a short press stays put.
        voicePlayer.seekTo(20000);
        idle();
        View forward = view(R.id.forward_button);
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals("a tap skips five seconds", 25, voicePlayer.getPositionInSeconds());
        controller.pause();
        assertFalse("the reminder pauses with the screen", voicePlayer.getIsPlaying());
        controller.resume();
        assertTrue(voicePlayer.getIsPlaying());
        action();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored().length());
    }

    /**
     * Items are kept newest first, so after three saves r1 is at index 0, the text at 1 and the
     * photo at 2. A 200-character text is stored with a 155-character introtext.
     */
    @Test
    public void managerKeepsRemindersNewestFirstAndFindsThemByIdOrUri() throws Exception {
        PositiveReminderManager manager = PositiveReminderManager.getInstance(app);
        assertTrue(manager.saveReminder("Sunrise", PHOTO, 0));
        assertTrue(manager.saveTextReminder("Notes", new String(new char[200]).replace('\0', 'x')));
        assertTrue(manager.saveReminder(new JSONObject().put("id", "r1").put("uri", SONG)));
        JSONArray items = manager.getItems();
        assertEquals("r1", items.getJSONObject(0).getString("id"));
        assertEquals(155, items.getJSONObject(1).getString("introtext").length());

        assertEquals(2, (int) manager.findReminder(new JSONObject().put("uri", PHOTO)));
        assertEquals(0, (int) manager.findReminder(new JSONObject().put("id", "r1")));
        // A query with an id that matches nothing returns -1 even though its uri matches r1 at
        // index 0, so the uri is not tried when an id is given.
        assertEquals("an id is matched before a uri", -1,
                (int) manager.findReminder(new JSONObject().put("id", "r2").put("uri", SONG)));

        JSONObject text = items.getJSONObject(1);
        assertTrue(manager.updateTextReminder(text, "Short and sweet"));
        assertEquals("Short and sweet", manager.getItems().getJSONObject(1).getString("introtext"));

        // A second delete of the same id finds nothing and returns false; after reloading, the
        // updated text has moved to index 0 because r1 is gone.
        assertTrue(manager.deleteReminder(new JSONObject().put("id", "r1")));
        assertFalse(manager.deleteReminder(new JSONObject().put("id", "r1")));
        manager.loadItems();
        assertEquals(2, manager.getItems().length());
        assertEquals("Short and sweet", manager.getItems().getJSONObject(0).getString("introtext"));
    }

    /**
     * A free name is the title plus the extension; while that file exists the next is tried with
     * _01, _02 and so on, and each extension is numbered on its own, so "May 2026.wav" is still
     * free.
     */
    @Test
    public void filenameForTitleNumbersTitlesThatAreTaken() throws Exception {
        PositiveReminderManager manager = PositiveReminderManager.getInstance(app);
        String dir = manager.baseDirectory();
        assertEquals("May 2026.txt", manager.filenameForTitle("May 2026", "txt", dir));
        new File(dir, "May 2026.txt").createNewFile();
        assertEquals("May 2026_01.txt", manager.filenameForTitle("May 2026", "txt", dir));
        new File(dir, "May 2026_01.txt").createNewFile();
        assertEquals("May 2026_02.txt", manager.filenameForTitle("May 2026", "txt", dir));
        assertEquals("May 2026.wav", manager.filenameForTitle("May 2026", "wav", dir));
    }

    /**
     * Records every duration update and counts time-outs; the list is synchronized because it is
     * read by the test while the recorder adds to it.
     */
    private static class Takes implements AudioRecorder.AudioRecorderListener {
        final List<Long> seconds = Collections.synchronizedList(new ArrayList<Long>());
        int timeOuts;

        @Override public void onTimeOut() { timeOuts++; }
        @Override public void onRecordDurationUpdated(long elapsed) { seconds.add(elapsed); }
    }

    /**
     * Checks the 44-byte little-endian WAV header against the samples written: RIFF size is the
     * length minus 8, format 1 at offset 20, 1 channel at 22, 44100 samples a second at 24, byte
     * rate 88200 at 28 (44100 * 1 channel * 16 bits / 8), 16 bits at 34, and the data size at 40
     * is the length minus 44.
     */
    @Test
    public void recorderWritesAWavWhoseHeaderMatchesItsSamples() throws Exception {
        File wav = new File(app.getCacheDir(), "take.wav");
        AudioRecorder recorder = new AudioRecorder(new Takes(), wav.getPath());
        recorder.startRecording();
        Thread.sleep(600);
        recorder.stop();

        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(88200, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(bytes.length - 44, header.getInt(40));
        assertTrue(header.getInt(40) > 0);
        // Every sample byte after the header is the hum byte 7 from phone()'s source.
        for (int i = 44; i < bytes.length; i++) {
            assertEquals(7, bytes[i]);
        }
    }

    @Test
    public void recorderEndsTheTakeAtTheTimeLimit() throws Exception {
        // Dropping the paced source set in phone() lets the recorder fill its take without waiting
        // in real time.
        ShadowAudioRecord.clearSource();
        File wav = new File(app.getCacheDir(), "long.wav");
        Takes takes = new Takes();
        AudioRecorder recorder = new AudioRecorder(takes, wav.getPath());
        recorder.startRecording();
        // Waits up to 1000 * 20 ms, 20 s, for the time-out, running posted work each pass so
        // listener calls delivered through the main looper arrive.
        for (int i = 0; i < 1000 && takes.timeOuts == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        // One time-out after 180 duration updates, the last being 180, and a file of 44 + 180 *
        // 88200 = 15,876,044 bytes: the take stops at exactly 180 seconds of 88200 bytes each.
        assertEquals(1, takes.timeOuts);
        assertEquals(180, takes.seconds.size());
        assertEquals(180L, (long) takes.seconds.get(179));
        recorder.stop();
        assertEquals(44 + 180 * 88200, wav.length());
    }
}
