/*
 * Checks the main browsing screen on the sample dictionary. The root page lists structure entries
 * before articles, tapping a structure entry opens its child page, and typing filters the list.
 * Tapping an article either starts WrdActivity or shows the article beside the list, depending on
 * the showArticleNearList preference. Variants of the sample add token tables or an encrypted
 * description column through extra SQL given to installSample. The last test calls buildHtml
 * directly for every theme and compares its colours with the string resources named after each
 * theme.
 */
package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MyApp app;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.main_listView);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void type(MainActivity main, String word) {
        ((EditText) main.findViewById(R.id.main_searchEdit)).setText(word);
    }

    @Test
    public void browseListsStructureThenArticlesAndOpensPages() throws Exception {
        Device.installSample();
        MainActivity main = open();
        assertEquals(Arrays.asList("First chapter", "Second chapter", "About this sample", "Summary"), Device.rows(list(main)));
        assertEquals("Quran", text(main, R.id.main_topTextView));
        // Chapters carry a right-hand drawable, index 2 of the compound drawables, and articles
        // carry none.
        TextView chapterRow = (TextView) list(main).getAdapter().getView(0, null, list(main));
        assertNotNull(chapterRow.getCompoundDrawables()[2]);
        TextView articleRow = (TextView) list(main).getAdapter().getView(2, null, list(main));
        assertNull(articleRow.getCompoundDrawables()[2]);

        Device.tap(list(main), 0);
        // Tapping the first chapter sets the shared page index to 2 before the next screen reads
        // it.
        assertEquals(Integer.valueOf(2), app.getPageIndex());
        MainActivity chapter = Device.next(main, MainActivity.class);
        assertEquals(Arrays.asList("First section", "Second section", "First article"), Device.rows(list(chapter)));
        assertEquals("First chapter", text(chapter, R.id.main_topTextView));
    }

    @Test
    public void searchListsStructureThenArticlesAndClearRestoresThePage() throws Exception {
        Device.installSample();
        MainActivity main = open();
        type(main, "First");
        assertEquals(Arrays.asList("First chapter", "First section", "First article", "First note"), Device.rows(list(main)));
        // Search results keep their ids in wordIds. The structure entry at row 1 is expected above
        // 100000000, while the article at row 2 keeps its own id 2.
        assertTrue(main.wordIds.get(1) > 100000000);
        assertEquals(Integer.valueOf(2), main.wordIds.get(2));

        type(main, "zzz");
        assertTrue(Device.rows(list(main)).isEmpty());

        // Clear empties the field and brings back the four rows of the root page.
        main.findViewById(R.id.main_ClearButton).performClick();
        assertEquals("", text(main, R.id.main_searchEdit));
        assertEquals(4, list(main).getAdapter().getCount());
    }

    @Test
    public void databaseWithWordsTableSearchesByTokens() throws Exception {
        // The extra statements add token indexes. Note marks articles 3 and 4 and second marks 4
        // and 5; section marks structures 4 and 5 and second marks 3 and 5.
        Device.installSample(
                "CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT)",
                "CREATE TABLE wordsindex (wordid INTEGER, articleid INTEGER)",
                "CREATE TABLE structwords (_id INTEGER PRIMARY KEY, word TEXT)",
                "CREATE TABLE structwordsindex (wordid INTEGER, structid INTEGER)",
                "INSERT INTO words VALUES (1, 'note'), (2, 'second')",
                "INSERT INTO wordsindex VALUES (1, 3), (1, 4), (2, 4), (2, 5)",
                "INSERT INTO structwords VALUES (1, 'section'), (2, 'second')",
                "INSERT INTO structwordsindex VALUES (1, 4), (1, 5), (2, 3), (2, 5)");
        MainActivity main = open();
        assertTrue(app.isPurchased());
        // No word or name starts with "note", so only the token tables find these.
        type(main, "note");
        assertEquals(Arrays.asList("First note", "Second note"), Device.rows(list(main)));
        // Each token narrows the results: both words must match.
        type(main, "sec note");
        // Sec matches second, giving articles 4 and 5, and note gives 3 and 4, so only article 4
        // is left.
        assertEquals(Arrays.asList("Second note"), Device.rows(list(main)));
        // Section gives structures 4 and 5 and second gives 3 and 5, so only 5 is left. No article
        // has section, so no article is listed.
        type(main, "section second");
        assertEquals(Arrays.asList("Second section"), Device.rows(list(main)));
        // A token of punctuation alone adds nothing, and no token left finds nothing.
        type(main, "note !!");
        assertEquals(Arrays.asList("First note", "Second note"), Device.rows(list(main)));
        type(main, "!!");
        assertTrue(Device.rows(list(main)).isEmpty());
    }

    @Test
    public void tappingAnArticleOpensItInWrdActivityAndAddsItToHistory() throws Exception {
        Device.installSample();
        // Page 4 is the First section page, whose first row is the note with dictid 3.
        app.setPageIndex(4);
        MainActivity section = open();
        assertEquals("First chapter  |  First section", text(section, R.id.main_topTextView));
        Device.tap(list(section), 0);
        Intent word = shadowOf(section).peekNextStartedActivity();
        assertEquals(3, word.getIntExtra("dictid", 0));
        assertEquals("First note", word.getStringExtra("caseword"));
        assertEquals("first note", word.getStringExtra("word"));
        // The intent carries the raw description and the bare title as caseword. The history row
        // stores the full path as its caseword.
        assertTrue(word.getStringExtra("descrhtml").contains("<tr>note</tr>"));
        assertEquals("First chapter  |  First section  |  First note", text(section, R.id.main_topTextView));

        Cursor history = app.getDatabase().getHistory();
        assertTrue(history.moveToFirst());
        assertEquals("First chapter  |  First section  |  First note", history.getString(history.getColumnIndex("caseword")));
        history.close();

        WrdActivity wrd = Device.next(section, WrdActivity.class);
        assertEquals("First note", ((TextView) wrd.findViewById(R.id.word_wordtextView)).getText().toString());
        // WrdActivity renders the description's tr tag as bracketed text.
        assertTrue(wrd.renderedHtml.contains("[note]"));
    }

    @Test
    public void articleBesideTheListAndItsStarToggleFavourites() throws Exception {
        Device.installSample();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showArticleNearList", true).commit();
        MainActivity main = open();
        // Row 2 is About this sample, favourite id 1. With the setting on, it opens in the right
        // pane and no screen is started.
        Device.tap(list(main), 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_rightLinearLayout).getVisibility());
        assertEquals("About this sample", text(main, R.id.main_wordtextView));
        assertTrue(main.articleHtml.contains("A small reference made for testing."));
        View star = main.findViewById(R.id.main_AddFavButton);
        assertEquals(View.VISIBLE, star.getVisibility());
        // The star's drawable shows the favourite state: a border when the entry is absent and
        // filled after the first press. The second press removes the entry again.
        assertEquals(R.drawable.ic_star_border_white_36dp, shadowOf(star.getBackground()).getCreatedFromResId());

        star.performClick();
        assertTrue(app.getDatabase().isFavorite(1));
        assertEquals(main.getString(R.string.addedtofav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_white_36dp, shadowOf(star.getBackground()).getCreatedFromResId());
        star.performClick();
        assertFalse(app.getDatabase().isFavorite(1));
        assertEquals(main.getString(R.string.removedfromfav), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.main_FullScreenButton).performClick();
        assertEquals(WrdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void encryptedDatabaseReadsTheBlobThroughStringDecoder() throws Exception {
        // The statements move every description into a blob column, empty the text column, and
        // mark the database as encrypted with version 3.
        Device.installSample(
                "ALTER TABLE dictionary ADD COLUMN descrblob BLOB",
                "UPDATE dictionary SET descrblob = CAST(descr AS BLOB), descr = NULL",
                "CREATE TABLE encrypted (versionid INTEGER)",
                "INSERT INTO encrypted VALUES (3)");
        MainActivity main = open();
        assertTrue(app.getDatabase().isEncrypted);
        assertEquals(3, app.getDatabase().getEncryptedVersion());
        Device.tap(list(main), 3);
        // Row 3 is Summary, and its description must come out as the plain text that was moved
        // into the blob.
        assertEquals("<descr>The last article of the sample.</descr>",
                shadowOf(main).getNextStartedActivity().getStringExtra("descrhtml"));
    }

    @Test
    public void buildHtmlRendersEachThemeWithItsColoursAndTheFontSize() {
        String[] names = {"black", "blue", "green", "grey", "orange", "pink", "purple", "white"};
        // A font size of 26 is expected to appear as 20.0pt in the description style.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fontsize", "26").commit();
        for (int theme = 1; theme <= 8; theme++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listTheme", String.valueOf(theme)).commit();
            // Themes 1 to 8 follow the order of the names above, so theme 3 is green.
            String html = app.buildHtml("<t>a</t><num>2</num><descr>d</descr>1. x", true);
            String name = names[theme - 1];
            assertTrue(html.contains("bgcolor=\"" + color(name + "bg") + "\""));
            assertTrue(html.contains("color:" + color(name + "descr") + "; font-size: 20.0pt"));
            assertTrue(html.contains("<font color=" + color(name + "synonim") + ">[a]</font>"));
            assertTrue(html.contains("<font color=" + color(name + "num") + ">2</font>"));
            assertTrue(html.contains("<font color=" + color(name + "b1") + ">1. </font>"));
        }
    }

    private String color(String name) {
        // Looks up the colour string named after the theme and the part, such as greenbg, through
        // its resource identifier.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }
}
