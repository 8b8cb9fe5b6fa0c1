/*
 * Tests of DictionaryUpdater against the local DictionaryServer, which is started before each test
 * and stopped after it, with storage mounted and the network up. They check that the main screen's
 * update stores the served ad settings. They also check that checkRemoteVersion records only a
 * newer version and its sizes for the install screen, and that a missing server leaves the
 * preferences untouched.
 */
package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class DictionaryUpdaterTest {
    private MyApp app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        DictionaryServer.start();
        Device.storageAndNetwork(true);
        app = (MyApp) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        DictionaryServer.stop();
    }

    @Test
    public void mainScreenResumeStoresAdSettings() throws Exception {
        Device.installSample();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The update runs in the background, so the test spins the main looper until the first
        // stored key appears.
        Device.waitFor(() -> prefs.contains("AdmobID"));
        assertEquals("sample-admob-id", prefs.getString("AdmobID", ""));
        assertEquals("sample-mopub-320", prefs.getString("MopubID320", ""));
        assertEquals("sample-mobfox-id", prefs.getString("MobFoxID", ""));
        assertEquals(10, prefs.getInt("AdmobWeight", 0));
        assertEquals(1, prefs.getInt("MobFoxWeight", 0));
        // The ad banner manager rereads what was just stored, once the update has run to its end.
        Device.waitFor(() -> app.adBannerManager.admobWeight == 10);
        // The served version is the installed one: nothing is recorded.
        assertEquals(0, prefs.getInt("updated_dbversion", 0));
    }

    @Test
    public void newerVersionIsRecordedAndShownOnTheInstallScreen() throws Exception {
        DictionaryUpdater updater = new DictionaryUpdater(app);
        String info = "<?xml version=\"1.0\" encoding=\"utf-8\"?><resources><string name=\"dbversion\">%d</string>"
                + "<string name=\"dictdbsize\">3145728</string><string name=\"dictdbzipsize\">2097152</string>"
                + "<string name=\"imagessize\">0</string></resources>";
        // Version 1 gives 0 and records nothing.
        assertEquals(0, updater.checkRemoteVersion(String.format(info, 1)));
        assertEquals(0, prefs.getInt("updated_dbversion", 0));

        // The usual file has each element on its own line.
        assertEquals(2, updater.checkRemoteVersion(String.format(info, 2).replace("><", ">\n<")));
        // Version 2 is returned and stored along with the zip size, which the install screen
        // reads.
        assertEquals(2, prefs.getInt("updated_dbversion", 0));
        assertEquals(2097152, prefs.getInt("updated_dictdbzipsize", 0));

        DBDownloadActivity install = Robolectric.buildActivity(DBDownloadActivity.class).setup().get();
        // 2097152 bytes / 1048576 = 2.00 MB, shown with two decimals.
        assertEquals("Download size: 2.00 MB", ((TextView) install.findViewById(R.id.db_download_zipsizetext)).getText().toString());
        assertEquals("Unpacked size: 4.00 MB", ((TextView) install.findViewById(R.id.db_download_unzipsizetext)).getText().toString());
    }

    @Test
    public void noServerLeavesNothingAndReportsFailure() {
        // With the server stopped first, the info fetch fails, so refreshDictInfo reports false.
        DictionaryServer.stop();
        DictionaryUpdater updater = new DictionaryUpdater(app);
        assertFalse(updater.refreshDictInfo());
        // dbVersion stays 0, and no ad key is written.
        assertEquals(Integer.valueOf(0), updater.dbVersion);
        assertFalse(prefs.contains("AdmobID"));
    }
}
