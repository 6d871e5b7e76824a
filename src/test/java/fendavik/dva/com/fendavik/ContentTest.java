/*
 * Drives the running app through its home menu and content screens with AppTest's helpers,
 * checking titles, action bar labels, which fragment is on top and the state of views after each
 * tap. Each screen test starts fresh at the home menu with setup done. Two private readers reach
 * into a fragment field and the pager's children to see what is showing, and the last two tests
 * build views and call DateUtil directly.
 */
package fendavik.dva.com.fendavik;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import fendavik.dva.com.fendavik.fragments.FAQFragment;
import fendavik.dva.com.fendavik.fragments.HomeMenuFragment;
import fendavik.dva.com.fendavik.fragments.NeedHelpFragment;
import fendavik.dva.com.fendavik.fragments.StaySafeFragment;
import fendavik.dva.com.fendavik.fragments.StayingCalmIntroFragment;
import fendavik.dva.com.fendavik.fragments.StayingCalmOutroFragment;
import fendavik.dva.com.fendavik.fragments.StayingCalmStepFragment;
import fendavik.dva.com.fendavik.fragments.WarningSignsFragment;
import fendavik.dva.com.fendavik.ui.InfoDropdownView;
import fendavik.dva.com.fendavik.ui.MenuNextButtonView;
import fendavik.dva.com.fendavik.ui.ProgressDividerView;
import fendavik.dva.com.fendavik.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 15: the home menu, staying calm, FAQs, stay safe and warning signs. */
public class ContentTest extends AppTest {

    @Test
    public void homeMenuOpensEveryAreaWithItsTitle() {
        startAtHome();
        assertTrue(top() instanceof HomeMenuFragment);
        int[] rows = {R.id.staying_calm_button, R.id.positive_reminders_button, R.id.support_network_button,
                R.id.faq_button, R.id.stay_safe_button, R.id.warning_signs_button, R.id.settings_button};
        String[] titles = {"Staying calm", "Positive reminders", "Support network", "FAQs", "Stay safe",
                "Warning signs", "Personal settings"};
        // Each area is opened, then closed with back, so every row is tapped from the home menu.
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertEquals(titles[i], title());
            back();
            assertTrue(top() instanceof HomeMenuFragment);
        }
        tap(R.id.help_button);
        assertTrue(top() instanceof NeedHelpFragment);
    }

    private MediaPlayer player() throws Exception {
        // Reads the private player of the StayingCalmStepFragment on top; Field.get throws if
        // another fragment is showing.
        Field field = StayingCalmStepFragment.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(top());
    }

    private String pageTitle() {
        ViewPager pager = view(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page in view is the one whose left edge matches the pager's scroll offset;
            // between pages none matches and null comes back.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.title_view)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void stayingCalmStepsThroughSeeHearAndTouchWithItsRecordings() throws Exception {
        startAtHome();
        tap(R.id.staying_calm_button);
        assertTrue(top() instanceof StayingCalmIntroFragment);
        assertEquals("Next", actionLabel());

        action();
        assertTrue(top() instanceof StayingCalmStepFragment);
        ViewPager pager = view(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("See", pageTitle());
        assertEquals("Next", actionLabel());
        // The male voice is the starting choice.
        assertTrue(((CheckBox) view(R.id.btn_male)).isChecked());

        tap(R.id.btn_play);
        assertTrue(player().isPlaying());
        tap(R.id.btn_play);
        assertFalse(player().isPlaying());

        // Picking female stores false under PREFS_KEY_MALE_FEMALE and clears the male box, so the
        // two boxes act as one choice.
        tap(R.id.btn_female);
        assertFalse(prefs.getBoolean("PREFS_KEY_MALE_FEMALE", true));
        assertFalse(((CheckBox) view(R.id.btn_male)).isChecked());

        // Muting silences STREAM_MUSIC and clears the female box too.
        tap(R.id.btn_mute);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertFalse(((CheckBox) view(R.id.btn_female)).isChecked());
        // As on a phone, a released player throws when it is used.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.pause();
        assertFalse("the stream is unmuted while the screen is away", audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Resume restores the mute that pause lifted.
        controller.resume();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        SeekBar seek = view(R.id.seek_music);
        // Nudges the seek bar while muted; with EMULATE on, this and the male tap throw if they
        // reach a player in a wrong state.
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Picking a voice ends the mute and stores true.
        tap(R.id.btn_male);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(prefs.getBoolean("PREFS_KEY_MALE_FEMALE", false));

        action();
        // Three steps, 0 to 2: the action advances one page and reads Done on the last.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Next", actionLabel());
        action();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Done", actionLabel());
        // Back inside the pager steps to the previous page rather than leaving it.
        back();
        assertEquals(1, pager.getCurrentItem());
        action();
        // From page 1, one action reaches page 2 and the next leaves for the outro.
        action();
        assertTrue(top() instanceof StayingCalmOutroFragment);

        // Repeat starts over at the intro, not at the first step.
        tap(R.id.repeat_button);
        assertTrue(top() instanceof StayingCalmIntroFragment);
        action();
        back();
        assertTrue("back from the first step leaves the pager", top() instanceof StayingCalmIntroFragment);
        // Four actions: intro to steps 0, 1 and 2, then the outro.
        action();
        action();
        action();
        action();
        tap(R.id.getsupport_button);
        assertTrue(top() instanceof NeedHelpFragment);
        // Back from help returns to the screen holding done_button, which leads home.
        back();
        tap(R.id.done_button);
        assertTrue(top() instanceof HomeMenuFragment);
    }

    private InfoDropdownView panel(int index) {
        return (InfoDropdownView) ((LinearLayout) view(R.id.items_container)).getChildAt(index);
    }

    private boolean isOpen(InfoDropdownView panel) {
        return panel.findViewById(R.id.dropdown_container).getVisibility() == View.VISIBLE;
    }

    @Test
    public void faqPanelsOpenOneAtATime() {
        startAtHome();
        tap(R.id.faq_button);
        assertTrue(top() instanceof FAQFragment);
        assertEquals("Done", actionLabel());
        LinearLayout items = view(R.id.items_container);
        assertEquals(5, items.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertFalse(isOpen(panel(i)));
        }
        assertEquals("What is a support network?",
                ((TextView) panel(0).findViewById(R.id.title_text_view)).getText().toString());

        // Taps go to each panel's button_container, the area that toggles it.
        tap(panel(0).findViewById(R.id.button_container));
        assertTrue(isOpen(panel(0)));
        // Opening a second panel closes the one open before.
        tap(panel(1).findViewById(R.id.button_container));
        assertTrue(isOpen(panel(1)));
        assertFalse(isOpen(panel(0)));
        action();
        assertTrue(top() instanceof HomeMenuFragment);
    }

    @Test
    public void staySafeAndWarningSignsShowOpenPanels() {
        startAtHome();
        tap(R.id.stay_safe_button);
        assertTrue(top() instanceof StaySafeFragment);
        assertEquals("Close", actionLabel());
        assertEquals(4, ((LinearLayout) view(R.id.items_container)).getChildCount());
        // Stay safe panels start open, unlike the FAQ ones; the first and last are checked.
        assertTrue(isOpen(panel(0)) && isOpen(panel(3)));
        // Each ■ marker is removed and a BulletSpan starts where it stood: "Call now" is 8
        // characters, so the first bullet starts at 8, and "one" adds 3 for 11. The b tags are
        // rendered, not shown.
        panel(0).setDropdownText("<b>Call</b> now■one■two");
        Spanned tips = (Spanned) ((TextView) panel(0).findViewById(R.id.dropdown_text_view)).getText();
        assertEquals("Call nowonetwo", tips.toString());
        BulletSpan[] bullets = tips.getSpans(0, tips.length(), BulletSpan.class);
        assertEquals("bullets stand where their markers stood", 8, tips.getSpanStart(bullets[0]));
        assertEquals(11, tips.getSpanStart(bullets[1]));
        // Close leaves stay safe so that the warning signs row can be tapped next.
        action();

        tap(R.id.warning_signs_button);
        assertTrue(top() instanceof WarningSignsFragment);
        assertEquals(1, ((LinearLayout) view(R.id.items_container)).getChildCount());
        assertTrue(isOpen(panel(0)));
        // The single panel hides its arrow and ignores taps, staying open.
        assertEquals(View.GONE, panel(0).findViewById(R.id.arrow_image_view).getVisibility());
        tap(panel(0).findViewById(R.id.button_container));
        assertTrue("the fixed panel stays open", isOpen(panel(0)));
        String text = ((TextView) panel(0).findViewById(R.id.dropdown_text_view)).getText().toString();
        // The answer's HTML is rendered, so its list markup does not appear as text.
        assertTrue(text.contains("Call Triple Zero (000)") && !text.contains("<li>"));
        action();
        assertTrue(top() instanceof HomeMenuFragment);
    }

    @Test
    public void progressDividerAndMenuButtonBuildInCode() {
        ProgressDividerView divider = new ProgressDividerView(startAtHome());
        // Fill is clamped to 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
        divider.setFillWidth(1.5f);
        assertEquals(1f, divider.getFillProgress(), 0);
        divider.setFillWidth(-0.2f);
        assertEquals(0f, divider.getFillProgress(), 0);
        divider.setFillWidth(0.25f);
        divider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6, View.MeasureSpec.EXACTLY));
        divider.layout(0, 0, 400, 6);
        // Laid out 400 wide, a 0.25 fill gives the fill view 400 × 0.25 = 100 pixels.
        assertEquals("a quarter after none", 100, divider.findViewById(R.id.fill_view).getWidth());

        MenuNextButtonView button = new MenuNextButtonView(activity);
        // Built in code with no attributes, the button's label is empty.
        assertEquals("", ((TextView) button.findViewById(R.id.labelTextView)).getText().toString());
    }

    @Test
    public void dateUtilFormatsSecondsAndMillis() {
        // 3725 s = 1 h 2 min 5 s; 125 s, under an hour, gives 02:05 with no hour part.
        assertEquals("1:02:05", DateUtil.formatToTimeFromSeconds(3725));
        assertEquals("02:05", DateUtil.formatToTimeFromSeconds(125));
        // Minutes are not folded into hours: 3725 s is 62 min 5 s.
        assertEquals("62:05", DateUtil.formatToMinutesFromSeconds(3725));
        // 61999 ms is cut to 61 whole seconds, 01:01.
        assertEquals("01:01", DateUtil.formatToTimeFromMillis(61999));
    }
}
