/*
 * Drives MainActivity under Robolectric the way a user reaches it, from StartActivity's chalisa
 * button, and checks its pages, tabs, text sizing, playback, sliding panel, recreation and menu.
 * The media player is a shadow that only knows the 3000 ms length registered in setup. Time passes
 * only when idle advances the main looper, and that also drives HCApplication's ad timer.
 */
package com.quavanix.hanumanchalisa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quavanix.fragment.ChalisaFragment;
import com.quavanix.utils.HCApplication;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can recreate the activity as a configuration change would.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    /**
     * Going through the start screen takes the ad chance, so getAdTimer is "false" when each test
     * begins, and tests that need the chance again idle AD_INTERVAL first.
     */
    @Before
    public void openFromTheStartScreen() {
        // The device's part: Robolectric plays no media, so the track's length is registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.quavanix.hanumanchalisa/" + R.raw.chalisa),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.chalisaButton.performClick();
        // The intent StartActivity recorded is replayed, so MainActivity gets whatever extras the
        // real launch carries.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        activity = controller.get();
        idle(0);
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then, including
     * CountDownTimer ticks, while idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Assertions on the returned page only hold if the adapter's getItem hands back the fragment
     * that the pager shows.
     */
    private ChalisaFragment page(int position) {
        return (ChalisaFragment) ((MainActivity.ChalisaPagerAdapter) activity.viewPager.getAdapter()).getItem(position);
    }

    /**
     * Returns the resource id the drawable was loaded from, so icon changes can be compared
     * against R.drawable ids.
     */
    private int drawable(android.widget.ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * computeScroll is normally reached from drawing, so each 16 ms step calls it by hand, and 100
     * steps give the slide 1.6 s to reach its end state.
     */
    private void settlePanel() {
        for (int i = 0; i < 100; i++) {
            idle(16);
            activity.slidingLayout.computeScroll();
        }
    }

    private Intent select(int itemId) {
        activity.onOptionsItemSelected(activity.toolbar.getMenu().findItem(itemId));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The tabs must follow this order, and each page is set without smooth scrolling and then
     * idled so it is built before its views are read.
     */
    @Test
    public void eachTabShowsItsLanguagesTitleAndLyrics() {
        String[] languages = {"Hindi", "Gujarati", "English", "Telugu", "Tamil", "Kannada", "Malayalam", "Oriya", "Bengali"};
        String[] titles = {"हनुमान चालीसा", "હનુમાન ચાલીસા", "Hanuman Chalisa", "హనుమాన చాలీసా", "ஹநுமாந சாலீஸா",
                "ಹನುಮಾನ ಚಾಲೀಸಾ", "ഹനുമാന ചാലീസാ", "ହନୁମାନ ଚାଲୀସା", "হনুমান চালীসা"};
        assertEquals(languages.length, activity.tabLayout.getTabCount());
        for (int i = 0; i < languages.length; i++) {
            assertEquals(languages[i], activity.tabLayout.getTabAt(i).getText().toString());
            activity.viewPager.setCurrentItem(i, false);
            idle(0);
            String lyrics = page(i).lyricsView.getText().toString();
            assertEquals(titles[i], page(i).titleView.getText().toString());
            // Lyrics are checked only by script: their first character must share the title's
            // Unicode block, for example Devanagari for Hindi and Basic Latin for English.
            assertEquals(Character.UnicodeBlock.of(titles[i].charAt(0)), Character.UnicodeBlock.of(lyrics.charAt(0)));
        }
        assertTrue(page(0).lyricsView.getText().toString().contains("जय हनुमान ज्ञान गुन सागर"));
        assertTrue(page(2).lyricsView.getText().toString().contains("Jay hanuman gyan gun sagar"));
    }

    @Test
    public void aLanguageWithoutLyricsKeepsTheLayoutsText() {
        // For a language with no row the helper returns "{}", so the fragment is expected to keep
        // its layout's title and empty lyrics.
        ChalisaFragment fragment = new ChalisaFragment("Sanskrit");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(activity.getString(R.string.app_name), fragment.titleView.getText().toString());
        assertEquals("", fragment.lyricsView.getText().toString());
    }

    @Test
    public void tabsAndPagerMoveTogether() {
        // Selecting a tab moves the pager at once, but setCurrentItem(7) scrolls smoothly, so the
        // tab follows only after a second of idling.
        activity.tabLayout.getTabAt(5).select();
        assertEquals(5, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(7);
        idle(1000);
        assertEquals(7, activity.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void plusAndMinusChangeTheSizeWithinItsBounds() {
        ChalisaFragment fragment = page(0);
        float size = fragment.lyricsView.getTextSize();
        // Each click changes the size by 2 px, and 30 clicks are enough to reach the 64 px cap and
        // the 22 px floor from the starting size.
        fragment.plusButton.performClick();
        assertEquals(size + 2, fragment.lyricsView.getTextSize(), 0.01);
        fragment.minusButton.performClick();
        assertEquals(size, fragment.lyricsView.getTextSize(), 0.01);
        for (int i = 0; i < 30; i++) {
            fragment.plusButton.performClick();
        }
        assertEquals(64, fragment.lyricsView.getTextSize(), 0.01);
        for (int i = 0; i < 30; i++) {
            fragment.minusButton.performClick();
        }
        assertEquals(22, fragment.lyricsView.getTextSize(), 0.01);
    }

    @Test
    public void playUpdatesTheBarAndLabelsAndPauseTakesTheAdChance() {
        HCApplication app = activity.app;
        // Opening from the start screen took the ad chance; startAdTimer gives it back.
        idle(HCApplication.AD_INTERVAL);
        activity.playButton.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, drawable(activity.playButton));
        // At 1.5 s into the 3 s track, progress above 1300 shows the updater has run, and both
        // labels are expected to read "00 : 01".
        idle(1500);
        assertTrue(activity.seekBar.getProgress() > 1300);
        assertEquals("00 : 01", activity.durationText.getText().toString());
        assertEquals("00 : 01", activity.elapsedText.getText().toString());
        assertEquals(R.drawable.ic_pause_circle, drawable(activity.playCircleButton));
        // Pausing with the panel's circle button leaves the ad chance "true", while pausing with
        // playButton after resuming takes the chance and sets it to "false".
        activity.playCircleButton.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals("true", app.getAdTimer());
        activity.playCircleButton.performClick();
        activity.playButton.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, drawable(activity.playButton));
        assertEquals("false", app.getAdTimer());
    }

    @Test
    public void theEndStopsAndResetsUnlessRepeatIsOn() {
        idle(HCApplication.AD_INTERVAL);
        activity.playButton.performClick();
        // 3.5 s outlasts the 3000 ms track, so completion has run: playback has stopped, the bar
        // is at 0, the play icon shows and the ad chance is taken.
        idle(3500);
        assertFalse(activity.isPlaying);
        assertEquals(0, activity.seekBar.getProgress());
        assertEquals(R.drawable.ic_play, drawable(activity.playButton));
        assertEquals("false", activity.app.getAdTimer());
        idle(500);
        assertEquals(0, activity.seekBar.getProgress());

        // With looping on, the same 3.5 s ends with the track still playing, and turning repeat
        // off clears looping again.
        activity.repeatButton.performClick();
        assertTrue(activity.mediaPlayer.isLooping());
        assertEquals(R.drawable.ic_repeat_enable, drawable(activity.repeatButton));
        activity.playButton.performClick();
        idle(3500);
        assertTrue(activity.isPlaying);
        activity.repeatButton.performClick();
        assertFalse(activity.mediaPlayer.isLooping());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        View bar = activity.seekBar;
        long time = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle(0);
        // The player must be seeked to the bar's progress, and the middle of the bar is expected
        // to fall past 1000 ms of the 3000 ms track.
        assertEquals(activity.seekBar.getProgress(), activity.mediaPlayer.getCurrentPosition());
        assertTrue(activity.mediaPlayer.getCurrentPosition() > 1000);
    }

    @Test
    public void thePanelHidesPlayWhenExpandedAndBackCollapsesItThenFinishes() {
        activity.slidingLayout.setPanelState(PanelState.EXPANDED);
        settlePanel();
        assertEquals(View.GONE, activity.playButton.getVisibility());
        // Back on an expanded panel collapses it and shows playButton again rather than finishing
        // the activity.
        activity.onBackPressed();
        settlePanel();
        assertEquals(PanelState.COLLAPSED, activity.slidingLayout.getPanelState());
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());

        activity.slidingLayout.setPanelState(PanelState.EXPANDED);
        settlePanel();
        long time = SystemClock.uptimeMillis();
        activity.slidingLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.slidingLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10, 0));
        settlePanel();
        assertEquals(PanelState.COLLAPSED, activity.slidingLayout.getPanelState());

        // Back on a collapsed panel finishes the activity and releases the player, which leaves
        // mediaPlayer null.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void rotationReleasesTheOldPlayerAndKeepsEachPagesLanguage() {
        activity.playButton.performClick();
        MediaPlayer player = activity.mediaPlayer;
        // recreate replaces the instance, but activity still points at the old one, so the player,
        // handler and progressUpdater checked below belong to the destroyed activity.
        controller.recreate();
        idle(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(activity.handler.hasCallbacks(activity.progressUpdater));
        // This is the tag FragmentPagerAdapter gives page 0, so the restored page is found this
        // way and must still show the Hindi title.
        ChalisaFragment page = (ChalisaFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        assertEquals("हनुमान चालीसा", page.titleView.getText().toString());
    }

    @Test
    public void theMenuSharesContactsAndOpensTheStore() {
        // Share sends plain text that begins with the app's store page.
        Intent share = select(R.id.action_shareapp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id=com.quavanix.hanumanchalisa"));

        // Contact wraps a send intent, with one address and a fixed subject, in a chooser.
        Intent chooser = select(R.id.action_contact);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Contactus", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // More apps and rate open store pages through their data URIs.
        assertEquals("http://play.google.com/store/search?q=pub:Sample+Studio", select(R.id.action_moreapp).getDataString());
        assertEquals("http://play.google.com/store/apps/details?id=com.quavanix.hanumanchalisa", select(R.id.action_rateus).getDataString());
    }
}
