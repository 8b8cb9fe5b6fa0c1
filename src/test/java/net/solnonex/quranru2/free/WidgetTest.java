/*
 * Robolectric tests of the home-screen widget. Each test creates a widget through the shadow
 * AppWidgetManager and reads the text fields of its rendered view. A next-button broadcast,
 * followed by idling the main looper, makes the widget render again before the view is read. The
 * first test installs the sample data, follows the click intent and builds the activity it names.
 * The second test starts with no sample data installed.
 */
package net.solnonex.quranru2.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * JUnit makes a new instance for each test, so these fields are set up again per test from the
     * Robolectric application.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void showsARandomArticleWithItsTrailAndOpensIt() throws Exception {
        Device.installSample();
        int id = widgets.createWidget(Widget.class, R.layout.layout_widget);
        View widget = widgets.getViewFor(id);
        widget.findViewById(R.id.widget_articleText).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WrdActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("camefromwidget", false));
        String trail = app.getDatabase().buildBreadcrumb(open.getIntExtra("parentid", 0));
        // The expected title is the breadcrumb with its "  |  " separators narrowed to " | ", then
        // the case word. For example, trail "A  |  B" and caseword "x" give "A | B | x".
        assertEquals(trail.replace("  |  ", " | ") + " | " + open.getStringExtra("caseword"), text(widget, R.id.widgetWord));
        assertTrue(text(widget, R.id.widget_articleText).length() > 0);

        ((TextView) widget.findViewById(R.id.widgetWord)).setText("");
        app.sendBroadcast(new Intent(app, Widget.class).setAction(Widget.nextButtonAction));
        // Idling the main looper lets the broadcast be delivered and the widget update finish
        // before the view is read again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(text(widgets.getViewFor(id), R.id.widgetWord).contains(" | "));

        // setup() takes the activity through create, start and resume with the click intent. The
        // history check below relies on that: its first row must carry the intent's dictid.
        Robolectric.buildActivity(WrdActivity.class, open).setup();
        Cursor history = app.getDatabase().getHistory();
        assertTrue(history.moveToFirst());
        assertEquals(open.getIntExtra("dictid", 0), history.getInt(history.getColumnIndex("dict_id")));
        history.close();
    }

    @Test
    public void withoutADictionaryOrAMatchingArticleShowsTheErrorText() throws Exception {
        int id = widgets.createWidget(Widget.class, R.layout.layout_widget);
        // No sample data is installed at this point, so the first render already shows the error
        // text.
        assertTrue(text(widgets.getViewFor(id), R.id.widget_articleText).startsWith("Error while opening database."));
        // No article has the widget's direction: the picks run out instead of looping forever.
        Device.installSample("UPDATE dictionary SET direction = 2");
        app.sendBroadcast(new Intent(app, Widget.class).setAction(Widget.nextButtonAction));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(text(widgets.getViewFor(id), R.id.widget_articleText).startsWith("Error while opening database."));
    }
}
