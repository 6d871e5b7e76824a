/*
 * Drives the activity through AppTest's helpers and checks that the SharedPreferences flags
 * written along the way decide which screen each start() opens. A fresh install walks from the
 * licence to the home menu, a state with only the licence accepted resumes at the setup choice,
 * and back navigation pops a screen before it finishes the activity.
 */
package fendavik.dva.com.fendavik;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import org.junit.Test;

import fendavik.dva.com.fendavik.fragments.CreateSupportNetworkFragment;
import fendavik.dva.com.fendavik.fragments.DataCollectionFragment;
import fendavik.dva.com.fendavik.fragments.HomeMenuFragment;
import fendavik.dva.com.fendavik.fragments.PositiveRemindersFragment;
import fendavik.dva.com.fendavik.fragments.ReminderNotificationFragment;
import fendavik.dva.com.fendavik.fragments.SetupFragment;
import fendavik.dva.com.fendavik.fragments.UserLicenseFragment;
import fendavik.dva.com.fendavik.fragments.WelcomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1 to 3: the start, the licence and the setup flow. */
public class StartTest extends AppTest {

    @Test
    public void freshInstallWalksFromTheLicenceThroughSetupToTheHomeMenu() {
        start();
        assertTrue(top() instanceof UserLicenseFragment);
        assertEquals("Setup", title());

        View next = view(R.id.next_button);
        // The Next button begins below the screen because of its negative bottom margin; it is
        // expected back at 0 only after the scroll view reaches its end and the posted work has
        // run.
        assertTrue(((RelativeLayout.LayoutParams) next.getLayoutParams()).bottomMargin < 0);
        ScrollView scroll = view(R.id.scroll_view);
        // Scrolling to the child's full height overshoots the real maximum, which is the child
        // height minus the viewport; ScrollView clamps this, so the view lands at the bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idle();
        assertEquals(0, ((RelativeLayout.LayoutParams) next.getLayoutParams()).bottomMargin);

        tap(next);
        assertTrue(prefs.getBoolean("PREFS_KEY_ACCEPTED_LICENSE", false));
        assertTrue(top() instanceof WelcomeFragment);
        assertEquals("Next", actionLabel());

        action();
        assertTrue(prefs.getBoolean("PREFS_KEY_SETUP_WELCOME", false));
        assertTrue(top() instanceof CreateSupportNetworkFragment);
        assertEquals("Next", actionLabel());

        action();
        assertTrue(prefs.getBoolean("PREFS_KEY_CREATE_SUPPORT_NETWORK", false));
        assertTrue(top() instanceof PositiveRemindersFragment);
        assertEquals("Next", actionLabel());

        // The reminders step is the only one here with no flag asserted.
        action();
        assertTrue(top() instanceof ReminderNotificationFragment);
        assertEquals("Next", actionLabel());

        action();
        assertTrue(prefs.getBoolean("PREFS_KEY_SETUP_REMINDER_NOTIFICATION", false));
        assertTrue(top() instanceof DataCollectionFragment);
        assertEquals("Save", actionLabel());

        action();
        assertTrue(prefs.getBoolean("PREFS_KEY_SETUP_DATA_COLLECTION", false));
        assertTrue(top() instanceof HomeMenuFragment);
        // Only one back-stack entry remains once the home menu is reached.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());

        // With every flag now set, a restart skips both the licence and setup.
        start();
        assertTrue(top() instanceof HomeMenuFragment);
    }

    @Test
    public void acceptedLicenceWithoutSetupStartsAtTheSetupScreen() {
        // commit() writes synchronously, so the flag is stored before start() reads it, whereas
        // apply() would write in the background.
        prefs.edit().putBoolean("PREFS_KEY_ACCEPTED_LICENSE", true).commit();
        start();
        assertTrue(top() instanceof SetupFragment);

        // Setup later sets no setup flag, so the restart below shows the setup choice again, and
        // that is why setup_now_button can be tapped.
        tap(R.id.setup_later_button);
        assertTrue(top() instanceof HomeMenuFragment);

        start();
        tap(R.id.setup_now_button);
        assertTrue(top() instanceof CreateSupportNetworkFragment);
        // The two actions go from the network editor through positive reminders to the
        // notification screen, as in the fresh-install walk.
        action();
        action();
        assertTrue("reminders go on to the notification in setup", top() instanceof ReminderNotificationFragment);
    }

    @Test
    public void backStepsBackAndLeavesFromTheFirstScreen() {
        startAtHome();
        tap(R.id.faq_button);
        back();
        assertTrue(top() instanceof HomeMenuFragment);
        assertFalse(activity.isFinishing());
        // The home menu has nothing left to pop, so this second back finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }
}
