/*
 * Checks StartActivity's four buttons under Robolectric: their labels, the intents they start, and
 * how the chalisa button takes and returns HCApplication's ad chance. JUnit makes a new instance
 * for each test method, so every test gets a fresh activity and application.
 */
package com.quavanix.hanumanchalisa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavanix.utils.HCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final StartActivity activity = Robolectric.setupActivity(StartActivity.class);

    private final HCApplication app = (HCApplication) activity.getApplication();

    /**
     * Clicks the button and returns the intent the click started, which each call consumes from
     * the shadow's queue.
     */
    private Intent click(View button) {
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsFourLabelledButtons() {
        assertEquals("Hanuman Chalisa", activity.chalisaButton.getText().toString());
        assertEquals("About", activity.aboutButton.getText().toString());
        assertEquals("More Apps", activity.moreAppsButton.getText().toString());
        assertEquals("Rate App", activity.rateAppButton.getText().toString());
        assertEquals(View.VISIBLE, activity.rateAppButton.getVisibility());
    }

    @Test
    public void chalisaOpensMainActivityAndTakesTheAdChance() {
        assertEquals(MainActivity.class.getName(), click(activity.chalisaButton).getComponent().getClassName());
        // The click takes the ad chance even though no ad is shown.
        assertEquals("false", app.getAdTimer());
        // No ad is loaded: the timer stays "false" until startAdTimer's interval is over.
        assertEquals(MainActivity.class.getName(), click(activity.chalisaButton).getComponent().getClassName());
        // Just short of AD_INTERVAL the timer has not finished yet, and the last 2000 ms let
        // onFinish run.
        ShadowLooper.idleMainLooper(HCApplication.AD_INTERVAL - 2000, TimeUnit.MILLISECONDS);
        assertEquals("false", app.getAdTimer());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("true", app.getAdTimer());
    }

    @Test
    public void closingTheStartInterstitialOpensMainActivity() {
        activity.chalisaButton.performClick();
        // Consumes the intent from the click, so the next one must come from onAdClosed.
        shadowOf(activity).getNextStartedActivity();
        // Calls the start interstitial's listener as if the ad had been closed.
        app.interstitialAd.getAdListener().onAdClosed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsItsText() {
        Intent intent = click(activity.aboutButton);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The about layout's first child under the content frame is expected to be its text view.
        TextView text = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
    }

    @Test
    public void moreAppsAndRateOpenTheStore() {
        // Both buttons open store pages with ACTION_VIEW, using the same URIs that
        // MainActivityTest expects from the menu.
        Intent more = click(activity.moreAppsButton);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("http://play.google.com/store/search?q=pub:Sample+Studio", more.getDataString());
        Intent rate = click(activity.rateAppButton);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.quavanix.hanumanchalisa", rate.getDataString());
    }
}
