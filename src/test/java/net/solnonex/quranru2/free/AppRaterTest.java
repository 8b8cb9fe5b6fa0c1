/*
 * Tests of AppRater's prompt to rate the app, driven through its own preferences file. Each test
 * presets launch_count and date_firstlaunch, calls maybeShowRateDialog and presses the shown
 * dialog's buttons. The tests expect the prompt after 25 launches and more than 3 days since the
 * first launch. After dontshowagain is set, the prompt never shows again.
 */
package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private MyApp app;
    private SharedPreferences rater;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        rater = app.getSharedPreferences("apprater", 0);
    }

    /**
     * Presets the count and a first-launch time daysAgo days back, as if that many launches had
     * already happened.
     */
    private void launched(long count, long daysAgo) {
        rater.edit().putLong("launch_count", count).putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    /**
     * Depth-first search of a view tree for a Button with exactly this text; returns null when
     * none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private Dialog showAfter25LaunchesAnd3Days() {
        // 24 becomes 25 with the call's own launch, and 4 days is past the 3-day wait.
        launched(24, 4);
        new AppRater().maybeShowRateDialog(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void mainScreenShowsTheDialogAndRateOpensTheStoreForGood() throws Exception {
        Device.installSample();
        launched(24, 4);
        // Building MainActivity runs the rater itself, so the dialog appears without a direct
        // call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        button(dialog.getWindow().getDecorView(), main.getString(R.string.ratethisapp)).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=net.solnonex.quranru2.free", store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(rater.getBoolean("dontshowagain", false));
    }

    @Test
    public void waitsFor25LaunchesAnd3Days() {
        // 23 + 1 launches is short of 25. Then 30 launches within 2 days is still too soon.
        launched(23, 4);
        new AppRater().maybeShowRateDialog(app);
        assertNull(ShadowDialog.getLatestDialog());
        launched(30, 2);
        new AppRater().maybeShowRateDialog(app);
        assertNull(ShadowDialog.getLatestDialog());
        // Each call adds one launch even when no dialog shows, so 30 became 31.
        assertEquals(31, rater.getLong("launch_count", 0));
    }

    @Test
    public void remindLaterResetsTheCountAndNoThanksStopsForGood() {
        Dialog dialog = showAfter25LaunchesAnd3Days();
        button(dialog.getWindow().getDecorView(), app.getString(R.string.remindmelater)).performClick();
        // Remind later sets the count back to 0 and leaves the prompt enabled.
        assertEquals(0, rater.getLong("launch_count", -1));
        assertFalse(rater.getBoolean("dontshowagain", false));

        dialog = showAfter25LaunchesAnd3Days();
        button(dialog.getWindow().getDecorView(), app.getString(R.string.nothanks)).performClick();
        assertTrue(rater.getBoolean("dontshowagain", false));
        // After no thanks, even 100 launches over 10 days leave the count at 100, so the call
        // returns before counting.
        launched(100, 10);
        new AppRater().maybeShowRateDialog(app);
        assertEquals(100, rater.getLong("launch_count", 0));
    }
}
