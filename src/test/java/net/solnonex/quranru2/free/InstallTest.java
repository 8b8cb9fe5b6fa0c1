/*
 * Exercises the dictionary install screen against a local stub server. Each test launches
 * DBDownloadActivity, presses Install and waits until the download ends one way or the other.
 * Success is judged by the activity finishing into MainActivity, by the dbpath and basewascreated
 * preferences, and by the size of dict.db unpacked into the card folder. Failure is judged by the
 * status text, a re-enabled Install button and an empty dbpath. Some tests first place an archive
 * or rewrite the server's announced info to steer which path the download takes.
 */
package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        DictionaryServer.start();
        Device.storageAndNetwork(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DictionaryServer.stop();
    }

    private DBDownloadActivity launch() {
        return Robolectric.buildActivity(DBDownloadActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The folder the card choice installs into. */
    private static File cardFolder() {
        // The folder is resolved against the external storage root, so it follows whatever root
        // the test environment provides.
        return new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/net.solnonex.quranru2.free");
    }

    private static void install(DBDownloadActivity activity) throws Exception {
        Button button = activity.findViewById(R.id.db_download_buttonInstall);
        button.performClick();
        String install = activity.getString(R.string.install);
        // The wait ends either when the activity finishes after a successful install, or when the
        // button text returns to Install, which is how a failed or cancelled download shows.
        Device.waitFor(() -> activity.isFinishing() || button.getText().toString().equals(install));
    }

    @Test
    public void installDownloadsUnpacksAndOpensMainScreen() throws Exception {
        DBDownloadActivity activity = launch();
        assertEquals("Download size: 0.00 MB", text(activity, R.id.db_download_zipsizetext));
        assertEquals("Unpacked size: 1.01 MB", text(activity, R.id.db_download_unzipsizetext));
        assertTrue(text(activity, R.id.db_download_sdfreetext).endsWith("MB free"));
        assertTrue(activity.findViewById(R.id.db_download_cardRadioButton).isEnabled());
        // Phone memory counts the free space of the app's own data folder.
        assertTrue(text(activity, R.id.db_download_phonefreetext).endsWith("MB free"));
        assertTrue(activity.findViewById(R.id.db_download_memRadioButton).isEnabled());

        install(activity);

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(cardFolder().getPath(), prefs.getString("dbpath", ""));
        assertTrue(prefs.getBoolean("basewascreated", false));
        // 12288 bytes is the unpacked sample database. The archive is gone after unpacking, and
        // the user database fav.db exists beside it.
        assertEquals(12288, new File(cardFolder(), "dict.db").length());
        assertTrue(new File(cardFolder(), "fav.db").exists());
        assertFalse(new File(cardFolder(), "dict.db.zip").exists());
    }

    @Test
    public void installedDictionarySkipsTheScreen() throws Exception {
        // With a dictionary already installed, the screen finishes at once into MainActivity
        // without any press.
        Device.installSample();
        DBDownloadActivity activity = launch();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partialArchiveIsResumedWithRange() throws Exception {
        cardFolder().mkdirs();
        // Only the first 300 bytes of the sample archive are placed, as an unfinished earlier
        // download. The test checks only that the install still ends with the full 12288-byte
        // database.
        byte[] zip = Files.readAllBytes(Device.SAMPLE_ZIP.toPath());
        Files.write(new File(cardFolder(), "dict.db.zip").toPath(), Arrays.copyOf(zip, 300));
        DBDownloadActivity activity = launch();
        install(activity);
        assertTrue(activity.isFinishing());
        assertEquals(12288, new File(cardFolder(), "dict.db").length());
    }

    @Test
    public void staleArchiveLongerThanExpectedIsDownloadedAgain() throws Exception {
        cardFolder().mkdirs();
        // A 900-byte file of zeros sits where the archive goes. The install must still yield the
        // 12288-byte database, so that file is not unpacked as it is.
        Files.write(new File(cardFolder(), "dict.db.zip").toPath(), new byte[900]);
        DBDownloadActivity activity = launch();
        install(activity);
        assertTrue(activity.isFinishing());
        assertEquals(12288, new File(cardFolder(), "dict.db").length());
    }

    @Test
    public void everyMirrorFailingShowsTheError() throws Exception {
        // With the server stopped no download can succeed, so the screen stays up with the copy
        // error and nothing is saved as dbpath.
        DictionaryServer.stop();
        DBDownloadActivity activity = launch();
        install(activity);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.copydberror), text(activity, R.id.db_download_status));
        assertEquals(activity.getString(R.string.install), text(activity, R.id.db_download_buttonInstall));
        assertTrue(activity.findViewById(R.id.db_download_buttonInstall).isEnabled());
        assertEquals("", prefs.getString("dbpath", ""));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // A server that takes the connection and holds it keeps the download running until the
        // test lets it go, after Cancel is pressed.
        DictionaryServer.stop();
        // The socket listens on loopback port 443 after the stub server stops, and the download's
        // connection reaches it. The latch named connected is counted down once the connection is
        // taken, and the one named released lets the holding thread go.
        java.net.ServerSocket holder = new java.net.ServerSocket(443, 50, java.net.InetAddress.getByName("127.0.0.1"));
        java.util.concurrent.CountDownLatch connected = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch released = new java.util.concurrent.CountDownLatch(1);
        Thread hold = new Thread(() -> {
            try (java.net.Socket socket = holder.accept()) {
                connected.countDown();
                released.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // Closing the listener in finally frees the port even when accept or the wait
                // fails.
                try { holder.close(); } catch (java.io.IOException ignored) { }
            }
        });
        hold.start();
        DBDownloadActivity activity = launch();
        Button button = activity.findViewById(R.id.db_download_buttonInstall);
        button.performClick();
        assertTrue(connected.await(10, java.util.concurrent.TimeUnit.SECONDS));
        // The second press on the same button cancels the download.
        button.performClick();
        // Cancel returns at once, while the download still waits on the server.
        assertTrue(hold.isAlive());
        // The button stays disabled until the held download really stops.
        assertFalse(button.isEnabled());
        released.countDown();
        hold.join();
        // Once the server lets go the download ends and the button comes back. The status then
        // reads cancelled and no screen is started.
        Device.waitFor(() -> button.isEnabled());
        assertFalse(activity.downloading);
        assertEquals(activity.getString(R.string.cancelled), text(activity, R.id.db_download_status));
        assertEquals(activity.getString(R.string.install), button.getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A zip of exactly the expected archive size already in place is taken as downloaded. */
    private static void placeArchive(String... entryNames) throws Exception {
        // Works in two passes. A zip with empty entries measures the fixed overhead, then the
        // first entry is padded by the difference. Because entries are stored uncompressed with
        // their sizes set up front, each padding byte adds exactly one byte to the file: an
        // overhead of 200 against an expected 1000 gives padding 800.
        int size = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.dictdbzipsize));
        byte[] zip = zipOf(entryNames, 0);
        zip = zipOf(entryNames, size - zip.length);
        assertEquals(size, zip.length);
        cardFolder().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cardFolder(), "dict.db.zip"))) {
            out.write(zip);
        }
    }

    private static byte[] zipOf(String[] names, int padding) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                // Only the first entry carries data; the others stay empty.
                byte[] data = new byte[i == 0 ? padding : 0];
                ZipEntry entry = new ZipEntry(names[i]);
                // A STORED entry must have its size and CRC set before putNextEntry, or
                // ZipOutputStream rejects it.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void newerAnnouncedVersionIsInstalledOnTheFirstPress() throws Exception {
        // The server announces version 2, whose archive's size differs from the bundled one.
        File info = new File(DictionaryServer.ROOT, "dicts/quranru2/dictshortinfo.xml");
        File archive = new File(DictionaryServer.ROOT, "dicts/quranru2/2/dict.db.zip");
        String original = new String(Files.readAllBytes(info.toPath()), "UTF-8");
        // The 4096-byte dict.db entry lets the installed size tell the version-2 archive apart
        // from the bundled 12288-byte one.
        byte[] zip = zipOf(new String[] {"dict.db"}, 4096);
        try {
            archive.getParentFile().mkdirs();
            Files.write(archive.toPath(), zip);
            // The three replacements announce version 2 and the new archive's sizes. The finally
            // block restores the file and removes the archive, so later tests see the server as it
            // was.
            Files.write(info.toPath(), original.replace("\"dbversion\">1<", "\"dbversion\">2<")
                    .replace("\"dictdbsize\">12288<", "\"dictdbsize\">4096<")
                    .replace("\"dictdbzipsize\">828<", "\"dictdbzipsize\">" + zip.length + "<").getBytes("UTF-8"));
            DBDownloadActivity activity = launch();
            install(activity);
            assertTrue(activity.isFinishing());
            assertEquals(4096, new File(cardFolder(), "dict.db").length());
        } finally {
            Files.write(info.toPath(), original.getBytes("UTF-8"));
            archive.delete();
            archive.getParentFile().delete();
        }
    }

    @Test
    public void archiveWithoutDictDbFails() throws Exception {
        // An archive of the expected size whose only entry is other.db must fail with the copy
        // error.
        placeArchive("other.db");
        DBDownloadActivity activity = launch();
        install(activity);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.copydberror), text(activity, R.id.db_download_status));
        assertEquals("", prefs.getString("dbpath", ""));
    }

    @Test
    public void entryOutsideTheFolderIsRejected() throws Exception {
        // The first entry's name climbs out of the folder. The install must fail, write nothing
        // beside the folder and leave no archive behind.
        placeArchive("../outside.db", "dict.db");
        DBDownloadActivity activity = launch();
        install(activity);
        assertFalse(activity.isFinishing());
        assertFalse(new File(cardFolder().getParentFile(), "outside.db").exists());
        assertFalse(new File(cardFolder(), "dict.db.zip").exists());
        assertEquals("", prefs.getString("dbpath", ""));
    }
}
