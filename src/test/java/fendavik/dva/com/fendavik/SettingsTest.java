/*
 * Drives the settings screens through Robolectric: the reminder notification choice, the alarm it
 * schedules and the notification that alarm posts, and the data collection switch that controls
 * analytics logging. Tests reach the screens through the AppTest helpers and read the stored
 * choices back from prefs. Alarms are inspected through the shadow AlarmManager, and analytics
 * hits are read back as log lines under the "DVA Analytics" tag.
 */
package fendavik.dva.com.fendavik;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;

import fendavik.dva.com.fendavik.fragments.DataCollectionFragment;
import fendavik.dva.com.fendavik.fragments.NeedHelpFragment;
import fendavik.dva.com.fendavik.fragments.ReminderNotificationFragment;
import fendavik.dva.com.fendavik.fragments.SettingsFragment;
import fendavik.dva.com.fendavik.services.AlarmReceiverService;
import fendavik.dva.com.fendavik.services.AlarmService;
import fendavik.dva.com.fendavik.ui.RadioButtonView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11 and 17: the reminder notification, data collection and settings. */
public class SettingsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The shadow of the application's AlarmManager, which records alarms instead of scheduling
     * them, so tests can read and fire them.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void openSettings() {
        startAtHome();
        tap(R.id.settings_button);
        assertTrue(top() instanceof SettingsFragment);
        assertEquals("Personal settings", title());
    }

    /**
     * The options open with never, child 8, selected; tapping child 0 stores code 4 and leaves
     * child 0 the only one selected among the even-indexed children checked.
     */
    @Test
    public void reminderNotificationStoresTheChoiceAndSchedulesTheAlarm() {
        openSettings();
        tap(R.id.notification_button);
        assertTrue(top() instanceof ReminderNotificationFragment);
        assertEquals("My Settings", title());
        assertEquals("Save", actionLabel());
        assertEquals(View.GONE, view(R.id.next_reminder_text_view).getVisibility());

        LinearLayout options = view(R.id.items_container);
        RadioButtonView week = (RadioButtonView) options.getChildAt(0);
        RadioButtonView never = (RadioButtonView) options.getChildAt(8);
        assertTrue(never.isSelected());
        tap(week);
        assertEquals(4, prefs.getInt("PREFS_KEY_NOTIFICATION_REMINDER", -1));
        assertTrue(week.isSelected());
        assertFalse(never.isSelected());
        for (int i = 2; i <= 8; i += 2) {
            assertFalse(options.getChildAt(i).isSelected());
        }

        long before = System.currentTimeMillis();
        action();
        assertTrue(top() instanceof SettingsFragment);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Saving schedules an alarm about seven days ahead, within an hour of before plus seven
        // days, aimed at AlarmReceiverService; reopening the screen then shows the next reminder
        // line.
        assertEquals(before + 7 * AlarmManager.INTERVAL_DAY, alarm.getTriggerAtMs(), 60 * 60 * 1000);
        assertEquals(AlarmReceiverService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        tap(R.id.notification_button);
        TextView line = view(R.id.next_reminder_text_view);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertTrue(line.getText().toString().startsWith("Your next reminder will occur on"));
    }

    @Test
    public void setupAlarmAddsTheChosenDaysAndNeverSchedulesNothing() {
        // Each pair is a stored code and the days ahead setupAlarm must schedule: code 4 is 7
        // days, 1 is 30, 2 is 60 and 3 is 90, each matched within a second and each recording
        // PREFS_KEY_NEXT_REMINDER.
        int[][] codesAndDays = {{4, 7}, {1, 30}, {2, 60}, {3, 90}};
        for (int[] codeAndDays : codesAndDays) {
            prefs.edit().putInt("PREFS_KEY_NOTIFICATION_REMINDER", codeAndDays[0]).commit();
            Calendar expected = Calendar.getInstance();
            expected.add(Calendar.DAY_OF_YEAR, codeAndDays[1]);
            ReminderNotificationFragment.setupAlarm(app);
            assertEquals(expected.getTimeInMillis(), alarms().getNextScheduledAlarm().getTriggerAtMs(), 1000);
            assertTrue(prefs.contains("PREFS_KEY_NEXT_REMINDER"));
        }

        // With code 0, after cancelling, setupAlarm schedules nothing and the next reminder key is
        // removed.
        prefs.edit().putInt("PREFS_KEY_NOTIFICATION_REMINDER", 0).commit();
        ReminderNotificationFragment.cancelAlarm(app);
        ReminderNotificationFragment.setupAlarm(app);
        assertNull(alarms().getNextScheduledAlarm());
        assertFalse(prefs.contains("PREFS_KEY_NEXT_REMINDER"));
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheAppAndReschedules() {
        prefs.edit().putInt("PREFS_KEY_NOTIFICATION_REMINDER", 1).commit();
        ReminderNotificationFragment.setupAlarm(app);
        // Firing the alarm starts AlarmService through the receiver; starting that service posts
        // one notification titled FendaVik that opens SplashActivity, and one alarm is still
        // scheduled afterwards.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("FendaVik", shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.reminder_text), shadowOf(notification).getContentText().toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    /**
     * Analytics hits appear as log lines under this tag, so the tests count and read them here.
     */
    private List<ShadowLog.LogItem> hits() {
        return ShadowLog.getLogsForTag("DVA Analytics");
    }

    /**
     * Nothing is logged while the switch starts off; turning it on stores the choice and logs a
     * VERBOSE hit with the tracking action, and saving logs the screen's category.
     */
    @Test
    public void analyticsHitsAreSentOnlyAfterTheUserOptsIn() {
        openSettings();
        tap(R.id.data_collection_button);
        assertTrue(top() instanceof DataCollectionFragment);
        assertEquals("My Settings", title());
        assertEquals("Save", actionLabel());
        Switch optIn = view(R.id.data_collection_switch);
        assertFalse(optIn.isChecked());
        assertTrue(hits().isEmpty());

        tap(optIn);
        assertTrue(prefs.getBoolean("PREFS_KEY_DATA_COLLECTION", false));
        assertTrue(hits().get(0).msg.contains("action=Data Trackingtrue"));
        assertEquals(Log.VERBOSE, hits().get(0).type);

        action();
        assertTrue(top() instanceof SettingsFragment);
        assertTrue(hits().get(hits().size() - 1).msg.contains("category=My Settings - Data Collection"));
        tap(R.id.data_collection_button);
        // next_button must close the screen as the toolbar action does.
        tap(R.id.next_button);
        assertTrue("the Save button closes the screen as the action does", top() instanceof SettingsFragment);

        // After the switch is turned off again, neither saving nor opening the help screen may log
        // a hit, so the count taken after the tap must stay the same.
        tap(R.id.data_collection_button);
        tap(R.id.data_collection_switch);
        int sent = hits().size();
        action();
        tap(R.id.help_button);
        assertTrue(top() instanceof NeedHelpFragment);
        assertEquals(sent, hits().size());
    }
}
