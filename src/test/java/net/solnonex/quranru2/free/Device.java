package net.solnonex.quranru2.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The device state the tests and the start set, and the helpers they share. */
final class Device {
    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     */
    static final File SAMPLE_ZIP = new File("stubs/server/www/dicts/quranru2/1/dict.db.zip");

    /** Mounts external storage (Robolectric starts with it removed) and sets whether the network is available. */
    static void storageAndNetwork(boolean networkAvailable) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The state is always CONNECTED. Only the availability flag follows the argument.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, networkAvailable, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Installs the sample dictionary the way the install job leaves it, without downloading. */
    static File installSample() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is the databases folder beside the files folder, inside the app's data directory.
        File folder = new File(context.getFilesDir().getParentFile(), "databases");
        folder.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(SAMPLE_ZIP.toPath()))) {
            // Only the first zip entry is copied. Files.copy throws if the file already exists,
            // and an empty zip gives a null entry.
            ZipEntry entry = zip.getNextEntry();
            Files.copy(zip, new File(folder, entry.getName()).toPath());
        }
        try (InputStream in = context.getAssets().open("fav.db");
             OutputStream out = new FileOutputStream(new File(folder, "fav.db"))) {
            in.transferTo(out);
        }
        // These two preferences are what tell the app that a dictionary is installed. commit()
        // writes them before the caller goes on.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("dbpath", folder.getPath()).putBoolean("basewascreated", true).commit();
        return folder;
    }

    /** Installs the sample, then changes its dict.db with the given SQL (a test's own database). */
    static File installSample(String... sql) throws Exception {
        File folder = installSample();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                new File(folder, "dict.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        // Statements run in order, each on its own, with no enclosing transaction.
        for (String statement : sql) db.execSQL(statement);
        db.close();
        return folder;
    }

    /** Taps a list row the way a user does. */
    static void tap(android.widget.ListView list, int position) {
        // The row view is built fresh from the adapter. The id passed is the position itself.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Lets the drawer's slide run to its end, then says whether the side menu's drawer is open. The
     * slide moves on each draw, and Robolectric's window draws nothing by itself.
     */
    static boolean drawerOpen(android.widget.ListView menu) {
        // Idle first to start the slide, draw to move it on, then idle again to run what the draw
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        menu.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v4.widget.DrawerLayout) menu.getParent()).isDrawerOpen(menu);
    }

    /** The rows a list shows. */
    static java.util.List<String> rows(android.widget.ListView list) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        // String.valueOf turns a null item into "null" rather than throwing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    /** The opened screen goes to the background first, as the system does when another opens. */
    static <T extends android.app.Activity> T next(android.app.Activity current, Class<T> type) {
        android.content.Intent intent = shadowOf(current).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        // Pausing the current screen before building the next matches the order the system uses.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(current);
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, letting background work go on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 30 s deadline. Each pass runs posted main-thread work, then sleeps 20 ms so background
        // threads can progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Draws the activity's window into target/screenshots/<name>.png. */
    static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        // At least 1 x 1, because createBitmap rejects a zero size, which a window that has not
        // been laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Device() {}
}
