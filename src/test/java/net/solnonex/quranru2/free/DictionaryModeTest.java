/*
 * Robolectric tests for the dictionary builds, where each article has a direction that search,
 * speech and the widget go by. setUp clears isReference and installs the sample with articles 1 to
 * 4 set to direction 1 and articles 5 and 6 set to direction 2. The tests cover search filtering
 * with the three direction buttons, and Speaker choosing between the device engine and an online
 * voice. They also cover the widget's direction setting and the paid build's licence check, which
 * is reached by setting private fields of MainActivity through reflection.
 */
package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

/** The dictionary builds of the same code: MyApp.isReference false. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryModeTest {
    private MyApp app;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        // Cleared before installSample and before any activity is built, so every screen in these
        // tests starts in dictionary mode.
        app.isReference = false;
        Device.installSample(
                "UPDATE dictionary SET direction = 1 WHERE _id IN (1, 2, 3, 4)",
                "UPDATE dictionary SET direction = 2 WHERE _id IN (5, 6)");
    }

    private static void type(MainActivity main, String word) {
        ((EditText) main.findViewById(R.id.main_searchEdit)).setText(word);
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.main_listView);
    }

    /**
     * Identifies the middle button's current drawable by the resource it was created from, which
     * shows the chosen direction.
     */
    private static int icon(MainActivity main) {
        return shadowOf(((ImageButton) main.findViewById(R.id.main_DirMidButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchByDirectionAndTheDirectionButtons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Direction 0 covers both directions: the both-ways icon, and all three rows matching s.
        assertEquals(R.drawable.ic_code_white_36dp, icon(main));
        type(main, "s");
        assertEquals(Arrays.asList("Second article", "Second note", "Summary"), Device.rows(list(main)));

        main.findViewById(R.id.main_Dir2Button).performClick();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("dictdirection", 0));
        assertEquals(R.drawable.ic_chevron_left_white_36dp, icon(main));
        // Direction 2 keeps its two matches. Direction 1 below keeps its single match.
        assertEquals(Arrays.asList("Second article", "Summary"), Device.rows(list(main)));

        main.findViewById(R.id.main_Dir1Button).performClick();
        assertEquals(R.drawable.ic_chevron_right_white_36dp, icon(main));
        assertEquals(Arrays.asList("Second note"), Device.rows(list(main)));

        // The middle button cycles 1 -> 2 -> 0 -> 1.
        main.findViewById(R.id.main_DirMidButton).performClick();
        // From direction 1 the middle button goes to 2, then to 0, where the both-ways icon and
        // all three rows return.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("dictdirection", 0));
        main.findViewById(R.id.main_DirMidButton).performClick();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("dictdirection", -1));
        assertEquals(R.drawable.ic_code_white_36dp, icon(main));
        assertEquals(3, Device.rows(list(main)).size());

        type(main, "zzz");
        // A word with no match leaves the list empty.
        assertTrue(Device.rows(list(main)).isEmpty());
    }

    @Test
    public void speechUsesDeviceTtsThenTheOnlineVoiceElseSaysItIsNotReady() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Speaker speaker = main.pronouncer;
        // The test reports the engine as ready itself. The ru_RU locale added next is what lets
        // the device speak direction 1.
        speaker.onInit(TextToSpeech.SUCCESS);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ru", "RU", "POSIX"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // Direction 1 is Russian: the device speaks it; a second tap while speaking stops.
        speaker.speak("privet", 1);
        assertEquals("privet", shadowOf(tts).getLastSpokenText());
        // onStart marks an utterance as playing, so the next speak call stops the engine instead
        // of speaking, and the last spoken text stays privet.
        speaker.onStart("id");
        speaker.speak("again", 1);
        assertTrue(shadowOf(tts).isStopped());
        assertEquals("privet", shadowOf(tts).getLastSpokenText());
        // The engine reports the stopped utterance through onStop; the next tap speaks again.
        speaker.onStop("id", true);
        speaker.speak("again", 1);
        assertEquals("again", shadowOf(tts).getLastSpokenText());
        speaker.onDone("id");

        // Direction 2 is Arabic, which the device lacks: the online voice needs the network.
        Device.storageAndNetwork(false);
        speaker.speak("salam", 2);
        // Without the network the online voice cannot be used, and a no-connection toast is shown.
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        Device.storageAndNetwork(true);
        ShadowToast.reset();
        speaker.speak("salam", 2);
        // With the network there is no toast, and the device engine is not used: its last text is
        // still again.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("again", shadowOf(tts).getLastSpokenText());
        assertTrue(speaker.canSpeak(2));

        // The reference build has no voice at all.
        app.isReference = true;
        // Setting isReference to true turns speech off. speak shows the not-initialised toast, and
        // canSpeak(1) is false.
        speaker.speak("privet", 1);
        assertEquals(app.getString(R.string.ttsnotinit), ShadowToast.getTextOfLatestToast());
        assertTrue(!speaker.canSpeak(1));
    }

    @Test
    public void widgetDirectionSettingPicksArticlesOfThatDirection() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The widget direction row is visible in dictionary mode. Picking the second radio button
        // stores the direction2 string, not a number.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_widgetDirLayout).getVisibility());
        settings.findViewById(R.id.settings_widgetRadioButton2).performClick();
        assertEquals(app.getString(R.string.direction2), PreferenceManager.getDefaultSharedPreferences(app).getString("widgetDirection", ""));

        // Of the ids the widget draws (1 to 5), only article 5 has direction 2.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget.class, R.layout.layout_widget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // The word view's text must end with the title of article 5.
        assertTrue(((TextView) widget.findViewById(R.id.widgetWord)).getText().toString().endsWith("Second article"));
    }

    @Test
    public void paidBuildLicenceCheckIsRefusedAndBlocksAfterTheGracePeriod() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // What onCreate builds when the isfree resource is not "true".
        java.lang.reflect.Field checker = MainActivity.class.getDeclaredField("licenseChecker");
        checker.setAccessible(true);
        checker.set(main, new com.google.android.vending.licensing.LicenseChecker(main,
                new com.google.android.vending.licensing.ServerManagedPolicy(main, null), main.BASE64_PUBLIC_KEY));
        java.lang.reflect.Field callback = MainActivity.class.getDeclaredField("licenseCallback");
        callback.setAccessible(true);
        // LicenseCallback is an inner class. It is looked up by its binary name with $ and built
        // with the enclosing MainActivity as its only constructor argument.
        java.lang.reflect.Constructor<?> make = Class.forName(MainActivity.class.getName() + "$LicenseCallback").getDeclaredConstructor(MainActivity.class);
        make.setAccessible(true);
        callback.set(main, make.newInstance(main));
        // isFree false makes updateAdVisibility take the paid-build path.
        app.isFree = false;

        main.updateAdVisibility();
        // The paid build hides the ads. With no lastlicensecheck stored and a fresh install time,
        // no dialog appears yet.
        assertEquals(View.GONE, main.findViewById(R.id.main_adsLinearLayout).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 22 days back, past the grace period. Both the last licence check and the first install
        // time are moved there, so neither counts as recent.
        long old = System.currentTimeMillis() - 22L * 24 * 60 * 60 * 1000;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastlicensecheck", old).commit();
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).firstInstallTime = old;
        main.updateAdVisibility();
        // Now updateAdVisibility shows the unlicensed dialog with its body text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
    }
}
