/*
 * Covers the app's own back, forward and home navigation, which MyApp keeps in a shared
 * NavigationStack, together with the side menu, settings and about screens. Screens are driven
 * through their buttons. Because the tests call lifecycle methods by hand, the back helper replays
 * the pause and resume the system would perform. The stack's kinds list gives the number of
 * entries, and its index moves as the user goes back or home.
 */
package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationSettingsTest {
    private MyApp app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Device.installSample();
    }

    /** The finished screen leaves and the one under it comes back, as the system does. */
    private static void back(Activity finished, Activity under) {
        // Pause on the finished screen comes first and resume on the screen under it comes second.
        // A destroy, where a test needs one, is called separately afterwards.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(finished);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(under);
    }

    @Test
    public void backForwardAndHomeAcrossScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.findViewById(R.id.main_BackButton).isEnabled());
        // With no navigation yet, back is disabled and forward is drawn at alpha 0.3.
        assertEquals(0.3f, main.findViewById(R.id.main_ForwButton).getAlpha(), 0f);

        Device.tap(main.findViewById(R.id.main_listView), 2);
        WrdActivity word = Device.next(main, WrdActivity.class);
        assertTrue(word.findViewById(R.id.word_BackButton).isEnabled());
        assertEquals(255, ((android.widget.ImageView) word.findViewById(R.id.word_BackButton)).getImageAlpha());

        word.findViewById(R.id.word_BackButton).performClick();
        assertTrue(word.isFinishing());
        // After back, the main screen resumes with forward enabled.
        back(word, main);
        assertTrue(main.findViewById(R.id.main_ForwButton).isEnabled());

        main.findViewById(R.id.main_ForwButton).performClick();
        // Forward starts the article again with the same title and lower-case word.
        Intent again = shadowOf(main).peekNextStartedActivity();
        assertEquals("About this sample", again.getStringExtra("caseword"));
        assertEquals("about this sample", again.getStringExtra("word"));
        WrdActivity reopened = Device.next(main, WrdActivity.class);
        assertEquals("About this sample", ((TextView) reopened.findViewById(R.id.word_wordtextView)).getText().toString());
        // The reopened screen takes slot 1 rather than adding a third entry.
        assertSame(reopened, app.navigationStack.activities.get(1));
        assertEquals(2, app.navigationStack.kinds.size());

        reopened.findViewById(R.id.word_MenuButton).performClick();
        ListView menu = reopened.findViewById(R.id.word_SideMenuLeftListView);
        Device.tap(menu, Device.rows(menu).indexOf(app.getString(R.string.favorites)));
        FavActivity fav = Device.next(reopened, FavActivity.class);
        assertEquals(3, app.navigationStack.kinds.size());
        // Home finishes every screen above the first and moves the index back to 0.
        fav.findViewById(R.id.fav_HomeButton).performClick();
        assertTrue(fav.isFinishing());
        assertTrue(reopened.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(Integer.valueOf(0), app.navigationStack.index);
    }

    @Test
    public void aScreenLeftByBackLeavesTheSharedStateToTheScreenShown() {
        prefs.edit().putBoolean("showArticleNearList", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.tap(main.findViewById(R.id.main_listView), 0);
        MainActivity chapter = Device.next(main, MainActivity.class);
        ListView list = chapter.findViewById(R.id.main_listView);
        Device.tap(list, Device.rows(list).indexOf("First article"));
        WrdActivity word = Device.next(chapter, WrdActivity.class);

        // The system destroys a screen left by back after the one under it has resumed.
        word.findViewById(R.id.word_BackButton).performClick();
        back(word, chapter);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(word);
        // Destroying the screen left by back must not close the shared database, and the page
        // index keeps the chapter's value of 2.
        assertTrue(app.getDatabase().isReady());
        assertEquals(Integer.valueOf(2), app.getPageIndex());

        chapter.findViewById(R.id.main_BackButton).performClick();
        back(chapter, main);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(chapter);
        assertTrue(app.getDatabase().isReady());
    }

    @Test
    public void pushAfterBackDropsTheForwardEntries() {
        // A fresh stack is driven directly, with the second argument as each entry's kind.
        NavigationStack stack = new NavigationStack(app);
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        Activity third = Robolectric.buildActivity(Activity.class).get();
        stack.push(first, 1, 0, 0, 0, "", "", "");
        stack.push(second, 3, 0, 0, 0, "", "", "");
        stack.push(third, 4, 0, 0, 0, "", "", "");
        stack.goBack();
        // Two steps back land on the first entry. The second activity is finished, and the entries
        // after the first stay available for forward.
        stack.goBack();
        assertTrue(second.isFinishing());
        assertTrue(stack.canGoForward());
        assertFalse(stack.canGoBack());
        // Pushing here drops those forward entries, so only the first entry and the new kind 5
        // remain.
        stack.push(third, 5, 0, 0, 0, "", "", "");
        assertFalse(stack.canGoForward());
        assertEquals(2, stack.kinds.size());
        assertEquals(Integer.valueOf(5), stack.kinds.get(1));
    }

    @Test
    public void sideMenuOpensSettingsHistoryAndInformation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = main.findViewById(R.id.main_SideMenuLeftListView);
        String[] entries = {app.getString(R.string.favorites), app.getString(R.string.history), app.getString(R.string.settings), app.getString(R.string.information)};
        Class<?>[] screens = {FavActivity.class, HistActivity.class, SettingsActivity.class, AboutActivity.class};
        // Each pass reopens the drawer, since choosing an entry closes it.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(R.id.main_MenuButton).performClick();
            assertTrue(Device.drawerOpen(menu));
            Device.tap(menu, Device.rows(menu).indexOf(entries[i]));
            assertFalse(Device.drawerOpen(menu));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsStoreFontSizeThemeAndArticlePlacement() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SeekBar) settings.findViewById(R.id.settings_fontSizeSeekBar)).setProgress(50);
        // Progress 50 is expected as a stored font size of 25, also shown in the sample text.
        assertEquals("25", prefs.getString("fontsize", ""));
        TextView sample = settings.findViewById(R.id.settings_fontSizeSampleTextView);
        assertEquals(settings.getString(R.string.sampletext) + " - 25", sample.getText().toString());

        settings.findViewById(R.id.settings_themeButtonGreen).performClick();
        // Green is stored as theme 3 and repaints both the header and the sample's text colour.
        assertEquals("3", prefs.getString("listTheme", ""));
        assertEquals(R.drawable.top_green, shadowOf(settings.findViewById(R.id.settings_topLayout).getBackground()).getCreatedFromResId());
        assertEquals(settings.getColor(R.color.greenword), sample.getCurrentTextColor());

        CheckBox beside = settings.findViewById(R.id.settings_articleNearListCheckBox);
        beside.performClick();
        // The default is the opposite of the box, so a key that was never written fails. The
        // stored value must follow the checkbox whichever way it starts.
        assertEquals(beside.isChecked(), prefs.getBoolean("showArticleNearList", !beside.isChecked()));
        assertEquals(View.GONE, settings.findViewById(R.id.settings_widgetDirLayout).getVisibility());
    }

    @Test
    public void aboutShowsTheTextAndOpensThePrivacyPolicy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_application)).getText().toString());
        // The privacy button opens its link with a view intent.
        about.findViewById(R.id.about_priv_pol_button).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://publisher.example/privacy-policy/", link.getDataString());
    }
}
