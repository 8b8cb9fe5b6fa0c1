/*
 * Drives the favourites and history screens under Robolectric against the installed sample
 * dictionary, then checks rows, started screens, toasts and stored counts. Each test seeds rows
 * through addToFavorites or addToHistory before it builds the activity, because the screen lists
 * what the database holds at setup. The history tests space their inserts apart in time, since
 * those lists are expected newest first. Two helpers drive the side menu and the confirmation
 * dialog that a clear needs.
 */
package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavouritesHistoryTest {
    private MyApp app;
    private DictionaryDatabase db;

    @Before
    public void setUp() throws Exception {
        // The sample is installed before the database is fetched, so every test runs on the sample
        // dictionary and the user tables beside it.
        app = (MyApp) RuntimeEnvironment.getApplication();
        Device.installSample();
        db = app.getDatabase();
    }

    /** Opens the side menu with its button and taps the entry with that text. */
    private static void sideMenu(Activity activity, int menuButton, int list, String entry) {
        // The drawer must be open after the button press and closed again after the tap. Rows are
        // matched by their visible text, so the entry string must equal a menu row exactly.
        activity.findViewById(menuButton).performClick();
        ListView menu = activity.findViewById(list);
        assertTrue(Device.drawerOpen(menu));
        Device.tap(menu, Device.rows(menu).indexOf(entry));
        assertFalse(Device.drawerOpen(menu));
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritesListOpenAndStarRemovesOne() {
        // The fourth argument is the id that isFavorite checks later, 3 for the note. The third is
        // stored as direction, as the parent-column test below shows.
        db.addToFavorites("summary", "Summary", 0, 6, true);
        db.addToFavorites("first note", "First note", 0, 3, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showArticleNearList", false).commit();
        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        ListView list = fav.findViewById(R.id.fav_listView);
        // The note is listed with its chapter and section path and comes before Summary.
        assertEquals(Arrays.asList("First chapter  |  First section  |  First note", "Summary"), Device.rows(list));

        // Row 1 is Summary, and opening a favourite also records one history entry.
        Device.tap(list, 1);
        Intent word = shadowOf(fav).getNextStartedActivity();
        assertEquals(WrdActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("Summary", word.getStringExtra("caseword"));
        assertEquals(1, db.getHistory().getCount());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showArticleNearList", true).commit();
        // The first screen is paused, as the system does when another screen comes up, before the
        // screen with the setting turned on is built.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(fav);
        FavActivity beside = Robolectric.buildActivity(FavActivity.class).setup().get();
        ListView besideList = beside.findViewById(R.id.fav_listView);
        // With the article beside the list, tapping the note opens it in the right pane. Its star
        // then removes favourite 3, so the list drops to Summary alone.
        Device.tap(besideList, 0);
        assertEquals(View.VISIBLE, beside.findViewById(R.id.fav_rightLinearLayout).getVisibility());
        beside.findViewById(R.id.fav_AddFavButton).performClick();
        assertFalse(db.isFavorite(3));
        assertEquals(Arrays.asList("Summary"), Device.rows(besideList));
    }

    @Test
    public void sideMenuClearsFavouritesAfterConfirm() {
        db.addToFavorites("summary", "Summary", 0, 6, true);
        FavActivity fav = Robolectric.buildActivity(FavActivity.class).setup().get();
        // Clearing goes through the side menu and needs the dialog's confirmation. After that the
        // table, the list and the toast all reflect the clear.
        sideMenu(fav, R.id.fav_MenuButton, R.id.fav_SideMenuLeftListView, fav.getString(R.string.clearfav));
        confirm();
        assertEquals(0, db.getFavorites().getCount());
        assertTrue(Device.rows(fav.findViewById(R.id.fav_listView)).isEmpty());
        assertEquals(fav.getString(R.string.favoritescleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyListsNewestFirstAndOpensAnEntry() throws Exception {
        db.addToHistory("summary", "Summary", 0, 6, true);
        // The pause keeps the two history times apart, so the newest-first order asserted below is
        // fixed.
        Thread.sleep(5);
        db.addToHistory("first article", "First article", 0, 2, true);
        HistActivity hist = Robolectric.buildActivity(HistActivity.class).setup().get();
        ListView list = hist.findViewById(R.id.hist_listView);
        // The later article comes first, so row 1 is Summary, whose dictid 6 travels in the
        // intent.
        assertEquals(Arrays.asList("First chapter  |  First article", "Summary"), Device.rows(list));
        Device.tap(list, 1);
        Intent word = shadowOf(hist).getNextStartedActivity();
        assertEquals(WrdActivity.class.getName(), word.getComponent().getClassName());
        assertEquals(6, word.getIntExtra("dictid", 0));
    }

    @Test
    public void longPressRemovesOnlyTheChosenEntryOrClearsAll() throws Exception {
        db.addToHistory("summary", "Summary", 0, 6, true);
        Thread.sleep(5);
        db.addToHistory("first article", "First article", 0, 2, true);
        Thread.sleep(5);
        db.addToHistory("first note", "First note", 0, 3, true);
        HistActivity hist = Robolectric.buildActivity(HistActivity.class).setup().get();
        ListView list = hist.findViewById(R.id.hist_listView);

        // The context menu is built by hand for position 1, which in the newest-first list is
        // First article. Item 0 removes that entry only, and item 1 clears the whole history.
        ContextMenuBuilder menu = new ContextMenuBuilder(hist);
        menu.setCurrentMenuInfo(new AdapterView.AdapterContextMenuInfo(null, 1, 1));
        hist.onCreateContextMenu(menu, list, null);
        assertEquals(hist.getString(R.string.removefromhist), menu.findItem(0).getTitle().toString());
        assertEquals(hist.getString(R.string.clearhist), menu.findItem(1).getTitle().toString());

        hist.onContextItemSelected(menu.findItem(0));
        // Removing position 1 leaves the note and Summary in their order, with two rows left in
        // the table.
        assertEquals(Arrays.asList("First chapter  |  First section  |  First note", "Summary"), Device.rows(list));
        assertEquals(2, db.getHistory().getCount());
        assertEquals(hist.getString(R.string.removedfromhist), ShadowToast.getTextOfLatestToast());

        hist.onContextItemSelected(menu.findItem(1));
        assertTrue(Device.rows(list).isEmpty());
        assertEquals(0, db.getHistory().getCount());
    }

    @Test
    public void userDatabaseWithParentColumnStoresParentAndDirection() {
        // The database is closed before the raw file is altered, then reopened, so the app picks
        // up the added parentid columns in both user tables.
        db.close();
        String path = PreferenceManager.getDefaultSharedPreferences(app).getString("dbpath", "") + "/fav.db";
        android.database.sqlite.SQLiteDatabase fav = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, 0);
        fav.execSQL("ALTER TABLE favorites ADD COLUMN parentid INTEGER");
        fav.execSQL("ALTER TABLE history ADD COLUMN parentid INTEGER");
        fav.close();
        db.openDatabases();
        db.addToFavorites("first note", "First note", 2, 3, true);
        db.addToHistory("first note", "First note", 2, 3, true);
        // Both tables get the same check. Parentid comes back as 4 although the calls never passed
        // it, and direction keeps the 2 given as the third argument.
        for (android.database.Cursor rows : new android.database.Cursor[] {db.getFavorites(), db.getHistory()}) {
            assertTrue(rows.moveToFirst());
            assertEquals(4, rows.getInt(rows.getColumnIndex("parentid")));
            assertEquals(2, rows.getInt(rows.getColumnIndex("direction")));
            rows.close();
        }
    }

    @Test
    public void sideMenuClearsHistoryAfterConfirm() {
        db.addToHistory("summary", "Summary", 0, 6, true);
        HistActivity hist = Robolectric.buildActivity(HistActivity.class).setup().get();
        sideMenu(hist, R.id.hist_MenuButton, R.id.hist_SideMenuLeftListView, hist.getString(R.string.clearhist));
        confirm();
        assertEquals(0, db.getHistory().getCount());
        assertTrue(Device.rows(hist.findViewById(R.id.hist_listView)).isEmpty());
    }
}
