package fendavik.dva.com.fendavik;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import fendavik.dva.com.fendavik.model.PositiveReminderManager;
import fendavik.dva.com.fendavik.util.AudioPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does and taps through it. The app's singletons live as long as
 * its process; here they are cleared before each test, as a fresh process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected SharedPreferences prefs;

    @Before
    public void freshProcess() throws Exception {
        clearStatic(PositiveReminderManager.class, "mInstance");
        clearStatic(AudioPlayer.class, "mInstance");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every recording and song on this phone lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Operation_life_shared_Preferences", 0);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The launcher opens SplashActivity, which hands on to MainActivity. */
    protected MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Starts at the home menu, with setup done. */
    protected MainActivity startAtHome() {
        prefs.edit().putBoolean("PREFS_KEY_ACCEPTED_LICENSE", true)
                .putBoolean("PREFS_KEY_SETUP_DATA_COLLECTION", true).commit();
        return start();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment top() {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void tap(int id) {
        tap(view(id));
    }

    protected void tap(View view) {
        view.performClick();
        idle();
    }

    /** Taps the action bar's one action. */
    protected void action() {
        shadowOf(activity).clickMenuItem(R.id.action_next);
        idle();
    }

    protected String actionLabel() {
        activity.invalidateOptionsMenu();
        idle();
        return shadowOf(activity).getOptionsMenu().getItem(0).getTitle().toString();
    }

    protected String title() {
        return ((TextView) activity.getActionBar().getCustomView()).getText().toString();
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    /** Taps a button of the dialog on screen. */
    protected void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
    }
}
